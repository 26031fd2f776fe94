/*
 * Supplies Bookmark rows and day headers to a StickyListHeadersListView. It keeps its own list
 * reference, which refresh replaces wholesale, and overrides getCount and getItem, so the
 * ArrayAdapter's internal storage stays empty. Consecutive bookmarks that have the same day
 * timestamp share one header. Delete archives the bookmark through ArchiveBookmarkService,
 * animates the row closed, and then asks the host, through BookmarkInterface, to reload or to show
 * the empty state.
 */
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
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.ui.mpm.HeaderViewHolder;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OldBookmarksAdapter extends ArrayAdapter<Bookmark> implements StickyListHeadersAdapter {
    /**
     * Callbacks that the hosting context must implement, because the constructor casts the context
     * to this type.
     */
    public interface BookmarkInterface {
        void showNoData();
        void showBookmarks();
        void showNetworkErrorView();
        void onShareClick(String url);
        void onLongShareClick(String url);
    }

    private BookmarkInterface handler;
    private LayoutInflater inflater;
    private List<Bookmark> bookmarks;
    private Context context;

    /**
     * The resource id goes only to the superclass; getView inflates its own row layout.
     */
    OldBookmarksAdapter(Context context, int id, List<Bookmark> bookmarks) {
        super(context, id);

        // Throws ClassCastException if the context does not implement BookmarkInterface.
        handler = (BookmarkInterface) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.bookmarks = bookmarks;
    }

    /**
     * Takes the caller's list as it is, without copying it; showBookmarks passes a new copy each
     * time.
     */
    void refresh(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (bookmarks != null) {
            return bookmarks.size();
        }
        return 0;
    }

    @Override
    public Bookmark getItem(int position) {
        // A position at or past the end returns null; for example, with a count of 3, position 3
        // yields null.
        if (position + 1 > getCount()) {
            return null;
        }
        return bookmarks.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the day's time in milliseconds, so every bookmark from the same day
        // falls under one header.
        return getItem(position).getDay().getTime();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Bookmark bookmark = getItem(position);
        HeaderViewHolder holder = HeaderViewHolder.obtain(inflater, convertView, parent);
        // Bookmarks from today get a header without a visible label.
        if (bookmark.isToday()) {
            holder.headerLabel.setVisibility(View.GONE);
        } else {
            holder.showLabel(context, bookmark.getDateString());
        }
        return holder.itemView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        OldBookmarkViewHolder holder;

        final Bookmark bookmark = getItem(position);
        // New rows get a holder stored as the view tag; recycled rows reuse theirs.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_old_bookmark, parent, false);
            holder = new OldBookmarkViewHolder(convertView, handler);
            convertView.setTag(holder);
        } else {
            holder = (OldBookmarkViewHolder) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);

        holder.setupPaddings();
        holder.showBookmark(context, bookmark);
        holder.updateColors();

        // add empty space and hide the separator after the last item in a day
        boolean lastItemEmptySpaceShown = false;
        // The row is last in its day when the next item belongs to a different day; the final row
        // of the whole list has no next item and is left unchanged.
        if (position + 1 < getCount() && getHeaderId(position) != getHeaderId(position+1)) {
            holder.lastItemEmptySpace.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.INVISIBLE);
            lastItemEmptySpaceShown = true;
        }

        TalkBackUtils.setViewAsButton(holder.delete, getContext().getString(R.string.bookmark_delete));

        // Final copies that the click listener can capture.
        final View finalConvertView = convertView;
        final boolean finalLastEmptySpaceShown = lastItemEmptySpaceShown;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, nothing is archived and the host shows its network error.
                if (NetworkingUtils.isConnected(context)) {
                    int lastEmptySpaceHeight = 0;
                    // The row collapses only down to the height of its day gap, so the spacing
                    // before the next header stays in place during the animation.
                    if (finalLastEmptySpaceShown) {
                        lastEmptySpaceHeight = holder.lastItemEmptySpace.getHeight();
                    }
                    ArchiveBookmarkService.archiveBookmark(context, bookmark);
                    deleteCell(finalConvertView, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The height is reset so that this view, when recycled, is not stuck
                            // at its collapsed size.
                            finalConvertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            finalConvertView.requestLayout();
                            // The adapter's list is replaced only by refresh, so it still counts
                            // the removed item here; a count of 1 means it was the last bookmark.
                            if (getCount() <= 1) {
                                handler.showNoData();
                            } else {
                                handler.showBookmarks();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }, lastEmptySpaceHeight);
                } else {
                    handler.showNetworkErrorView();
                }
            }
        });

        return convertView;
    }

    /**
     * Collapses the view from its measured height down to targetHeight. For example, with a height
     * of 300 and targetHeight = 40, at time 0.5 the height is 300 - 130 = 170.
     */
    private void deleteCell(final View view, Animation.AnimationListener listener, final int targetHeight) {
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame sets no height; the last computed height remains until
                // onAnimationEnd restores WRAP_CONTENT.
                if (interpolatedTime == 1) {
                    return;
                } else {
                    view.getLayoutParams().height = initialHeight - ((int) ((initialHeight - targetHeight) * interpolatedTime));
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the view's layout bounds change, not only how
                // it is drawn.
                return true;
            }
        };

        if (listener != null)
            anim.setAnimationListener(listener);

        // The collapse lasts 200 ms, and the host is notified once it ends.
        anim.setDuration(200);
        view.startAnimation(anim);
    }
}
