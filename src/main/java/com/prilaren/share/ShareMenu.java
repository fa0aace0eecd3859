package com.prilaren.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app: the system chooser with a line that links to it in the store.
 */
public class ShareMenu {
    private final Activity activity;

    public ShareMenu(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
