package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.mpm.HeaderViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ShortAnimationListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import io.realm.Realm;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The user's bookmarks, each shown as its post's row, under a sticky header per day. The
 * bookmark icon of a row archives the bookmark: the screen is asked to remove it, and the row at
 * positionToRemoveBookmark collapses before the list is rebuilt.
 */
public class BookmarksAdapter extends ArrayAdapter<Bookmark> implements StickyListHeadersAdapter {

    private static final int REMOVE_ANIMATION_DURATION = 200;

    public interface BookmarkInterface {
        void onArchiveStarted(String id);

        void showNoData();

        void showBookmarks();

        void showNetworkErrorView();

        /**
         * Takes the bookmark's row out of the list, collapsing it through positionToRemoveBookmark
         * or rebuilding the list.
         */
        void removeBookmark(String identifier);
    }

    public List<Bookmark> bookmarks;
    /**
     * The row to collapse on the next bind; -1 for none.
     */
    public int positionToRemoveBookmark = -1;

    private final BookmarkInterface handler;
    private final LayoutInflater inflater;
    private final Context context;
    private Realm mRealm;

    BookmarksAdapter(Context context, int id, List<Bookmark> bookmarks) {
        super(context, id);
        // The context must implement BookmarkInterface, or this cast throws ClassCastException.
        handler = (BookmarkInterface) context;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.bookmarks = bookmarks;
    }

    void refresh(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        positionToRemoveBookmark = -1;
        notifyDataSetChanged();
    }

    /**
     * The Realm the rows' posts are read with; opened again by the next bind.
     */
    void closeRealm() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
        mRealm = null;
    }

    private Realm getRealm() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    public int getCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    @Override
    public Bookmark getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Bookmarks of one day share one header.
        return getItem(position).getDay().getTime();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = HeaderViewHolder.obtain(inflater, convertView, parent);
        Bookmark bookmark = getItem(position);
        // Today's group shows no date label.
        if (bookmark.isToday()) {
            holder.headerLabel.setVisibility(View.GONE);
        } else {
            holder.showLabel(context, bookmark.getDateString());
        }
        return holder.itemView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MpmItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mpm_item, parent, false);
            holder = new MpmItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MpmItemViewHolder) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);

        final Bookmark bookmark = getItem(position);
        Realm realm = getRealm();
        final Post post = bookmark.getPost(realm);

        holder.clearViews();
        holder.setupItemPaddings();
        holder.setColors();
        MpmItemView.showMpm(realm, holder, context, post, null, null, false, true);
        holder.timeLabel.setText(post.getDateStringShort(context));

        // The gap before the next day's header replaces the separator of a day's last row.
        if (position + 1 < getCount() && getHeaderId(position) != getHeaderId(position + 1)) {
            holder.lastItemEmptySpace.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.INVISIBLE);
        }

        final String postId = post.getIdString();
        holder.mainHolder.setOnClickListener(v -> NewMpmDetailActivity.startActivity(context, postId));

        // Every row here is bookmarked, so its icon archives the bookmark.
        TalkBackUtils.setViewAsButton(holder.bookmarkIconClickHolder, context.getString(R.string.bookmark_delete));
        holder.bookmarkIconClickHolder.setOnClickListener(v -> {
            if (NetworkingUtils.isConnected(context)) {
                ArchiveBookmarkService.archiveBookmark(context, bookmark);
                handler.removeBookmark(bookmark.getId());
            } else {
                handler.showNetworkErrorView();
            }
        });

        if (position == positionToRemoveBookmark) {
            positionToRemoveBookmark = -1;
            collapseRow(convertView);
        }
        return convertView;
    }

    /**
     * Shrinks the row to nothing, then lets the screen rebuild the list without it.
     */
    private void collapseRow(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is recycled for other rows, so its own height comes back.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
                // The list still holds the archived bookmark here, so a count of 1 means it was
                // the last one.
                if (getCount() <= 1) {
                    handler.showNoData();
                } else {
                    handler.showBookmarks();
                }
            }
        });
        anim.setDuration(REMOVE_ANIMATION_DURATION);
        view.startAnimation(anim);
    }
}
