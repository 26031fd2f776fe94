package com.zenririx.android.minutapominute.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** What a user does on the home timeline's rows, for the tests of the screens they lead to. */
public final class Rows {

    private Rows() {
    }

    /**
     * Scrolls the post's row into view, loading the next pages as scrolling to the end does, and
     * returns it (the row's mpm_holder).
     */
    public static View row(AppRule app, MainActivity activity, String postId) {
        StickyListHeadersListView list = activity.findViewById(android.R.id.list);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        for (int page = 0; page < 5 && adapter.getPositionForMpmId(postId) < 0; page++) {
            list.setSelection(adapter.getCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            app.settle();
        }
        list.setSelection(adapter.getPositionForMpmId(postId));
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(list, postId);
        if (row == null) {
            throw new AssertionError("no row for post " + postId);
        }
        return row;
    }

    private static View find(View view, String postId) {
        if (view.getId() == R.id.mpm_holder && postId.equals(view.findViewById(R.id.shareIcon).getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), postId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the link with the given text in a row's text: a tap, or a press held for a long press. */
    public static void touchLink(TextView text, String linkText, boolean longPress) {
        int offset = text.getText().toString().indexOf(linkText) + 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long time = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        }
        text.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app asked for last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
