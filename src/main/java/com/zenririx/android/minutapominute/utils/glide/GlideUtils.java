package com.zenririx.android.minutapominute.utils.glide;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

public class GlideUtils {

    private static final String TAG = "GlideUtils";

    /**
     * Tells the user that a full-screen image could not be loaded. The photo screens close right
     * after this, so the message is a toast, which outlives the activity. Offline the message asks
     * for a connection instead.
     *
     * @param e Glide's reason, may be null
     */
    public static void showLoadError(Activity activity, GlideException e) {
        if (e != null) {
            e.logRootCauses(TAG);
        } else {
            Log.w(TAG, "Image load failed without a reason");
        }
        int message = NetworkingUtils.isConnected(activity) ? R.string.utils_image_load_error : R.string.utils_image_load_error_offline;
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
