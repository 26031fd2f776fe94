package com.zenririx.android.minutapominute.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.zenririx.android.minutapominute.R;

public class IntentUtils {

    /**
     * Opens the user's mail app on its inbox (not a new message), so the magic link that was just
     * sent can be found. Without a mail app a toast says so.
     */
    public static void openEmailApp(Activity activity) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string._no_email_client, Toast.LENGTH_LONG).show();
        }
    }
}
