/*
 * Renders a post's topic tags as a row of clickable chips inside a recycled feed row view holder.
 * showTopics first clears and hides both tag containers, drops the topic the screen is already
 * showing, then calls inflateTopic for each remaining tag. inflateTopic builds one chip, styles it
 * for the current theme, wires its click to open that topic's feed and appends it to the
 * horizontal holder. Whether the scroll container is shown, and the list size given to
 * accessibility, both follow the filtered list.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicItem {

    /**
     * Every call starts by wiping the chips and hiding the containers, because the holder is
     * reused between posts; a post with null or empty tags therefore ends with no chips and hidden
     * containers. Only mTagsHolder receives chips, while mTagsAutoArrangeLayout is emptied, kept
     * hidden and only given the list size.
     */
    public static void showTopics(MpmItemViewHolder holder, Context context, Post item, String selectedTopic) {
        holder.mTagsScroll.setVisibility(View.GONE);
        holder.mTagsAutoArrangeLayout.setVisibility(View.GONE);
        holder.mTagsAutoArrangeLayout.setGravityRight();
        holder.mTagsAutoArrangeLayout.removeAllViews();
        holder.mTagsAutoArrangeLayout.reset();
        holder.mTagsHolder.removeAllViews();
        if (item.getTags() != null && item.getTags().size() > 0){
            boolean atLeastOneShown = false;
            //show topic tags
            List<AuthorTagCategory> allTags = new ArrayList(item.getTags());
            // finalTags is a new list, so filtering never changes the post's own tag list.
            // Example: tags A, B, C with selectedTopic equal to B's object id leave A, C; an empty
            // selectedTopic keeps all three.
            List<AuthorTagCategory> finalTags = new ArrayList<>();
            for (AuthorTagCategory topic : allTags){
                if (!TextUtils.isEmpty(selectedTopic) && selectedTopic.equals(topic.getObjectId())){
                    continue;
                }
                finalTags.add(topic);
            }
            for (int i = 0; i < finalTags.size(); i++){
                AuthorTagCategory topic = finalTags.get(i);
                if (!TextUtils.isEmpty(selectedTopic) && selectedTopic.equals(topic.getObjectId())){
                    continue;
                }
                atLeastOneShown = true;
                // The right-margin flag is false only for the last chip, and the related-topic
                // label is used only when exactly one chip remains. With A, C: A at i=0 gets the
                // margin since 1 != 2, and C at i=1 does not.
                inflateTopic(context, holder.mTagsHolder, topic, i + 1 != finalTags.size(), i, finalTags.size() == 1);
            }

            // If every tag matched the selected topic, finalTags is empty, no chip is added and
            // the scroll container stays hidden.
            if (atLeastOneShown){
                holder.mTagsScroll.setVisibility(View.VISIBLE);
            }
            // Both containers report the filtered count, which can be zero.
            TalkBackUtils.setHolderAsList(holder.mTagsAutoArrangeLayout, finalTags.size(), false);
            TalkBackUtils.setHolderAsList(holder.mTagsHolder, finalTags.size(), false);
        }
    }

    /**
     * Inflates one topic chip and appends it to holder. position is passed to the accessibility
     * helper as the chip's position in the list.
     */
    public static void inflateTopic(final Context context, LinearLayout holder, final AuthorTagCategory topic, boolean addRightMargin, int position, boolean isRelatedArticleTag) {
        // Inflated with holder as parent so the layout's params are read, but not attached;
        // addView at the end attaches it after all setup is done.
        LinearLayout topicView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mpm_topic, holder, false);
        TextView title = (TextView)topicView.findViewById(R.id.topicTitle);
        final String topicTitle = topic.getName();
        title.setText(topicTitle);
        // When a margin is wanted, the inflated params are replaced by wrap-content params with
        // only a right margin, so chips are spaced apart and the last chip leaves no trailing gap.
        if (addRightMargin){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.topic_right_margin), 0);
            topicView.setLayoutParams(params);
        }

        BaseApplication.getInstance().getColoringUtils().tintTopicLabel(title);

        // The background selector follows the app-wide dark mode flag read at bind time.
        int topicBg = BaseApplication.getInstance().isDarkModeActive() ? R.drawable.topic_border_dark_selector : R.drawable.topic_border_selector;

        topicView.setBackgroundResource(topicBg);
        // A topic without an object id is shown but disabled and gets no listener; otherwise a
        // click opens the main screen for that topic with its id and name. The view is freshly
        // inflated, so it never carries a listener from an earlier post.
        if (!TextUtils.isEmpty(topic.getObjectId())){
            topicView.setEnabled(true);
            topicView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MainActivity.startForTopic(context, topic.getObjectId(), null, topicTitle);
                }
            });
        }else {
            topicView.setEnabled(false);
        }
        // The spoken label uses the related-topic string only when the caller flagged a single
        // remaining chip.
        TalkBackUtils.setViewAsButton(topicView, (isRelatedArticleTag) ? context.getString(R.string.accessibility_related_topic, topicTitle) : context.getString(R.string.accessibility_topic, topicTitle), position);
        holder.addView(topicView);
    }
}
