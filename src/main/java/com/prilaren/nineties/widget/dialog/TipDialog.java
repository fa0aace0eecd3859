/*
 * A non-cancelable DialogFragment that shows one message and an OK button, which is the only way
 * to close it. The message is read back from the arguments when the view is built. OK dismisses
 * the dialog and then calls the listener's onAny.
 */
package com.prilaren.nineties.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaren.nineties.dialog.ActionListener;
import com.ryzenrise.mage.R;

public class TipDialog extends DialogFragment {

    private String message;
    private TextView messageText;
    private TextView okButton;

    private ActionListener callback;

    /**
     * The message is kept in the arguments, so a fragment recreated by the system shows it again.
     * The callback is a plain field and is unset after recreation.
     */
    public static TipDialog newInstance(String message, ActionListener callback) {
        TipDialog dialog = new TipDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title and making the window background transparent leaves only the inflated
        // layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        View view = inflater.inflate(R.layout.dialog_tip, container, false);
        messageText = (TextView) view.findViewById(R.id.tip_text);
        okButton = (TextView) view.findViewById(R.id.ok_btn);

        // Turns off both back-key and outside-touch cancelling, so the OK button is the only way
        // to close the dialog.
        setCancelable(false);
        bindViews();
        return view;
    }

    private void bindViews() {
        // Arguments hold the message only for fragments built through newInstance.
        message = getArguments().getString("message");
        messageText.setText(message);

        okButton.setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View view) {
        // The dismiss is requested before the callback runs; when the fragment has been recreated,
        // the callback is null and is skipped.
        dismiss();
        if (callback != null) {
            callback.onAny();
        }
    }
}
