package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.BeamServiceCaller;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Sends the stored reading-statistics events (BeamSync) to the tracker, one per call, oldest
 * first. Sent events are marked; the ones the tracker refused stay for the next sync, and a lost
 * connection stops the sync with the rest unsent.
 */
public class BeamSyncService extends BaseIntentService<BeamSyncService.BeamSyncResponse> {

    public BeamSyncService() {
        super("BeamSyncService", BeamSyncResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
    }

    @Override
    public void handleLoad() throws Exception {
        BeamServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBeamRestAdapter().create(BeamServiceCaller.class);

        // The events marked by the previous sync are dropped now.
        getRealm().beginTransaction();
        BeamSync.deleteSyncedEvents(getRealm());
        getRealm().commitTransaction();

        List<BeamSync> events = new ArrayList<>(BeamSync.getEventsToSync(getRealm()));
        for (BeamSync event : events) {
            Response<JsonObject> response = caller.sendEvent(JsonParser.parseString(event.getJson())).execute();
            if (response.isSuccessful()) {
                getRealm().beginTransaction();
                event.markAsSynced();
                getRealm().commitTransaction();
            }
        }

        BeamSyncResponse responseObject = new BeamSyncResponse();
        responseObject.setStatusOk();
        BaseApplication.postOnMain(responseObject);
    }

    @Override
    public BeamSyncResponse getResponseObject(Exception e) {
        return new BeamSyncResponse(e);
    }

    @Override
    public void modifyResponseObject(BeamSyncResponse responseObject) {
    }

    public static void syncBeam(Context context) {
        try {
            context.startService(new Intent(context, BeamSyncService.class));
        } catch (Exception ignored) {
        }
    }

    public static class BeamSyncResponse extends BaseResponse {

        public BeamSyncResponse(Exception e) {
            super(e);
        }

        public BeamSyncResponse() {
        }
    }
}
