package com.zenririx.android.minutapominute.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** What a user does on the home timeline's rows, for the tests of the screens they lead to. */
public final class Rows {

    /** Scrolls to the post's row (loading pages as scrolling to the end does); its mpm_holder. */
    public static View row(AppRule app, MainActivity activity, String postId) {
        StickyListHeadersListView list = activity.findViewById(android.R.id.list);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        for (int page = 0; page < 5 && adapter.getPositionForMpmId(postId) < 0; page++) {
            list.setSelection(adapter.getCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            app.settle();
        }
        // List positions count the sticky header row above the posts; the list lays out on the
        // next frame.
        list.setSelection(adapter.getPositionForMpmId(postId) + list.getHeaderViewsCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The row's share icon carries the post's id.
        View row = list.findViewWithTag(postId);
        while (row.getId() != R.id.mpm_holder) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A tap, or a press held for a long press, on the link with the given text. */
    public static void touchLink(TextView text, String linkText, boolean longPress) {
        int offset = text.getText().toString().indexOf(linkText) + 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long time = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(longPress ? ViewConfiguration.getLongPressTimeout() + 50 : 0, TimeUnit.MILLISECONDS);
        text.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs frames until work on Glide's or an AsyncTask's threads is done. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the started services on a worker thread, as a device does: answers come after they end. */
    @SuppressWarnings("unchecked")
    public static void settleInBackground(AppRule app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
            Intent started = intent;
            Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, started)));
            worker.start();
            worker.join();
        }
        app.settle();
    }

    /** The screen the app asked for last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The simple name of the screen an intent starts. */
    public static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
