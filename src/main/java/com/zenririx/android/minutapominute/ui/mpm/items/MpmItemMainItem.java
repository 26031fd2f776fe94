/*
 * Binds a feed Post to the views of an MpmItemViewHolder and turns its HTML message into styled,
 * clickable text. showMpmMainData fills the message, the share and bookmark buttons, the
 * important-post colors and the TalkBack labels. enableHasMoreContentButton sets up the show-more
 * button from the post's embed on its own. The message goes through setupHtmlText, which sizes the
 * TextView from the stored font size, installs a fresh MpmTextMovementMethod and calls
 * setTextViewHTML to parse, trim and restyle the spans. Colors are chosen again on each bind from
 * the important flag and the dark-mode setting.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.bookmarks.AddBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.ui.BookmarksHandler;
import com.zenririx.android.minutapominute.ui.InternalWebViewActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmClicableSpan;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmLinkSpan;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmTextMovementMethod;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.HtmlTagHandler;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import io.realm.Realm;

/**
 * The outer class has no fields, so any state lives in the views, in BaseApplication and in the
 * MyBulletSpan instances it creates.
 */
public class MpmItemMainItem {

  /**
   * Binds one row. When showProgress is false, the icon comes from the stored bookmark state even
   * while a request for this post is still in the in-progress set.
   */
  public static void showMpmMainData(final MpmItemViewHolder viewHolder, final Context context, final Post item, boolean showProgress) {
    // setupHtmlText hides the message view when the HTML is null or empty.
    setupHtmlText(viewHolder.messageTextView, context, item, item.getMessageHtml());

    // The share actions are wired only for posts with a non-empty id string; a recycled row of
    // another post loses its listeners.
    if (!TextUtils.isEmpty(item.getIdString())) {
      viewHolder.shareIconClickHolder.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Sharing works only when the hosting context implements ShareHandler; otherwise the
              // tap does nothing.
              if (context instanceof ShareView.ShareHandler) {
                ((ShareView.ShareHandler) context).onShareClick(item);
              }
            }
          }
      );

      viewHolder.shareIconClickHolder.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              viewHolder.shareIconClickHolder.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
              if (context instanceof ShareView.ShareHandler) {
                ((ShareView.ShareHandler) context).onShareClick(item);
              }
              // Returning true consumes the long press, so the plain click listener does not also
              // fire.
              return true;
            }
          }
      );
    } else {
      viewHolder.shareIconClickHolder.setOnClickListener(null);
      viewHolder.shareIconClickHolder.setOnLongClickListener(null);
    }

    // The button is shown to logged-out users too; their tap goes to the login flow in the
    // listener below.
    viewHolder.bookmarkIconClickHolder.setVisibility(View.VISIBLE);

    final String postId = item.getId();
    BaseApplication.getInstance().getColoringUtils().tintFeedCircleIcon(viewHolder.bookmarkIconHolder);
    viewHolder.bookmarkProgress.setBarColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.icon_feed_dark : R.color.icon_feed));
    // The spinner replaces the icon only when the caller allows it and this post's id is among the
    // bookmarks being processed.
    if (showProgress && BaseApplication.getInstance().getAppData().getBookmarksInProgress().contains(postId)) {
      viewHolder.bookmarkIcon.setVisibility(View.GONE);
      viewHolder.bookmarkProgress.setVisibility(View.VISIBLE);
    } else {
      viewHolder.bookmarkIcon.setVisibility(View.VISIBLE);
      viewHolder.bookmarkProgress.setVisibility(View.GONE);

      Bookmark bookmark = null;
      // Logged-out users have no bookmark, so they always get the unbookmarked tint.
      if (BaseApplication.getInstance().isUserLoggedIn()) {
        bookmark = BaseApplication.getInstance()
            .getAppData()
            .getLoggedUser()
            .getBookmarkForMpmId(item.getRealm(), item.getId());
      }

      // A stored bookmark counts only if canBeShown; otherwise it is treated as absent, the same
      // as in the click handler.
      if (bookmark != null && bookmark.canBeShown()) {
        viewHolder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_feed);
        viewHolder.bookmarkIconHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.icon_circle_feed_bookmarked_selector_dark : R.drawable.icon_circle_feed_bookmarked_selector);
        // A bookmarked icon is tinted with the row's own background color, important or normal, so
        // it cuts out of the filled circle selector.
        viewHolder.bookmarkIcon.setColorFilter(item.isImportant() ? context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_important_dark : R.color.bckg_important) : context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_feed_dark : R.color.bckg_feed), PorterDuff.Mode.SRC_IN);
      } else {
        viewHolder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_feed);
        viewHolder.bookmarkIcon.setColorFilter(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.icon_feed_dark : R.color.icon_feed), PorterDuff.Mode.SRC_IN);
      }
    }

    // The listener is replaced on each bind and captures this post's id, so a recycled row acts on
    // its current post.
    viewHolder.bookmarkIconClickHolder.setOnClickListener(
        new OnSingleClickListener() {
          @Override
          public void onSingleClick(View view) {
            // The cast is unchecked: the context must implement BookmarksHandler, or the tap
            // throws ClassCastException.
            BookmarksHandler handlerContext = (BookmarksHandler) context;
            // Taps are ignored while a request for this post is in progress, so the same bookmark
            // is not added or archived twice.
            if (!BaseApplication.getInstance().getAppData().getBookmarksInProgress().contains(postId)) {
              if (BaseApplication.getInstance().isUserLoggedIn()) {
                if (NetworkingUtils.isConnected(context)) {
                  Bookmark userBookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(null, postId);
                  // The tap toggles: a visible bookmark is archived, anything else leads to an add
                  // request.
                  if (userBookmark != null && userBookmark.canBeShown()) {
                    ArchiveBookmarkService.archiveBookmark(context, userBookmark);
                  } else {
                    // A separate default Realm is opened only to look up the post's URL by id, and
                    // it is closed right after the add request is started.
                    Realm realm = Realm.getDefaultInstance();
                    Post post = Post.find(realm, postId);
                    AddBookmarkService.addBookmark(context, post.getUrlForItem(), postId);
                    realm.close();
                  }
                  // The list refresh runs only after a request was started, not after the network
                  // error or the login redirect.
                  handlerContext.refreshListForBookmarks(postId);
                } else {
                  handlerContext.showBookmarkNetworkError();
                }
              } else {
                handlerContext.openLoginForBookmark(postId);
              }
            }
          }
        }
    );
    String timeText = item.getTimeString();
    viewHolder.timeLabel.setText(timeText);
    // Important posts get the highlighted background, time color and unread dot; importantLineCZ
    // stays hidden in both branches.
    if (item.isImportant()) {
      viewHolder.importantLineCZ.setVisibility(View.INVISIBLE);
      viewHolder.importantLine.setVisibility(View.VISIBLE);
      viewHolder.mainHolder.setBackgroundColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_important_dark : R.color.bckg_important));
      viewHolder.timeLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_date_text_highlighted_dark : R.color.mpm_date_text_highlighted));
      viewHolder.unreadCircleIndicator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_unread_highlighted_dark : R.drawable.circle_unread_highlighted);
    } else {
      viewHolder.importantLine.setVisibility(View.INVISIBLE);
      viewHolder.importantLineCZ.setVisibility(View.INVISIBLE);
      viewHolder.mainHolder.setBackgroundColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_feed_dark : R.color.bckg_feed));
      viewHolder.timeLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_date_text_dark : R.color.mpm_date_text));
      viewHolder.unreadCircleIndicator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_unread_dark : R.drawable.circle_unread);
    }

    // TalkBack reads the post label on the time view and the time text in the share and bookmark
    // button descriptions.
    viewHolder.timeLabel.setContentDescription(item.getPostTalkbackLabel(context));
    String shareActionText = context.getString(R.string.accessibility_share_mpm, timeText);
    TalkBackUtils.setViewAsButton(viewHolder.shareIconClickHolder, shareActionText);

    String bookmarkActionLabel;
    String bookmarkActionText = context.getString(R.string.accessibility_save_mpm, timeText);
    // The announced action depends on login, because logged-out taps open login instead of saving.
    if (BaseApplication.getInstance().isUserLoggedIn()) {
      bookmarkActionLabel = context.getString(R.string.accessibility_to_save_mpm);
    } else {
      bookmarkActionLabel = context.getString(R.string.accessibility_to_open_login);
    }

    TalkBackUtils.setViewAsButtonWithCustomActionLabel(viewHolder.bookmarkIconClickHolder, bookmarkActionText, bookmarkActionLabel);
  }

  /**
   * The post must have an embed, since every branch here dereferences item.getEmbed() without a
   * check.
   */
  public static void enableHasMoreContentButton(final Context context, final Post item, MpmItemViewHolder holder) {
    holder.showMoreHolder.setVisibility(View.VISIBLE);
    holder.showMoreHolder.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Internal links open in the in-app web view; all others go through
            // DennikArticleOpenner with no extra argument.
            if (item.getEmbed().isDnInternalLink()) {
              InternalWebViewActivity.start(context, item.getEmbed().getLink());
            } else {
              DennikArticleOpenner.openSupportedScreenOrWeb(context, item.getEmbed().getLink(), null);
            }
          }
        }
    );
    holder.showMoreHolder.setOnLongClickListener(
        new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // If the context is not a ShareHandler, the method returns false so the long press is
            // not consumed.
            if (context instanceof ShareView.ShareHandler) {
              ShareView.ShareHandler handler = (ShareView.ShareHandler) context;
              // With no action text, the post's own URL is shared; with action text, the embed
              // link is shared, matching the label chosen below.
              if (TextUtils.isEmpty(item.getEmbed().getActionText())) {
                handler.onLongShareClick(item.getUrlForItem());
              } else {
                handler.onLongShareClick(item.getEmbed().getLink());
              }
              return true;
            }
            return false;
          }
        }
    );
    if (TextUtils.isEmpty(item.getEmbed().getActionText())) {
      holder.showMoreLabel.setText(R.string.show_whole_message);
    } else {
      holder.showMoreLabel.setText(item.getEmbed().getActionText());
    }

    // The TalkBack description reuses the label just set, whether it is the default string or the
    // embed's action text.
    TalkBackUtils.setViewAsButton(holder.showMoreHolder, holder.showMoreLabel.getText().toString());

    String hexColor = null;

    // Only the color for the active mode is used. In dark mode with only a light color, hexColor
    // stays null and no custom color is applied.
    if (BaseApplication.getInstance().isDarkModeActive() && !TextUtils.isEmpty(item.getEmbed().getBackgroundColorDark())) {
      hexColor = item.getEmbed().getBackgroundColorDark();
    } else if (!BaseApplication.getInstance().isDarkModeActive() && !TextUtils.isEmpty(item.getEmbed().getBackgroundColorLight())) {
      hexColor = item.getEmbed().getBackgroundColorLight();
    }

    // Defaults are set first on each bind, so a recycled row drops a custom color from its
    // previous post before a new one is applied.
    holder.showMoreBgHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.read_more_dark_selector : R.drawable.read_more_selector);
    holder.showMoreColorView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    if (item.isImportant()) {
      holder.showMoreLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.read_more_text_highlighted_dark : R.color.read_more_text_highlighted));
      holder.showMoreIcon.setColorFilter(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.read_more_text_highlighted_dark : R.color.read_more_text_highlighted), PorterDuff.Mode.SRC_IN);
    } else {
      holder.showMoreLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.read_more_text_dark : R.color.read_more_text));
      holder.showMoreIcon.setColorFilter(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.read_more_text_dark : R.color.read_more_text), PorterDuff.Mode.SRC_IN);
    }

    if (!TextUtils.isEmpty(hexColor)) {
      Integer colorValue = null;
      try {
        // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws on anything else;
        // the exception is swallowed and the default styling stays.
        colorValue = Color.parseColor(hexColor);
      } catch (Exception ex) {
      }

      if (colorValue != null) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(colorValue);
        gd.setCornerRadius(context.getResources().getDimension(R.dimen.show_more_button_corner_radius));
        // The custom color sits on its own rounded view behind the button, and the holder switches
        // to the selector meant to be drawn over a custom color.
        holder.showMoreColorView.setBackgroundDrawable(gd);
        holder.showMoreBgHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.read_more_dark_selector_for_custom_color : R.drawable.read_more_selector_for_custom_color);
      }
    }
  }

  /**
   * Sets size, color and movement method before the text, so the spans built in setTextViewHTML
   * are measured at the final font size.
   */
  public static void setupHtmlText(TextView textView, Context context, Post item, String text) {
    boolean isHighContrastTextEnabled = BaseApplication.isHighContrastTextEnabled(context);
    setFontSizeForMpmTextView(textView);
    textView.setTextColor(item.isImportant() ? context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_color_highlighted_dark : R.color.mpm_text_color_highlighted) : context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_color_dark : R.color.mpm_text_color));

    // The long-click handler of the previous movement method is removed before a new one replaces
    // it on this reused view.
    MovementMethod textMovementMethod = textView.getMovementMethod();
    if (textMovementMethod != null) {
      if (textMovementMethod instanceof MpmTextMovementMethod) {
        ((MpmTextMovementMethod) textMovementMethod).removeLongClickHandler();
      }
    }
    // The new movement method is told whether the view's text is selectable.
    textView.setMovementMethod(new MpmTextMovementMethod(textView.isTextSelectable()));

    setTextViewHTML(textView, text, item, context, isHighContrastTextEnabled, item.isImportant());
  }

  public static float getMpmFontSize() {
    return BaseApplication.getInstance().getSharedPrefsData().getFontSize();
  }

  /**
   * 1.2 times the stored size: a size of 16 gives 19.2.
   */
  public static float getMpmImportantFontSize() {
    return (float) (getMpmFontSize() * 1.2);
  }

  public static void setFontSizeForMpmTextView(TextView textView) {
    // Dip units leave out the system font scale, so the size comes only from the app's stored
    // setting.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getMpmFontSize());
    textView.setLineSpacing(getLineSpacing(textView), 1);
  }

  private static float getLineSpacing(TextView textView) {
    // The extra line spacing is the font size times 0.2631578947368421, converted to pixels: 16
    // dip gives about 4.21 dip, which is about 8.4 px at density 2.
    float lineSpacing = (float) (getMpmFontSize() * 0.2631578947368421);
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing, textView.getResources().getDisplayMetrics());
  }

  public static void setTextViewHTML(TextView text, String html, Post post, Context context, boolean keepHighContrastText, boolean isImportant) {
    // Null or empty HTML clears the view and removes it from the layout.
    if (TextUtils.isEmpty(html)) {
      text.setText(null);
      text.setVisibility(View.GONE);
    } else {
      text.setVisibility(View.VISIBLE);

      Spanned sp;
      // From API 24 on, list items are separated by a single line break; older versions use the
      // legacy parser. Both versions use HtmlTagHandler.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        sp = Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, null, new HtmlTagHandler());
      } else {
        sp = Html.fromHtml(html, null, new HtmlTagHandler());
      }
      SpannableStringBuilder strBuilder = new SpannableStringBuilder(sp);
      // The line-height span covers the whole parsed text and is added before trimming, so the
      // trim below removes only characters and keeps the spans.
      FontLineHeightFixSpan.setLineSizeSpan(text, strBuilder, sp.length());

      strBuilder = trimSpannable(strBuilder);

      // Each BulletSpan is swapped for a MyBulletSpan on the same range. With font size 20, the
      // bullet is 9 dip, or 18 px at density 2.
      BulletSpan[] bullets = strBuilder.getSpans(0, sp.length(), BulletSpan.class);
      for (BulletSpan span : bullets) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        strBuilder.removeSpan(span);
        int color = isImportant ? context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_bullet_highlighted_dark : R.color.mpm_bullet_highlighted) : context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_bullet_dark : R.color.mpm_bullet);
        float computedBulletSize = (float) (getMpmFontSize() * 0.45);
        int bulletSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, computedBulletSize, text.getResources().getDisplayMetrics());
        // This is the extra spacing from getLineSpacing, in pixels, so MyBulletSpan can leave it
        // out when it centers the square.
        int lineHeight = (int) getLineSpacing(text);
        strBuilder.setSpan(new MyBulletSpan(color, bulletSize, context.getResources().getDimensionPixelSize(R.dimen.bullet_span_top_margin), lineHeight), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      URLSpan[] urls = strBuilder.getSpans(0, sp.length(), URLSpan.class);
      for (URLSpan span : urls) {
        // Links with a URL become clickable; an empty URL span is removed and its text stays as
        // plain text.
        if (!TextUtils.isEmpty(span.getURL())) {
          makeLinkClickable(text, strBuilder, span, post, context, keepHighContrastText, isImportant);
        } else {
          strBuilder.removeSpan(span);
        }
      }

      text.setText(strBuilder);
    }
  }

  // Removes leading and trailing line breaks while keeping the spans intact.
  private static SpannableStringBuilder trimSpannable(SpannableStringBuilder spannable) {
    // Counts leading newlines first, then trailing ones on what remains. For "\n\nab\n" that gives
    // trimStart 2 and trimEnd 1, leaving "ab". A string of only newlines is counted entirely as
    // leading, so the result is empty.
    String trimmedString = spannable.toString();

    int trimStart = 0;
    int trimEnd = 0;

    while (trimmedString.length() > 0 && trimmedString.startsWith("\n")) {
      trimmedString = trimmedString.substring(1);
      trimStart += 1;
    }

    while (trimmedString.length() > 0 && trimmedString.endsWith("\n")) {
      trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
      trimEnd += 1;
    }

    // The first delete runs before the second call's arguments are evaluated, so
    // spannable.length() there is already the shortened length.
    return spannable.delete(0, trimStart).delete(spannable.length() - trimEnd, spannable.length());
  }

  /**
   * Replaces one URLSpan with the app's own clickable, underline and bold spans, using the
   * original range and flags so the styling covers the same characters.
   */
  protected static void makeLinkClickable(TextView text, SpannableStringBuilder strBuilder, URLSpan span, Post mpm, Context context, boolean keepHighContrastText, boolean isImportant) {
    int start = strBuilder.getSpanStart(span);
    int end = strBuilder.getSpanEnd(span);
    int flags = strBuilder.getSpanFlags(span);

    int backgroundColor;
    int textColor;

    if (isImportant) {
      backgroundColor = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_bg_color_highlighted_dark : R.color.mpm_text_link_bg_color_highlighted);
      textColor = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_underline_color_highlighted_dark : R.color.mpm_text_link_underline_color_highlighted);
    } else {
      backgroundColor = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_bg_color_dark : R.color.mpm_text_link_bg_color);
      textColor = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_underline_color_dark : R.color.mpm_text_link_underline_color);
    }

    // The clickable span gets the view, the post and the range, together with both link colors.
    MpmClicableSpan clickable = new MpmClicableSpan(text, span.getURL(), mpm, context, keepHighContrastText, start, end, flags, backgroundColor, textColor);
    strBuilder.setSpan(clickable, start, end, flags);

    MpmLinkSpan underline = new MpmLinkSpan(textColor, 0, text, start, end);
    strBuilder.setSpan(underline, start, end, flags);

    strBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
    // The URLSpan is removed last, after its range and URL have been read, so the default link
    // handling does not also react to the text.
    strBuilder.removeSpan(span);
  }

  /**
   * A bullet span that draws a filled square of a set size and indents the text by a margin
   * derived from that size.
   */
  public static class MyBulletSpan extends BulletSpan {
    int bulletSize;
    int lineSpacing;
    int color;
    int topMargin;

    public MyBulletSpan() {
      super();
    }

    public MyBulletSpan(int gapWidth) {
      super(gapWidth);
    }

    public MyBulletSpan(int gapWidth, int color) {
      super(gapWidth, color);
    }

    int textMargin;

    /**
     * The gap passed to BulletSpan is 0, because the indent comes from textMargin. A bullet size
     * of 18 px gives textMargin 57 (57.6 cut down).
     */
    public MyBulletSpan(int col, int size, int margin, int lineHeight) {
      super(0, col);
      textMargin = (int) (size * 3.2);
      bulletSize = size;
      lineSpacing = lineHeight;
      color = col;
      topMargin = margin;
    }

    /**
     * Every line of the item gets the same margin, so wrapped lines line up under the first line's
     * text.
     */
    @Override
    public int getLeadingMargin(boolean first) {
      return textMargin;
    }

    // Draws a square bullet, only on the first line of the span.
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
      top = top + topMargin;

      // The bullet is drawn only where this span starts, which is on the first line of the item,
      // even though the margin is applied to every line.
      if (((Spanned) text).getSpanStart(this) == start) {
        // The Paint is shared with the text drawing, so its style and color are saved here and
        // restored after the square is drawn.
        Paint.Style style = p.getStyle();
        int oldcolor = p.getColor();

        p.setColor(color);
        p.setStyle(Paint.Style.FILL);

        // With top 100, topMargin 4, bottom 150 and lineSpacing 10, the square is centered at y
        // (104+140)/2 = 122. With x 0 and textMargin 57, the center x is 28.5, and a half size of
        // 9 spans 19.5 to 37.5.
        int bottomMinusLineBreak = bottom - lineSpacing;
        int halfSize = bulletSize / 2;
        float centerY = (top + bottomMinusLineBreak) / 2.0F;
        float centerX = x + textMargin / 2.0F;
        c.drawRect(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize, p);

        p.setColor(oldcolor);
        p.setStyle(style);
      }
    }
  }
}
