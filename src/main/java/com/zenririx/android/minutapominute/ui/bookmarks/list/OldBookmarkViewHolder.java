/*
 * Holds the views of one old-bookmark row and fills them for each bookmark. The constructor finds
 * the views by id once. showBookmark resets the recycled row's gap and separator, sets the title
 * and link text, and sets tap, share and long-press listeners that open the link or pass it to the
 * handler. setupPaddings and updateColors restyle the row from app-wide padding and coloring,
 * whatever bookmark it shows.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * One row of the old bookmarks list: the bookmarked page, which opens on a tap, with its share
 * and delete icons. OldBookmarksAdapter wires the delete icon and the day's last-row gap.
 */
public class OldBookmarkViewHolder {

    public View holder;
    public View clickHolder;
    public TextView title;
    public TextView url;
    public ImageView share;
    public ImageView delete;
    public View separator;
    public View lastItemEmptySpace;

    /**
     * Receives the bookmark's link on share taps and share long presses.
     */
    private final OldBookmarksAdapter.BookmarkInterface handler;

    /**
     * Each view is looked up once here, so a recycled row reuses these fields instead of searching
     * again; an id absent from the layout leaves its field null.
     */
    public OldBookmarkViewHolder(View itemView, OldBookmarksAdapter.BookmarkInterface handler) {
        this.handler = handler;
        holder = itemView.findViewById(R.id.old_bookmark_holder);
        clickHolder = itemView.findViewById(R.id.old_bookmark_click_holder);
        title = itemView.findViewById(R.id.old_bookmark_title);
        url = itemView.findViewById(R.id.old_bookmark_url);
        share = itemView.findViewById(R.id.old_bookmark_share);
        delete = itemView.findViewById(R.id.old_bookmark_delete);
        separator = itemView.findViewById(R.id.separator);
        lastItemEmptySpace = itemView.findViewById(R.id.lastItemEmptySpace);
    }

    /**
     * Only the left and right padding follow the app-wide main padding; top and bottom keep the
     * layout's values, so calling this again gives the same result.
     */
    public void setupPaddings() {
        int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        holder.setPadding(mainPadding, holder.getPaddingTop(), mainPadding, holder.getPaddingBottom());
    }

    public void showBookmark(final Context context, final Bookmark bookmark) {
        // A recycled row may still carry the previous day's last-row gap; the adapter sets it
        // again after this.
        lastItemEmptySpace.setVisibility(View.GONE);
        separator.setVisibility(View.VISIBLE);

        final String bookmarkUrl = bookmark.getUrl();
        // The title, when the server knows one, above the link; the link alone otherwise.
        if (TextUtils.isEmpty(bookmark.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            FontLineHeightFixSpan.setText(title, bookmark.getTitle());
        }
        FontLineHeightFixSpan.setText(url, bookmarkUrl);

        // Listeners are replaced on every bind so a recycled row acts on its current bookmark's
        // link, not the one it showed before.
        clickHolder.setOnClickListener(v -> DennikArticleOpenner.openSupportedScreenOrWeb(context, bookmarkUrl, null));
        share.setOnClickListener(v -> handler.onShareClick(bookmarkUrl));
        // Returning true consumes the long press, so the plain share click does not also fire.
        share.setOnLongClickListener(v -> {
            share.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            handler.onLongShareClick(bookmarkUrl);
            return true;
        });

        // TalkBack announces the row by its title, or by the link when the title is empty.
        TalkBackUtils.setViewAsLink(clickHolder, TextUtils.isEmpty(bookmark.getTitle()) ? bookmarkUrl : bookmark.getTitle());
        TalkBackUtils.setViewAsButton(share, context.getString(R.string._share));
    }

    /**
     * Colors come only from the shared coloring utilities, so this needs no bookmark and runs
     * separately from showBookmark.
     */
    public void updateColors() {
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(title);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(url);
        BaseApplication.getInstance().getColoringUtils().tintGrayIcon(share);
        BaseApplication.getInstance().getColoringUtils().tintGrayIcon(delete);
        BaseApplication.getInstance().getColoringUtils().ripple(clickHolder);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(holder);
    }
}
