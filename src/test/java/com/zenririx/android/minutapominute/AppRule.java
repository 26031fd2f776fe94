package com.zenririx.android.minutapominute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import localserver.LocalServer;

/**
 * Plays the host's part for a test: the local server on a free port with the app's base URLs
 * pointed at it, the started IntentServices run as Android would run them, and the process-wide
 * state (Realm, EventBus, OneSignal) emptied between tests, as a new process would have it.
 */
public class AppRule extends ExternalResource {

    public LocalServer server;
    /** Started services that are not IntentServices (the audio player): the test drives them. */
    public final List<Intent> otherServices = new ArrayList<>();
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Override
    protected void before() {
        server = LocalServer.start(0);
        System.setProperty("mpm.local.server", server.url());
        // ButterKnife ignores clicks until the main looper runs; a test that ended on a click
        // must not leave the next test's first click ignored.
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : mControllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        server.stop();
        System.clearProperty("mpm.local.server");
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        OneSignal.reset();
        // Glide keeps its cache folder in a static; each test's app has its own.
        Glide.tearDown();
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
            // FileProvider keeps the folders of the first app it served; each test's app has its own.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the user a running subscription: the local server answers unpaid, only a test pays. */
    public void subscribe(String email) {
        server.store().findUser(email).subscriptions.add(JsonParser.parseString("{\"id\": \"s1\", "
                + "\"code\": \"standard_year\", \"access\": [\"web\", \"mobile\", \"standard\"], "
                + "\"start_at\": \"2024-01-01T00:00:00+0100\", \"end_at\": \"2099-12-31T23:59:59+0100\"}"));
    }

    public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        settle();
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Starts the activity that the app last asked for with startActivity(ForResult). */
    public Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs every started IntentService, and what they start in turn, then the main looper. */
    @SuppressWarnings("unchecked")
    public void settle() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 50; round++) {
            idle();
            Intent intent = application.getNextStartedService();
            if (intent == null) {
                idle();
                return;
            }
            if (intent.getComponent() == null) {
                otherServices.add(intent);
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
                } else {
                    otherServices.add(intent);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
