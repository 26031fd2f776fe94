package com.zenririx.android.minutapominute.ui.mpm;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.utils.DateUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The rows of a timeline screen: one post row per post id, under a sticky header per day. The
 * posts are read from Realm by id while binding, with a Realm the adapter keeps until closeRealm.
 * Posts that a refresh brings in above rows already shown are put into the screen's unread lists,
 * and the row the reader is looking at stays in place.
 */
public class TimelineAdapter extends ArrayAdapter<TimelineAdapter.UiPost> implements StickyListHeadersAdapter {

    /**
     * What the adapter asks of its screen.
     */
    public interface TimelineAdapterInterface {
        /**
         * The topic of a topic timeline, left out of each row's topic chips; null elsewhere.
         */
        String getTopicId();
    }

    /**
     * One row of the timeline. Kept in the saved state, and equal by post id, so unread rows are
     * still found after a restore.
     */
    public static class UiPost implements Parcelable {
        public String itemId;

        public UiPost(String itemId) {
            this.itemId = itemId;
        }

        protected UiPost(Parcel in) {
            itemId = in.readString();
        }

        public static final Creator<UiPost> CREATOR = new Creator<UiPost>() {
            @Override
            public UiPost createFromParcel(Parcel in) {
                return new UiPost(in);
            }

            @Override
            public UiPost[] newArray(int size) {
                return new UiPost[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(itemId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UiPost)) {
                return false;
            }
            UiPost other = (UiPost) o;
            return itemId == null ? other.itemId == null : itemId.equals(other.itemId);
        }

        @Override
        public int hashCode() {
            return itemId == null ? 0 : itemId.hashCode();
        }
    }

    /**
     * The third row and then every tenth row carry the ad slot.
     */
    private static final int AD_FIRST_POSITION = 2;
    private static final int AD_INTERVAL = 10;

    public ArrayList<UiPost> listData = new ArrayList<>();

    private final MainActivity mActivity;
    private final TimelineAdapterInterface mInterface;
    private final StickyListHeadersListView mListView;
    private final LayoutInflater mInflater;
    private Realm mRealm;

    public TimelineAdapter(MainActivity activity, int resource, ArrayList<String> itemIds, StickyListHeadersListView listView) {
        super(activity, resource);
        mActivity = activity;
        mInterface = activity;
        mListView = listView;
        mInflater = LayoutInflater.from(activity);
        listData = toUiPosts(itemIds);
    }

    // -------------------------------------------------------------------------------------------
    // Data
    // -------------------------------------------------------------------------------------------

    /**
     * Rows restored from the saved state.
     */
    public void setInitialData(ArrayList<UiPost> items) {
        listData = new ArrayList<>(items);
        notifyListChanged();
    }

    /**
     * A first load, or a refresh that replaces the rows: posts not shown before count as unread
     * when there were rows already.
     */
    public void replaceData(ArrayList<String> itemIds) {
        applyData(toUiPosts(itemIds));
    }

    /**
     * The next page, appended below; posts already in the list are not added twice.
     */
    public void addData(ArrayList<String> itemIds) {
        ArrayList<UiPost> newData = new ArrayList<>(listData);
        for (String itemId : itemIds) {
            UiPost uiPost = new UiPost(itemId);
            if (!newData.contains(uiPost)) {
                newData.add(uiPost);
            }
        }
        listData = newData;
        notifyListChanged();
    }

    /**
     * A refresh whose oldest post (published at oldLastItemPublishedAt) is older than the first
     * row. The refreshed posts replace the rows of their time span, so rows gone from the server
     * in that span are dropped; rows published at or before the refreshed span stay below them.
     */
    public void mergeData(ArrayList<String> itemIds, Date oldLastItemPublishedAt) {
        ArrayList<UiPost> newData = toUiPosts(itemIds);
        Realm realm = getRealm();
        for (UiPost uiPost : listData) {
            if (newData.contains(uiPost)) {
                continue;
            }
            Post post = Post.find(realm, uiPost.itemId);
            if (post != null && post.getPublishedAt().compareTo(oldLastItemPublishedAt) <= 0) {
                newData.add(uiPost);
            }
        }
        applyData(newData);
    }

    /**
     * Empties the list before a reload of another timeline; its unread rows go too.
     */
    public void clearAndRefresh() {
        listData = new ArrayList<>();
        mActivity.mUnreadItems.clear();
        mActivity.mUnreadItemsForCounter.clear();
        notifyListChanged();
    }

