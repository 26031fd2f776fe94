/*
 * Provides a static binder taking the shared row view holder, a context and a post, like the other
 * item binders here; its body performs no work.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;

import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;

public class TwitterItem {
    public static void showTwitter(MpmItemViewHolder holder, Context context, Post item) {
    }
}
