// Stand-in for the OneSignal push SDK (4.x API), which is not served here. Keeps the app id, the
// opened-notification handler, the device's notification permission and the user's tags in
// memory. Stand-in only: setNotificationPermission (the device's switch, off at start),
// openNotification (the user taps a push) and reset (for tests).
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    private static Context sContext;
    private static String sAppId;
    private static String sUserId;
    private static String sPushToken;
    private static boolean sNotificationPermission;
    private static OSNotificationOpenedHandler sOpenedHandler;
    private static final List<OSNotificationOpenedResult> sUnhandledOpened = new ArrayList<>();
    private static JSONObject sTags = new JSONObject();

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface PromptForPushNotificationPermissionResponseHandler {
        void response(boolean accepted);
    }

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static synchronized void initWithContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        register();
    }

    public static synchronized void setAppId(String appId) {
        sAppId = appId;
        register();
    }

    /** With context and app id the device counts as registered: it gets a user id and push token. */
    private static void register() {
        if (sContext != null && sAppId != null && sUserId == null) {
            sUserId = UUID.randomUUID().toString();
            sPushToken = "stand-in-push-token-" + UUID.randomUUID();
        }
    }

    /** Opened notifications that arrived before the handler are handed to it now, as the SDK does. */
    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        List<OSNotificationOpenedResult> pending;
        synchronized (OneSignal.class) {
            sOpenedHandler = handler;
            if (handler == null) {
                return;
            }
            pending = new ArrayList<>(sUnhandledOpened);
            sUnhandledOpened.clear();
        }
        for (OSNotificationOpenedResult result : pending) {
            handler.notificationOpened(result);
        }
    }

    /** Answers on the main thread with the device's permission; no system prompt exists here. */
    public static void promptForPushNotifications(boolean fallbackToSettings, PromptForPushNotificationPermissionResponseHandler handler) {
        final boolean accepted;
        synchronized (OneSignal.class) {
            accepted = sNotificationPermission;
        }
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.response(accepted));
        }
    }

    /** A snapshot of the device state; null before initWithContext, as in the SDK. */
    public static synchronized OSDeviceState getDeviceState() {
        if (sContext == null) {
            return null;
        }
        return new OSDeviceState(sUserId, sPushToken, sNotificationPermission);
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            // An empty value deletes the tag, as in the SDK.
            if (value == null || value.isEmpty()) {
                sTags.remove(key);
            } else {
                sTags.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            sendTag(key, keyValues.optString(key));
        }
    }

    public static synchronized void deleteTag(String key) {
        sTags.remove(key);
    }

    /** Called at once on the calling thread: the tags are held locally. */
    public static void getTags(OSGetTagsHandler handler) {
        JSONObject tags;
        synchronized (OneSignal.class) {
            try {
                tags = new JSONObject(sTags.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.tagsAvailable(tags);
    }

    // ---- stand-in controls ----

    /** The device's notification permission for the app (off until set). */
    public static synchronized void setNotificationPermission(boolean enabled) {
        sNotificationPermission = enabled;
    }

    /** The user taps a push carrying this additional data. */
    public static void openNotification(JSONObject additionalData) {
        OSNotificationOpenedResult result = new OSNotificationOpenedResult(new OSNotification(additionalData));
        OSNotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = sOpenedHandler;
            if (handler == null) {
                sUnhandledOpened.add(result);
                return;
            }
        }
        handler.notificationOpened(result);
    }

    /** Forgets everything, as a fresh install would. */
    public static synchronized void reset() {
        sContext = null;
        sAppId = null;
        sUserId = null;
        sPushToken = null;
        sNotificationPermission = false;
        sOpenedHandler = null;
        sUnhandledOpened.clear();
        sTags = new JSONObject();
    }
}
