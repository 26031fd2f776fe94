package com.zenririx.android.minutapominute.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Makes Glide fetch GlideUrl images through OkHttp instead of its default network stack. Glide 4
 * finds it through its meta-data entry (value "GlideModule") in the manifest.
 */
public class CustomGlideModule implements GlideModule {

	/**
	 * Leaves every Glide builder option at its default.
	 */
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {

	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		// Connect and read each time out after 30 seconds.
		OkHttpClient okHttpClient =  new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
		registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
	}

}
