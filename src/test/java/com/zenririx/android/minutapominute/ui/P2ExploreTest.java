package com.zenririx.android.minutapominute.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2ExploreTest {
    @Rule
    public AppRule app = new AppRule();

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + text + " cd=" + v.getContentDescription());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    void await() throws Exception {
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null) {
            Thread.sleep(20);
            app.idle();
        }
        app.settle();
    }

    @Test
    public void live() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        ViewGroup lives = main.findViewById(R.id.livesHolder);
        System.out.println("LIVES " + lives.getChildCount());
        lives.getChildAt(0).findViewById(R.id.holder).performClick();
        LiveActivity live = (LiveActivity) app.startNext();
        android.webkit.WebView web = live.findViewById(R.id.webview);
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl() + " orig " + web.getOriginalUrl() + " url " + web.getUrl());
        dump(live.getWindow().getDecorView(), "");
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, web.getUrl());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        dump(live.getWindow().getDecorView(), "");
        live.findViewById(R.id.share_click).performClick();
        app.idle();
        System.out.println("SHARE " + ((ShareView) live.findViewById(R.id.share_view)).isOpened());
        client.shouldOverrideUrlLoading(web, "https://newsportal.example/minuta/live/202");
        System.out.println("NEXT " + shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void liveById() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        LiveActivity live = app.start(LiveActivity.class, LiveActivity.getIntentToLoadLive(c, "202", false));
        app.settle();
        android.webkit.WebView web = live.findViewById(R.id.webview);
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl() + " orig " + web.getOriginalUrl() + " url " + web.getUrl());
        LiveActivity bad = app.start(LiveActivity.class, LiveActivity.getIntentToLoadLive(c, "999", false));
        app.settle();
        dump(bad.getWindow().getDecorView(), "");
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        main.findViewById(R.id.search_click).performClick();
        SearchActivity s = (SearchActivity) app.startNext();
        RecyclerView r = s.findViewById(R.id.recycler);
        System.out.println("COUNT " + r.getAdapter().getItemCount());
        dump(r, "");
        EditText e = s.findViewById(R.id.search_edittext);
        e.setText("TATRY");
        await();
        System.out.println("COUNT " + r.getAdapter().getItemCount());
        dump(r, "");
    }
}
