/*
 * Shows the notification topics the user follows, sorted by name, and below them the recommended
 * topics not yet followed, with a picker dialog that changes each topic's notification setting. On
 * first start onPostCreate asks NotificationsTopicsService for the followed ids; the answer
 * arrives as a sticky TopicsResponse on the main thread, and showTopics then rebuilds every row
 * from Realm. A pick in NotificationTypePickerDialog can move a row between the two sections at
 * once and mark its id as pending in mTopicIdsInProgress until a FollowResponse clears it.
 * mTopicIds, mTopicIdsInProgress and the two section holders are shared by all of these paths.
 * EventBus is registered only between onResume and onPause, so events posted while paused are
 * delivered as sticky events on the next resume.
 */
package com.zenririx.android.minutapominute.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.services.NotificationsTopicsService;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationTopicsActivity extends BaseActivity {

    /**
     * Bundle keys under which the followed ids and the ids still waiting for a server answer
     * survive recreation.
     */
    private static final String BUNDLE_TOPICS = "BUNDLE_TOPICS";
    private static final String BUNDLE_TOPIC_IDS_IN_PROGRESS = "BUNDLE_TOPIC_IDS_IN_PROGRESS";
    /**
     * Request code for the register screen; onActivityResult redraws or reloads for this code
     * whatever the result code is.
     */
    private static final int ACTIVITY_LOGIN = 1;

    @BindView(R.id.toolbar) Toolbar mToolbar;

    @BindView(R.id.loadingProgressHolder) View mLoadingHolder;
    @BindView(R.id.topicsHolder) LinearLayout mDataHolder;
    @BindView(R.id.holder) View mColorHolder;
    @BindView(R.id.scrollView) ObservableScrollView mScrollView;
    @BindView(R.id.loadingProgressBar) ProgressWheel mLoadingProgressBar;
    @BindView(R.id.paddingHolder) LinearLayout mPaddingHolder;
    @BindView(R.id.limit_error_holder) LinearLayout mLimitErrorHolder;
    @BindView(R.id.notification_types_dialog) NotificationTypePickerDialog mNotificationTypePicker;

    /**
     * Section containers created by inflateTopicsHolder on each rebuild; each keeps its previous
     * value when a rebuild adds no such section, and stays null until first created.
     */
    LinearLayout mMyTopicsHolder;
    LinearLayout mRecommendedTopicsHolder;

    /**
     * Followed topic ids in the order the service returned them; null until loaded or restored,
     * which loadOrShowData uses to decide whether to fetch. removeTopicFromList and addTopicToList
     * change it in place.
     */
    private ArrayList<String> mTopicIds;
    /**
     * Ids whose follow change is pending; their rows show a spinner instead of the value label. An
     * id is added when a pick asks for a loading state and removed when its FollowResponse
     * arrives.
     */
    private ArrayList<String> mTopicIdsInProgress = new ArrayList<>();
    /**
     * Request id handed to the picker dialog with each show call.
     */
    private static final int DIALOG_NOTIFICATIONS = 2;

    /**
     * Row tapped last, given TalkBack focus again after the picker closes.
     */
    private View mLastFocusedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_topics);
        ButterKnife.bind(this);
        setupToolbarNavigationBack(mToolbar, R.string.notification_topics_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Error holders start hidden; only a failed load or a reached limit shows them again.
        mBottomNoConnectionHolder.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mLimitErrorHolder.setVisibility(View.GONE);

        // On a fresh start mTopicIds is still null here, so this only tints the toolbar,
        // background, spinner and picker.
        showColors();
        updatePadding();
        // Restoring the pending ids lets rows rebuilt after rotation keep their spinners until the
        // responses arrive.
        if(savedInstanceState != null) {
            mTopicIdsInProgress = savedInstanceState.getStringArrayList(BUNDLE_TOPIC_IDS_IN_PROGRESS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });
        }

        handleToolbarElevation(mScrollView, null);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The ids are restored here rather than in onCreate, and loadOrShowData then redraws from
        // them without a network request; a missing key means a fresh fetch.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey(BUNDLE_TOPICS)) {
                mTopicIds = savedInstanceState.getStringArrayList(BUNDLE_TOPICS);
            }

        }
        loadOrShowData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ids are stored only once loaded, so a restored activity without this key fetches
        // again.
        if(mTopicIds != null) {
            outState.putStringArrayList(BUNDLE_TOPICS, mTopicIds);
        }
        outState.putStringArrayList(BUNDLE_TOPIC_IDS_IN_PROGRESS, mTopicIdsInProgress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here delivers any sticky TopicsResponse or FollowResponse posted while the
        // screen was paused; each handler removes its sticky event so it is not replayed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A failing unregister is logged and does not crash the pause.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every inflated row and its click listeners when the activity is destroyed.
        mDataHolder.removeAllViews();
    }

    @Override
    public String getScreenName() {
        return "OTHER";
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        // Reruns showColors so the chrome and, once loaded, every topic row are redrawn in the new
        // palette.
        showColors();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        // Retry from the full-screen error restarts the fetch, which shows the spinner and hides
        // the error again.
        loadData();
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the register screen redraws with the stored ids or fetches them, so the
        // login label disappears once the user is logged in.
        switch (requestCode) {
            case ACTIVITY_LOGIN:
                loadOrShowData();
                break;
            default:
                // nothing
        }
    }

    //--------------------------
    //region EVENTBUS

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTopicsLoaded(NotificationsTopicsService.TopicsResponse response) {
        // A success stores the ids and rebuilds the list; a network error shows the default
        // full-screen error (null message); any other failure shows the server's message.
        if (response.isOk()) {
            mTopicIds = response.getTopics();
            showTopics();
        }
        else if (response.isNetworkError()) {
            showMainNetworkErrorView(null);
        }
        else {
            showMainNetworkErrorView(response.getErrorMessage());
        }

        // Without removing the sticky event, the same response would be delivered again on the
        // next onResume and rebuild the list once more.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(TopicFollowUnfollowService.FollowResponse response) {
        // The limit banner is refreshed for every response, successful or not, since the stored
        // tag count may have changed.
        updateLimitError();
        // The pending mark is cleared before any redraw, so the rebuilt row shows its value label
        // instead of the spinner.
        mTopicIdsInProgress.remove(response.getTopicId());
        if (response.isOk()) {
            // A confirmed UNFOLLOW_AND_DELETE drops the row and may return it to the recommended
            // section; any other successful action only relabels that row.
            if (response.getAction() == NotificationTypePickerDialog.Action.UNFOLLOW_AND_DELETE) {
                topicRemovedFromMainList(response.getTopicId());
            }
            else {
                updateProgress(response.getTopicId());
            }
        }
        else {
            if (response.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
            // On failure the whole list is rebuilt from mTopicIds and the stored preferences,
            // which removes the spinner and undoes any row shown for the pick.
            showTopics();
        }

        EventBus.getDefault().removeStickyEvent(response);
    }
    //endregion

    //--------------------------
    //region POPULATE DATA

    private void loadOrShowData() {
        // Null ids mean nothing has been loaded or restored yet; otherwise the rows are drawn from
        // the ids in memory.
        if (mTopicIds != null) {
            showTopics();
        } else {
            loadData();
        }
    }

    //endregion

    //--------------------------
    //region COLORS

    private void showColors() {
        // Rows are only rebuilt once ids exist, since showTopics reads mTopicIds without a null
        // check.
        if (mTopicIds != null) {
            showTopics();
        }
        mNotificationTypePicker.showColors();
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintProgressView(mLoadingProgressBar);
    }


    //endregion

    //--------------------------
    //region LOAD DATA

    private void loadData() {
        // The request starts before the spinner is shown; its result comes back in onTopicsLoaded.
        NotificationsTopicsService.getTopics(this);
        showHideLoading(true);
        hideNetworkErrorView();
    }

    /**
     * The data holder and the loading holder are shown one at a time: true shows only the spinner,
     * false only the data.
     */
    private void showHideLoading(boolean show) {
        if (show) {
            mDataHolder.setVisibility(View.GONE);
            mLoadingHolder.setVisibility(View.VISIBLE);
        }
        else {
            mDataHolder.setVisibility(View.VISIBLE);
            mLoadingHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The message goes straight to setFullscreenErrorLabels; network errors pass null. The spinner
     * is hidden so the error is not covered.
     */
    protected void showMainNetworkErrorView(String errorMessage) {
        setFullscreenErrorLabels(errorMessage);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        showHideLoading(false);
    }

    private void hideNetworkErrorView() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    //endregion

    //--------------------------
    //region TOPICS HANDLING

    private void showTopics() {
        // Animations are off during a full rebuild, so removing and re-adding every row is not
        // animated; hideTopicRow and addTopicToList turn them on for single-row changes.
        turnLayoutAnimations(false);
        showHideLoading(false);
        hideNetworkErrorView();

        // Every row is discarded and inflated again from mTopicIds and Realm, which also recreates
        // both section holders.
        mDataHolder.removeAllViews();
        inflateTopics();

    setCurrentTalkbackFocusSaver();
    }

    @SuppressWarnings("unchecked")
    private void inflateTopics() {
        // One Realm instance serves the whole rebuild and is closed at the end. Followed topics
        // are detached copies; recommended ones stay managed, but inflateTopic reads only their
        // name and id into final strings, so no row touches them after the close.
        Realm realm = Realm.getDefaultInstance();
        ArrayList<AuthorTagCategory> sortedTopics = getSortedTopics(realm);

        // Refreshing the limit banner on each rebuild keeps it in step with the stored tag count.
        updateLimitError();

        if (!sortedTopics.isEmpty()) {
            // The header is added before its holder so it sits above that section in mDataHolder.
            inflateHeader(R.string.notification_topics_header, false);

            // The holder gets the row count for TalkBack's list announcement, and each row gets
            // its index i as its list position.
            mMyTopicsHolder = inflateTopicsHolder(getString(R.string.notification_topics_header), sortedTopics.size());
            for (int i = 0; i < sortedTopics.size(); i++) {
                AuthorTagCategory topic = sortedTopics.get(i);
                inflateTopic(topic, false, null, i);
            }
        } else {
            // When nothing is followed, a no-data view takes the place of the first header and
            // section, and mMyTopicsHolder keeps its old value.
            inflateNoDataView();
        }

        // The login label sits between the followed and recommended sections.
        if (showLoginLabel()) {
            inflateNotLoggedUserInfoLabel();
        }

        // Recommendations already in mTopicIds are left out, and the header gets an extra top
        // margin to set it apart from the first section.
        List<AuthorTagCategory> recommendedTopics = getNotFollowedRecommendedTopics(realm);
        if (!recommendedTopics.isEmpty()) {
            inflateHeader(R.string.notification_topics_header_recommended, true);
            mRecommendedTopicsHolder = inflateTopicsHolder(getString(R.string.notification_topics_header_recommended), recommendedTopics.size());
            for (int i = 0; i < recommendedTopics.size(); i++) {
                AuthorTagCategory topic = recommendedTopics.get(i);
                inflateTopic(topic, true, null, i);
            }
        }

        realm.close();
    }

    @NonNull
    private ArrayList<AuthorTagCategory> getSortedTopics(Realm realm) {
        ArrayList<AuthorTagCategory> sortedTopics = new ArrayList<>();
        // Each id is looked up as a tag and detached with copyFromRealm, so the list outlives
        // realm.close.
        for (String topicId : mTopicIds) {
            AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, AuthorTagCategory.TYPE_TAG);
            sortedTopics.add(realm.copyFromRealm(topic));
        }

        // Case is ignored when sorting: for example "beta" and "Alpha" sort as Alpha, beta.
        Collections.sort(sortedTopics, new Comparator<AuthorTagCategory>() {
            @Override
            public int compare(AuthorTagCategory topic1, AuthorTagCategory topic2) {
                String name1 = topic1.getNameForComparator();
                String name2 = topic2.getNameForComparator();
                return name1.compareToIgnoreCase(name2);
            }
        });
        return sortedTopics;
    }

    @NonNull
    private List<AuthorTagCategory> getNotFollowedRecommendedTopics(Realm realm) {
        List<AuthorTagCategory> notFollowedRecommendedTopics = new ArrayList<>();
        // Keeps the order returned by getRecommendedTopics and drops each topic whose id is
        // already followed; contains is a linear scan of mTopicIds for each recommendation.
        RealmResults<AuthorTagCategory> recommendedTopics = AuthorTagCategory.getRecommendedTopics(realm);
        if (!recommendedTopics.isEmpty()) {
            for (int i = 0; i < recommendedTopics.size(); i++) {
                AuthorTagCategory topic = recommendedTopics.get(i);
                String topicId = topic.getObjectId();
                if (!mTopicIds.contains(topicId)) {
                    notFollowedRecommendedTopics.add(topic);
                }
            }
        }
        return notFollowedRecommendedTopics;
    }

    private boolean showLoginLabel() {
        // Shown only to logged-out users who follow at least one topic; mTopicIds must be non-null
        // here.
        return !BaseApplication.getInstance().isUserLoggedIn() && !mTopicIds.isEmpty();
    }

    /**
     * Inflating with mDataHolder as parent gives LinearLayout params without attaching; the holder
     * is then appended after whatever was added before it.
     */
    private LinearLayout inflateTopicsHolder(String contentDescription, int size) {
        LinearLayout topicHolder = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_notification_topic_holder, mDataHolder, false);

        topicHolder.setContentDescription(contentDescription);
        TalkBackUtils.setHolderAsList(topicHolder, size, false);

        mDataHolder.addView(topicHolder);
        return topicHolder;
    }

    /**
     * title is a string resource id. The recommended header gets default_padding as top margin;
     * both are marked as accessibility headings.
     */
    private void inflateHeader(int title, boolean isRecommendedHeader) {
        View listItem = getLayoutInflater().inflate(R.layout.listitem_notification_topic_header, mDataHolder, false);

        TextView headerView = (TextView) listItem.findViewById(R.id.header);
        View separator = listItem.findViewById(R.id.separator);

        BaseApplication.getInstance().getColoringUtils().tintSettingsText(headerView);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);
        headerView.setText(title);
        ViewCompat.setAccessibilityHeading(headerView, true );

        if (isRecommendedHeader) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.default_padding);
            headerView.setLayoutParams(layoutParams);
        }

        mDataHolder.addView(listItem);
    }

    private void inflateNoDataView() {
        View listItem = getLayoutInflater().inflate(R.layout.listitem_no_more_data, mDataHolder, false);
        ImageView noDataIcon = (ImageView) listItem.findViewById(R.id.noDataIcon);
        TextView noDataLabel = (TextView) listItem.findViewById(R.id.noData);
        TextView noDataSublabel = (TextView) listItem.findViewById(R.id.noDataSublabel);
        noDataLabel.setText(R.string.notification_topics_no_data_title);
        noDataSublabel.setText(R.string.notification_topics_no_data_subtitle);
        noDataIcon.setImageResource(R.drawable.ic_notif_full_black);

        // Both labels are joined into one description so TalkBack reads the view as a single item.
        listItem.setContentDescription(noDataLabel.getText() + ". " + noDataSublabel.getText());

        mDataHolder.addView(listItem);
        BaseApplication.getInstance().getColoringUtils().tintNoDataView(listItem);
    }

    /**
     * A null position appends the row, otherwise it is inserted at that child index; topicPosition
     * is stored on the value view's tag and later read back by showNotificationValue as the row's
     * accessibility index.
     */
    private void inflateTopic(final AuthorTagCategory topic, final boolean isRecommend, final Integer position, final int topicPosition) {
        View topicView = getLayoutInflater().inflate(R.layout.listitem_notification_topic, mDataHolder, false);

        final TextView topicName = (TextView) topicView.findViewById(R.id.topicName);
        final TextView topicValue = (TextView) topicView.findViewById(R.id.topicValue);
        final ProgressWheel topicProgressBar = (ProgressWheel) topicView.findViewById(R.id.topicProgress);
        View separator = topicView.findViewById(R.id.separator);

        final String topicNameString = topic.getName();
        final String topicId = topic.getObjectId();

        topicName.setText(topicNameString);
        // The row's tag is the topic id; findTopicRowView matches rows by this tag.
        topicView.setTag(topicId);
        topicValue.setTag(topicPosition);
        showNotificationValue(topicNameString, topicId, topicView, topicValue, topicProgressBar, isRecommend);

        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(topicView);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(topicName);
        BaseApplication.getInstance().getColoringUtils().ripple(topicView);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);

        // The target section holder must already exist; a rebuild creates it just before adding
        // rows, and single-row inserts rely on an earlier rebuild.
        LinearLayout holderView = isRecommend ? mRecommendedTopicsHolder : mMyTopicsHolder;
        if (position == null) {
            holderView.addView(topicView);
        } else {
            holderView.addView(topicView, position);
        }
    }

    /**
     * Searches the followed section first, then the recommended one, and returns the first row
     * tagged with the id, or null when neither holder exists or no row matches.
     */
    private View findTopicRowView(String topicId) {
        View topicRow;
        if (mMyTopicsHolder != null) {
            topicRow = findTopicRowView(mMyTopicsHolder, topicId);
            if (topicRow != null) {
                return topicRow;
            }
        }
        if (mRecommendedTopicsHolder != null) {
            topicRow = findTopicRowView(mRecommendedTopicsHolder, topicId);
            if (topicRow != null) {
                return topicRow;
            }
        }
        return null;
    }

    /**
     * Only direct children are scanned, which are the rows inflateTopic adds. Calling equals on
     * the id also works for children with no tag.
     */
    private View findTopicRowView(ViewGroup holderView, String topicId) {
        int count = holderView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = holderView.getChildAt(i);
            if (topicId.equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Relabels one row in place after a successful follow change, always as a followed row, and
     * attaches the click listener to its topicClickHolder child.
     */
    private void updateProgress(String topicId) {
        View topicRow = findTopicRowView(topicId);
        if (topicRow != null) {
            View topicView = topicRow.findViewById(R.id.topicClickHolder);
            TextView topicName = (TextView) topicRow.findViewById(R.id.topicName);
            TextView topicValue = (TextView) topicRow.findViewById(R.id.topicValue);
            ProgressWheel topicProgressBar = (ProgressWheel) topicRow.findViewById(R.id.topicProgress);
            boolean isRecommended = false;
            showNotificationValue(topicName.getText().toString(), topicId, topicView, topicValue, topicProgressBar, isRecommended);
        }
    }

    /**
     * Animations are turned on so the removal animates; the row is removed from whichever holder
     * contains it.
     */
    private void hideTopicRow(String topicId) {
        turnLayoutAnimations(true);

        View topicRow = findTopicRowView(topicId);
        if (topicRow != null) {
            ViewGroup parent = (ViewGroup) topicRow.getParent();
            if (parent != null) {
                parent.removeView(topicRow);
            }
        }
    }

    /**
     * Sets a row's value label and color from the stored notification preferences, picks spinner
     * or label from the pending ids, and attaches the picker click handler and accessibility role.
     * It runs at inflation, after a relabel and after some picks.
     */
    private void showNotificationValue(final String topicNameString, final String topicId, final View topicView, final TextView topicValue, final ProgressWheel topicProgressBar, final boolean isRecommend) {
        // Pending ids show the spinner in place of the value label.
        if (mTopicIdsInProgress.contains(topicId)) {
            topicValue.setVisibility(View.GONE);
            topicProgressBar.setVisibility(View.VISIBLE);
        }
        else {
            topicValue.setVisibility(View.VISIBLE);
            topicProgressBar.setVisibility(View.GONE);
        }

        // Label choice: enabled with a stored value of exactly 30 shows the all label, enabled
        // with any other value shows only-important, disabled recommended rows show the subscribe
        // label in red, disabled followed rows show off.
        if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(topicId)) {
            if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicId).intValue() == 30) {
                topicValue.setText(R.string.notifications_value_on_all);
            }
            else {
                topicValue.setText(R.string.notifications_value_only_important);
            }
            BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(topicValue);
        }
        else {
            if (isRecommend) {
                topicValue.setText(R.string.notifications_value_subsribe);
                BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(topicValue);
            } else {
                topicValue.setText(R.string.notifications_value_off);
                BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(topicValue);
            }
        }

        // The listener is replaced on each call, so the handler always holds the latest row views
        // and flags.
        topicView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mLastFocusedView = v;

                // The final two arguments are true for followed rows and false for recommended
                // ones.
                mNotificationTypePicker.show(DIALOG_NOTIFICATIONS, topicNameString, topicId, new NotificationTypePickerDialog.NotificationTypePickerListener() {
                    @Override
                    public void onNotificationTypePicked(NotificationTypePickerDialog.Action action, boolean showLoadingState) {
                        // With a loading state the row shows the spinner until its FollowResponse
                        // arrives; for a recommended row every action except UNFOLLOW also moves
                        // the row into the followed section at once.
                        if (showLoadingState) {
                            mTopicIdsInProgress.add(topicId);
                            topicProgressBar.setVisibility(View.VISIBLE);
                            topicValue.setVisibility(View.GONE);

                            // For a recommended id, removeTopicFromList leaves mTopicIds unchanged
                            // but removes the recommended row (or rebuilds if nothing is
                            // followed); addTopicToList then adds the id and inserts the row in
                            // sorted order.
                            if (isRecommend && action != NotificationTypePickerDialog.Action.UNFOLLOW) {
                                removeTopicFromList(topicId);
                                addTopicToList(topicId);
                            }
                        } else if (isRecommend) {
                            if (action == NotificationTypePickerDialog.Action.UNFOLLOW) {
                                // do nothing
                            } else {
                                removeTopicFromList(topicId);
                                addTopicToList(topicId);
                            }
                        } else if (action == NotificationTypePickerDialog.Action.UNFOLLOW_AND_DELETE) {
                            topicRemovedFromMainList(topicId);
                        }
                        else {
                            showNotificationValue(topicNameString, topicId, topicView, topicValue, topicProgressBar, isRecommend);
                        }
                        // The limit banner is refreshed after every pick, whichever branch ran.
                        updateLimitError();
                    }

                    @Override
                    public void onDialogClose() {
                        // With TalkBack on, focus goes back to the tapped row 500 ms after close;
                        // the field is checked again when the delayed task runs.
                        if (mLastFocusedView != null && TalkBackUtils.isAccessibilityEnabled(NotificationTopicsActivity.this)) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLastFocusedView != null) {
                                        TalkBackUtils.requestViewFocus(mLastFocusedView);
                                    }
                                }
                            }, 500);
                        }
                    }
                }, !isRecommend, !isRecommend);
            }
        });

        // The index stored by inflateTopic on the value view is reused for the accessibility role;
        // a relabel through updateProgress finds the same view, so the tag persists.
        final Integer position = (Integer)topicValue.getTag();
        if (isRecommend) {
            TalkBackUtils.setViewAsButtonWithCustomActionLabel(topicView,
                    getString(R.string.accessibility_turn_on_topic_notifications, topicNameString),
                    getString(R.string.accessibility_to_set_notifications), position);
        }
        else {
            TalkBackUtils.setViewAsPicker(topicView,
                    getString(R.string.accessibility_topic, topicNameString),
                    topicValue.getText().toString(),
                    position);
        }
    }

    /**
     * Drops the id from the followed section, then shows it under recommended if it is one.
     */
    private void topicRemovedFromMainList(String topicId) {
        removeTopicFromList(topicId);
        addRecommendedTopicIfNeeded(topicId);
    }

    private void removeTopicFromList(String topicId) {
        // ArrayList.remove(Object) removes the first match and does nothing if the id is absent.
        // Removing the last id forces a full rebuild so the no-data view appears; otherwise only
        // that row is removed, with animation.
        mTopicIds.remove(topicId);
        if (mTopicIds.isEmpty()) {
            showTopics();
        } else {
            hideTopicRow(topicId);
        }
    }

    private void addTopicToList(String topicId) {
        // A full rebuild is used when nothing was followed, since there is no followed section
        // yet, or when TalkBack is on, so list size and row indexes are recomputed, which the
        // single-row path does not update.
        if (mTopicIds.isEmpty() || TalkBackUtils.isAccessibilityEnabled(NotificationTopicsActivity.this)) {
            mTopicIds.add(topicId);
            showTopics();
        }
        else {
            mTopicIds.add(topicId);
            turnLayoutAnimations(true);
            // Animations are turned on before the row is inserted so it animates in.
            Realm realm = Realm.getDefaultInstance();
            AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, AuthorTagCategory.TYPE_TAG);
            ArrayList<AuthorTagCategory> sortedTopics = getSortedTopics(realm);
            // The new index comes from sorting all followed ids including the new one: following
            // Beta and Delta and adding Charlie gives Beta, Charlie, Delta, so position 1 inserts
            // between them.
            int position = 0;
            for (int i = 0; i< sortedTopics.size(); i++) {
                AuthorTagCategory sortedTopic = sortedTopics.get(i);
                if(sortedTopic.getObjectId().equals(topicId)) {
                    position = i;
                }
            }
            // The managed object is detached before insertion; the index counts only topic rows,
            // which are the holder's only children.
            inflateTopic(realm.copyFromRealm(topic), false, position, position);
            realm.close();
        }
    }

    private void addRecommendedTopicIfNeeded(String topicId) {
        // With nothing followed, removeTopicFromList has already rebuilt the whole screen,
        // recommended section included.
        if (mTopicIds.isEmpty()) { return; }

        Realm realm = Realm.getDefaultInstance();
        List<AuthorTagCategory> recommendedTopics = getNotFollowedRecommendedTopics(realm);
        // Index of the unfollowed id among the not-followed recommendations; -1 means it is not
        // recommended, so nothing is added.
        int position = -1;
        for (int i = 0; i< recommendedTopics.size(); i++) {
            AuthorTagCategory recommendedTopic = recommendedTopics.get(i);
            if (recommendedTopic.getObjectId().equals(topicId)) {
                position = i;
            }
        }

        if (position == -1) {
            realm.close();
            return;
        }

        // A single row is inserted only when other recommended rows exist and TalkBack is off; if
        // this is the only recommendation (size 1) no recommended header or holder exists yet, so
        // a full rebuild creates them.
        if (recommendedTopics.size() != 1 && !TalkBackUtils.isAccessibilityEnabled(NotificationTopicsActivity.this)) {
            AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, AuthorTagCategory.TYPE_TAG);
            // The managed object is passed directly; inflateTopic copies its name and id before
            // the realm is closed below.
            inflateTopic(topic, true, position, position);

        }
        else {
            showTopics();
        }
        realm.close();
    }

    //endregion

    //-------------------------
    //region LAYOUT


    private void updatePadding() {
        // Horizontal padding only; top and bottom stay zero.
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mPaddingHolder.setPadding(padding, 0, padding, 0);
    }

    /**
     * CHANGING is disabled by default in LayoutTransition, so enabling it also animates siblings
     * whose size changes as rows come and go.
     */
    private void turnLayoutAnimations(boolean turnOn) {
        if (turnOn) {
            if (mMyTopicsHolder != null) {
                LayoutTransition transition = new LayoutTransition();
                transition.enableTransitionType(LayoutTransition.CHANGING);
                mMyTopicsHolder.setLayoutTransition(transition);
            }

            if (mRecommendedTopicsHolder != null) {
                LayoutTransition transition = new LayoutTransition();
                transition.enableTransitionType(LayoutTransition.CHANGING);
                mRecommendedTopicsHolder.setLayoutTransition(transition);
            }

            if (mDataHolder != null) {
                LayoutTransition transition = new LayoutTransition();
                transition.enableTransitionType(LayoutTransition.CHANGING);
                mDataHolder.setLayoutTransition(transition);
            }
        }
        else {
            // A null transition turns animation off for the next full rebuild.
            if (mMyTopicsHolder != null) { mMyTopicsHolder.setLayoutTransition(null); }
            if (mRecommendedTopicsHolder != null) { mRecommendedTopicsHolder.setLayoutTransition(null); }
            if (mDataHolder != null) { mDataHolder.setLayoutTransition(null); }
        }
    }

    //endregion
    //--------------------------
    //region LOGIN INFO AND LIMIT ERROR

    private void inflateNotLoggedUserInfoLabel() {
        View topicView = getLayoutInflater().inflate(R.layout.listitem_notification_topic_info, mDataHolder, false);
        final TextView topicsInfo = (TextView) topicView.findViewById(R.id.topicsInfo);
        ImageView topicsInfoIcon = (ImageView)topicView.findViewById(R.id.topicsInfoIcon);

        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(topicsInfo);
        BaseApplication.getInstance().getColoringUtils().tintRedIcon(topicsInfoIcon);

        String nonClickable = getString(R.string.notification_topics_label);
        String clickable = getString(R.string.notification_topics_label_login);
        // The label text plus the login text, with a clickable span that opens the register screen
        // under ACTIVITY_LOGIN, so returning redraws the list.
        SpannableString spannableString = new SpannableString(nonClickable + " " + clickable);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RegisterLauncherActivity.startActivity(NotificationTopicsActivity.this, ACTIVITY_LOGIN);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Underline only when TalkBack is on; otherwise the red color alone marks the
                // link.
                if (TalkBackUtils.isAccessibilityEnabled(NotificationTopicsActivity.this)) {
                    ds.setUnderlineText(true);
                }
                else {
                    ds.setUnderlineText(false);
                }
            }
        };
        int clickableStartIndex = nonClickable.length();
        int clickableEndIndex = clickableStartIndex + clickable.length();
        spannableString.setSpan(clickableSpan, clickableStartIndex, clickableEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red);
        spannableString.setSpan(new ForegroundColorSpan(color), clickableStartIndex, clickableEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        topicsInfo.setText(spannableString);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan.
        topicsInfo.setMovementMethod(LinkMovementMethod.getInstance());

        mDataHolder.addView(topicView);
    }

    /**
     * Restyles the shared bottom banner on every call for the current mode and padding, then shows
     * it only when the stored limit flag is set.
     */
    private void updateLimitError() {
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        View holder = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_holder);
        TextView labelTitle = (TextView) mLimitErrorHolder.findViewById(R.id.no_connection_bottom_title);
        TextView labelMessage = (TextView) mLimitErrorHolder.findViewById(R.id.no_connection_bottom_message);
        ImageView icon = (ImageView) mLimitErrorHolder.findViewById(R.id.no_connection_bottom_icon);
        View topOffset = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_offset_view);
        topOffset.setVisibility(View.GONE);

        icon.setImageResource(R.drawable.ic_notif_full_black);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(labelTitle);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(labelMessage);
        holder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.no_connection_background_dark : R.drawable.no_connection_background);
        icon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_red_dark : R.drawable.circle_red);
        BaseApplication.getInstance().getColoringUtils().tintAlwaysWhiteIcon(icon);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.getLayoutParams();
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        holder.setLayoutParams(layoutParams);

        // The banner stays visible while the stored limit flag is set, whatever the follow list
        // looks like.
        if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isLimitReached()) {
            mLimitErrorHolder.setVisibility(View.VISIBLE);

            // Over-limit count is stored tag count minus the limit: 12 tags with a limit of 10
            // gives 2, which selects the two-form word.
            int overLimitCount = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getOnesignalTagsCount() - BaseApplication.getInstance().getSharedPrefsData().getNotifLimit();
            String tagString;
            // 1 uses the one form, 2 to 4 the two form, 5 or more the more form; 0 or a negative
            // count also falls into the two-form branch.
            if (overLimitCount == 1) {
                tagString = getString(R.string.notif_limit_error_tag_one);
            }
            else if (overLimitCount <= 4) {
                tagString = getString(R.string.notif_limit_error_tag_two);
            }
            else {
                tagString = getString(R.string.notif_limit_error_tag_more);
            }

            labelTitle.setText(getString(R.string.notif_limit_error_title, overLimitCount, tagString));
            labelMessage.setText(R.string.notif_limit_error_message);
        }
        else {
            mLimitErrorHolder.setVisibility(View.GONE);
        }
    }

    //endregion

    //--------------------------
    //region STARTER

    public static Intent getIntent(Context context) {
        // An explicit intent for this screen with no extras; it fetches or restores its own data.
        return new Intent(context, NotificationTopicsActivity.class);
    }

    public static void start(Context context) {
        // Starts the screen from the given context with the plain intent from getIntent.
        Intent starter = getIntent(context);
        context.startActivity(starter);
    }

    //endregion
}
