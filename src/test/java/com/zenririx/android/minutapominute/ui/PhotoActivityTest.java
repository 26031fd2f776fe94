/*
 * Drives the photo screens with Robolectric against the rule's test server. In the first test, a
 * timeline row's image opens the full-size viewer. In the second, a post detail's image button
 * opens the story image, which is then shared as a file through a chooser. Each test starts
 * MainActivity through the AppRule, clicks views, and turns the next requested screen into an
 * activity with startNext. Image loads run on Glide's threads, so waits go through Rows.await
 * rather than a single idle.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
        // Rows.row scrolls the timeline until post 1020 is laid out; clicking its image holder
        // asks for the photo screen.
        Rows.row(app, main, "1020").findViewById(R.id.imageHolder).performClick();
        String image = app.server.url() + "/media/images/1000x667/snd-rusalka.png";
        // The peek leaves the intent queued, so startNext on the next line can still start that
        // screen; the extra must be the server URL plus the 1000x667 image path.
        assertEquals(image, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("PARAM_MAIN_URL"));
        PhotoActivity photo = (PhotoActivity) app.startNext();
        // The preview shows with the spinner, which goes once the full image is in.
        View progress = photo.findViewById(R.id.photo_progress_holder);
        // The request log holds entries such as "GET /media/images/...", without the host, so the
        // path is cut out by dropping the server URL's length from the front; Rows.await fails
        // after 30 seconds.
        Rows.await(() -> app.server.requests().contains("GET " + image.substring(app.server.url().length())) && progress.getVisibility() == View.GONE);

        photo.findViewById(R.id.photo).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void theDetailsImageButtonShowsTheStoryImageAndSharesItAsAFile() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        detail.findViewById(R.id.mpmBottomBarImage).performClick();
        MpmPhotoActivity photo = (MpmPhotoActivity) app.startNext();
        // Once the image is in, it is downloaded and its share starts; the toolbar offers it again.
        Rows.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = Rows.nextStarted();
        // The chooser wraps the actual send intent in its EXTRA_INTENT.
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        // The stream Uri's authority is the app's own provider, so the image goes out as a content
        // Uri to a stored file.
        assertEquals("com.zenririx.android.minutapominute.provider", image.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        // pick fakes choosing the sk.example.mail app and returns the last analytics log line.
        assertEquals("event share content_type=image item_id=1026 method=sk.example.mail", ShareViewTest.pick(chooser));
        // Idling runs posted work before the toolbar's menu is searched for the share action.
        app.idle();
        assertNotNull(((Toolbar) photo.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
    }
}
