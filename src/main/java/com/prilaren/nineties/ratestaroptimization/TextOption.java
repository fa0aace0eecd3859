/*
 * Option node of the text tree shared with TextGroup: a label, a visibility flag and nested
 * groups. toText renders the option and its groups, each nested level passed through prefixLines
 * with a tab, and only when visible; equals and hashCode include the flag as well as the label and
 * groups.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TextOption {
    public String text = "";
    public boolean visible = false;
    public List<TextGroup> groups = new ArrayList<>();

    public String toText() {
        // A hidden option returns "" before touching its groups, so its whole subtree drops out of
        // the parent's text and the parent skips it.
        if (!this.visible) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.text);
        if (this.groups != null && !this.groups.isEmpty()) {
            sb.append("\n");
            for (TextGroup group : this.groups) {
                String groupText = group.toText();
                if (!TextUtils.isEmpty(groupText)) {
                    sb.append(QuestionnaireDialogFragment.prefixLines(groupText, "\t"));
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
        TextOption that = (TextOption) o;
        if (this.visible != that.visible) {
            return false;
        }
        if (this.text != null) {
            if (!this.text.equals(that.text)) {
                return false;
            }
        } else if (that.text != null) {
            return false;
        }
        if (this.groups != null) {
            return this.groups.equals(that.groups);
        }
        if (that.groups != null) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Same fields as equals, combined as 31*(31*h(text)+flag)+h(groups) with 0 for null, so
        // equal options hash equally.
        return ((((this.text != null ? this.text.hashCode() : 0) * 31) + (this.visible ? 1 : 0)) * 31) + (this.groups != null ? this.groups.hashCode() : 0);
    }
}
