/*
 * Node of a text tree that alternates with TextOption: a group holds a label and options, and each
 * option holds nested groups. toText renders the subtree depth first, and equals and hashCode
 * compare the label and children by value, recursing through both classes' list equality.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TextGroup {
    public String text = "";
    public List<TextOption> options = new ArrayList<>();

    public String toText() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.text);
        // A non-empty list adds a newline even if every option renders empty, e.g. text "Q" with
        // only hidden options gives "Q\n".
        if (this.options != null && !this.options.isEmpty()) {
            sb.append("\n");
            for (TextOption option : this.options) {
                String optionText = option.toText();
                // Hidden options return "" and are skipped; each kept one goes through prefixLines
                // with a tab, one level deeper.
                if (!TextUtils.isEmpty(optionText)) {
                    sb.append(QuestionnaireDialogFragment.prefixLines(optionText, "\t"));
                }
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TextGroup textGroup = (TextGroup) o;
        if (this.text != null) {
            if (!this.text.equals(textGroup.text)) {
                return false;
            }
        } else if (textGroup.text != null) {
            return false;
        }
        if (this.options != null) {
            return this.options.equals(textGroup.options);
        }
        if (textGroup.options != null) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return ((this.text != null ? this.text.hashCode() : 0) * 31) + (this.options != null ? this.options.hashCode() : 0);
    }
}
