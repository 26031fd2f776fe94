package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Rule
    public AppRule app = new AppRule();

    @Before
    public void freshGlide() {
        // Glide keeps the cache folder of an earlier test's app; this test's app gets its own.
        Glide.tearDown();
    }

    @Test
    public void aRowsImageOpensThePhotoThatLoadsInFullAndClosesOnTap() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1020").findViewById(R.id.imageHolder).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(app.server.url() + "/media/images/640x427/snd-rusalka.png", intent.getStringExtra("PARAM_THUMBNAIL_URL"));
        assertEquals(app.server.url() + "/media/images/1000x667/snd-rusalka.png", intent.getStringExtra("PARAM_MAIN_URL"));
        PhotoActivity photo = (PhotoActivity) app.startNext();
        View progress = photo.findViewById(R.id.photo_progress_holder);
        // The preview shows with the spinner, which goes once the full image is in.
        Rows.await(() -> app.server.requests().contains("GET /media/images/1000x667/snd-rusalka.png") && progress.getVisibility() == View.GONE);

        ImageView image = photo.findViewById(R.id.photo);
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void theDetailsImageButtonShowsTheStoryImageAndOffersItsShare() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        detail.findViewById(R.id.mpmBottomBarImage).performClick();
        MpmPhotoActivity photo = (MpmPhotoActivity) app.startNext();
        // Once the image is in, its share starts by itself and stays in the toolbar.
        Rows.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, Rows.nextStarted().getAction());
        assertNotNull(((ImageView) photo.findViewById(R.id.photo)).getDrawable());
        app.idle();
        assertNotNull(((Toolbar) photo.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
    }
}
