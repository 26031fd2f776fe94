/*
 * load() removes any sticky MpmTimelineResponse, starts the service and settles, then returns the
 * sticky response that the load posted. Removing it first means a response left by an earlier load
 * can never pass as this one's. A null lastItemId asks for a first load; any other id asks for the
 * items after that id. The "5" argument matches the category that the first test expects never to
 * appear.
 */
package com.zenririx.android.minutapominute.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.models.item.Post;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/** The timeline load that every timeline screen rests on: its pages, what it stores, its errors. */
@RunWith(RobolectricTestRunner.class)
public class MpmTimelineServiceTest {

    @Rule
    public AppRule app = new AppRule();

    private MpmTimelineService.MpmTimelineResponse load(String lastItemId) {
        EventBus.getDefault().removeStickyEvent(MpmTimelineService.MpmTimelineResponse.class);
        MpmTimelineService.startMpmTimelineService(RuntimeEnvironment.getApplication(), "screen", lastItemId == null, lastItemId, null, null, null, "5", false);
        app.settle();
        return EventBus.getDefault().getStickyEvent(MpmTimelineService.MpmTimelineResponse.class);
    }

    @Test
    public void pagesAreStoredAndTheLastOneSaysAllIsLoaded() {
        // The first page holds 10 items and is not the last, and its first post is already stored
        // in Realm.
        MpmTimelineService.MpmTimelineResponse first = load(null);
        assertTrue(first.isOk());
        assertTrue(first.wasFirstLoad);
        assertFalse(first.loadedData.allItemsLoaded);
        assertEquals(10, first.loadedData.itemIds.size());
        Realm realm = Realm.getDefaultInstance();
        assertNotNull(Post.find(realm, first.loadedData.itemIds.get(0)));
        realm.close();

        String last = first.loadedData.itemIds.get(9);
        MpmTimelineService.MpmTimelineResponse next = load(last);
        assertTrue(next.wasLoadingMoreItems);
        assertEquals(last, next.lastItemId);
        // Each next page is asked for after the last id of the previous one, until a response says
        // all items are loaded.
        while (!next.loadedData.allItemsLoaded) {
            next = load(next.loadedData.itemIds.get(next.loadedData.itemIds.size() - 1));
        }
        // The excluded sport category never comes.
        for (String id : next.loadedData.itemIds) {
            assertFalse("5".equals(app.server.content().post(id).get("category").getAsString()));
        }
    }

    @Test
    public void errorBodiesAndNetworkErrorsReachTheScreen() {
        // An id the server does not know returns a 404 with an error body, whose message reaches
        // the response.
        MpmTimelineService.MpmTimelineResponse unknown = load("999999");
        assertFalse(unknown.isOk());
        assertFalse(unknown.isNetworkError());
        assertEquals(Integer.valueOf(404), unknown.getCode());
        assertFalse(unknown.getErrorMessage().isEmpty());

        // With the server stopped, the load fails as a network error with no message, yet it still
        // carries the screen id it was started with.
        app.server.stop();
        MpmTimelineService.MpmTimelineResponse offline = load(null);
        assertFalse(offline.isOk());
        assertTrue(offline.isNetworkError());
        assertNull(offline.getErrorMessage());
        assertEquals("screen", offline.screenId);
    }
}