    public int getPositionForMpmId(String mpmId) {
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).itemId.equals(mpmId)) {
                return i;
            }
        }
        return -1;
    }

    public void closeRealm() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
        mRealm = null;
    }

    /**
     * Sets the new rows, marking the new ones unread, and keeps the first visible row at its
     * place when the reader has scrolled away from the top.
     */
    private void applyData(ArrayList<UiPost> newData) {
        if (!listData.isEmpty()) {
            for (UiPost uiPost : newData) {
                if (!listData.contains(uiPost)) {
                    if (!mActivity.mUnreadItems.contains(uiPost)) {
                        mActivity.mUnreadItems.add(uiPost);
                    }
                    if (!mActivity.mUnreadItemsForCounter.contains(uiPost)) {
                        mActivity.mUnreadItemsForCounter.add(uiPost);
                    }
                }
            }
        }

        ListView list = mListView.getWrappedList();
        int firstPosition = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
        String anchorId = null;
        int anchorTop = 0;
        if (firstPosition >= 0 && firstPosition < listData.size() && list.getChildCount() > 0) {
            anchorId = listData.get(firstPosition).itemId;
            anchorTop = list.getChildAt(0).getTop();
        }

        listData = newData;
        notifyListChanged();

        if (anchorId != null) {
            int newPosition = getPositionForMpmId(anchorId);
            if (newPosition >= 0 && newPosition != firstPosition) {
                list.setSelectionFromTop(newPosition + list.getHeaderViewsCount(), anchorTop);
            }
        }
    }

    /**
     * Rebinding moves rows through the scrap heap, which must not count as reading them.
     */
    private void notifyListChanged() {
        mActivity.stopRemovingUnreadItemsWhileModifyingList();
        notifyDataSetChanged();
    }

    private static ArrayList<UiPost> toUiPosts(List<String> itemIds) {
        ArrayList<UiPost> uiPosts = new ArrayList<>();
        for (String itemId : itemIds) {
            UiPost uiPost = new UiPost(itemId);
            if (!uiPosts.contains(uiPost)) {
                uiPosts.add(uiPost);
            }
        }
        return uiPosts;
    }

    private Realm getRealm() {
        // Opened again after closeRealm, when the screen comes back and rebinds its rows.
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    // -------------------------------------------------------------------------------------------
    // Adapter
    // -------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public UiPost getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MpmItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_mpm_item, parent, false);
            holder = new MpmItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MpmItemViewHolder) convertView.getTag();
        }

        UiPost uiPost = getItem(position);
        Realm realm = getRealm();
        Post post = Post.find(realm, uiPost.itemId);

        holder.clearViews();
        holder.setupItemPaddings();
        holder.setColors();
        // MainActivity's recycler listener reads the row's post from the share icon's tag.
        holder.shareIcon.setTag(uiPost.itemId);

        MpmItemView.showMpm(realm, holder, mActivity, post, mInterface.getTopicId(), getAdsUnit(position), true, true);

        if (mActivity.mUnreadItems.contains(uiPost)) {
            holder.unreadCircleIndicator.setVisibility(View.VISIBLE);
        }

        // The last row of a day gets the gap before the next day's header instead of a separator.
        if (position + 1 < getCount() && getHeaderId(position) != getHeaderId(position + 1)) {
            holder.lastItemEmptySpace.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.INVISIBLE);
        }

        final String postId = post.getIdString();
        holder.mainHolder.setOnClickListener(v -> NewMpmDetailActivity.startActivity(mActivity, postId));
        TalkBackUtils.setViewAsButton(holder.mainHolder, post.getPostTalkbackLabel(mActivity));
        return convertView;
    }

    /**
     * The ad unit of rows that carry the ad slot; null for the others.
     */
    private String getAdsUnit(int position) {
        if (position >= AD_FIRST_POSITION && (position - AD_FIRST_POSITION) % AD_INTERVAL == 0) {
            return mActivity.getString(R.string.timeline_ads_unit);
        }
        return null;
    }

    // -------------------------------------------------------------------------------------------
    // Sticky headers
    // -------------------------------------------------------------------------------------------

    /**
     * The start of the day the post was published, in the time zone the dates are shown in.
     */
    @Override
    public long getHeaderId(int position) {
        Post post = Post.find(getRealm(), getItem(position).itemId);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(DateUtils.getCorrectTimeInGivenTimeZone(post.getPublishedAt()));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = HeaderViewHolder.obtain(mInflater, convertView, parent);

        Date day = new Date(getHeaderId(position));
        // Today's posts show no date label, as in the bookmark lists.
        if (DateUtils.isToday(day)) {
            holder.headerLabel.setVisibility(View.GONE);
            BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(holder.headerSeparator);
        } else {
            holder.showLabel(mActivity, DateUtils.getDateLabel(day));
        }
        return holder.itemView;
    }
}
