package com.zenririx.android.minutapominute.callers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Reading statistics, on the beam adapter (the tracker URL of SharedPrefsData).
 */
public interface BeamServiceCaller {

    // One stored event (BeamSync json) per call.
    @POST("events")
    Call<JsonObject> sendEvent(@Body JsonElement event);
}
