/*
 * Connects NavigationDrawerFragment to the drawer layout it inflates. Each lookup writes a
 * fragment field, and each clickable row gets a listener that calls one fragment method. Rows that
 * are both a field and a click target are found once and then cast. Rows that are only click
 * targets get no fragment field. Every clicked view is also kept in a private field of this class,
 * so unbind can take the listeners off again after nulling the fragment's fields and undo exactly
 * what the constructor set up.
 */
package com.zenririx.android.minutapominute;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

/**
 * Binds the drawer's views and wires its row clicks. The fragment binds against the view it
 * inflates in onCreateView, so there is no decor-view constructor.
 */
public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are written. It is cleared in unbind, which uses its null value to
   * refuse a second call.
   */
  private NavigationDrawerFragment target;

  /**
   * Each of these private View fields holds one view that received a click listener, named after
   * its id. They exist so unbind can reach those views to remove the listeners, since several of
   * them have no fragment field at all.
   */
  private View viewNavigationAccountLogout;

  private View viewNavigationLoginButton;

  private View viewNavigationUserHolder;

  private View viewMenuDennikApp;

  private View viewMenuNightModeHolder;

  private View viewMenuPlaybackSpeedHolder;

  private View viewNavigationClose;

  private View viewMenuBookmarks;

  private View viewMenuTrending;

  private View viewMenuTips;

  private View viewMenuShareApp;

  private View viewMenuRateOnPlay;

  private View viewMenuDennik;

  private View viewMenuNotificationsWeb;

  private View viewMenuAboutApp;

  private View viewMenuFontSize;

  private View viewMenuNotificationsTopics;

  private View viewMenuImportantNotifications;

  /**
   * The only constructor. source must be the fragment's inflated root, and every id below must
   * exist under it, or construction throws part way with the earlier fields already set.
   */
  @UiThread
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    // Reused as scratch for each click view in turn. Its value is copied into the matching private
    // field before the next lookup overwrites it.
    View view;
    // findRequired* throws if the id is missing or the view has another type. A view that is both
    // a field and a click target is looked up once and kept for unbind.
    target.mBookmarksCount = Utils.findRequiredViewAsType(source, R.id.menu_bookmarks_count, "field 'mBookmarksCount'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    target.mSwitchAudioScroll = Utils.findRequiredViewAsType(source, R.id.menu_switchAudio, "field 'mSwitchAudioScroll'", SwitchCompat.class);
    target.mSwitchAudioScrollClickHolder = Utils.findRequiredViewAsType(source, R.id.menu_switchAudioClickHolder, "field 'mSwitchAudioScrollClickHolder'", LinearLayout.class);
    // mAudioHolder and the developer holders below are bound as plain views with no type check,
    // and this binding attaches no listener to them.
    target.mAudioHolder = Utils.findRequiredView(source, R.id.navigation_audio_part_holder, "field 'mAudioHolder'");
    target.mPlaybackSpeedValue = Utils.findRequiredViewAsType(source, R.id.menu_playbackSpeedValue, "field 'mPlaybackSpeedValue'", TextView.class);
    target.mNightModeValue = Utils.findRequiredViewAsType(source, R.id.menu_nightModeValue, "field 'mNightModeValue'", TextView.class);
    target.mDeveloperRefreshSetupHolder = Utils.findRequiredView(source, R.id.menu_developer_refresh_setup, "field 'mDeveloperRefreshSetupHolder'");
    target.mDeveloperTestArticleHolder = Utils.findRequiredView(source, R.id.menu_developer_test_article, "field 'mDeveloperTestArticleHolder'");
    target.mDeveloperTestLiveHolder = Utils.findRequiredView(source, R.id.menu_developer_test_live, "field 'mDeveloperTestLiveHolder'");
    target.mDeveloperHolder = Utils.findRequiredView(source, R.id.menu_developer_holder, "field 'mDeveloperHolder'");
    target.mTopSeparator = Utils.findRequiredView(source, R.id.separator, "field 'mTopSeparator'");
    target.mTitleAccount = Utils.findRequiredViewAsType(source, R.id.navigation_account_title, "field 'mTitleAccount'", TextView.class);
    // The description names both the field and the click method, so a missing id reports both in
    // the thrown error.
    view = Utils.findRequiredView(source, R.id.navigation_account_logout, "field 'mLogout' and method 'onSignoutClick'");
    // castView checks the already-found view against TextView. A layout that puts another widget
    // under this id fails here, at binding time, rather than later.
    target.mLogout = Utils.castView(view, R.id.navigation_account_logout, "field 'mLogout'", TextView.class);
    viewNavigationAccountLogout = view;
    // The listener captures the final target parameter, not this.target, so it would keep calling
    // the fragment even after unbind clears this.target. That is why unbind removes it from the
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // DebouncingOnClickListener calls doClick from its onClick only while its shared enabled
        // flag is set. A second tap on any bound view before the main thread runs the posted
        // re-enable is therefore dropped.
        target.onSignoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_login_button, "field 'mLoginButton' and method 'onLoginRegisterClick'");
    target.mLoginButton = Utils.castView(view, R.id.navigation_login_button, "field 'mLoginButton'", TextView.class);
    viewNavigationLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginRegisterClick();
      }
    });
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.navigation_user_name, "field 'mUserName'", TextView.class);
    target.mUserLabel = Utils.findRequiredViewAsType(source, R.id.navigation_user_subscription, "field 'mUserLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.navigation_user_holder, "field 'mUserHolder' and method 'onUserClick'");
    // Assigned without castView, so the field takes the plain View exactly as found.
    target.mUserHolder = view;
    viewNavigationUserHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserClick();
      }
    });
    target.mGoToAppLabel = Utils.findRequiredViewAsType(source, R.id.menu_go_to_app, "field 'mGoToAppLabel'", TextView.class);
    target.mGoToWebLabel = Utils.findRequiredViewAsType(source, R.id.menu_go_to_web, "field 'mGoToWebLabel'", TextView.class);
    target.mTimeZoneHolder = Utils.findRequiredViewAsType(source, R.id.menu_timeZoneHolder, "field 'mTimeZoneHolder'", LinearLayout.class);
    target.mTimeZoneClickHolder = Utils.findRequiredViewAsType(source, R.id.menu_timeZoneClickHolder, "field 'mTimeZoneClickHolder'", LinearLayout.class);
    // The switches and their holders are bound here with no listener. This binding only stores
    // them.
    target.mSwitchSport = Utils.findRequiredViewAsType(source, R.id.menu_switchSport, "field 'mSwitchSport'", SwitchCompat.class);
    target.mSwitchSportHolder = Utils.findRequiredViewAsType(source, R.id.menu_switchSportHolder, "field 'mSwitchSportHolder'", LinearLayout.class);
    target.mSwitchSlovakTimeZone = Utils.findRequiredViewAsType(source, R.id.menu_timeZoneSwitch, "field 'mSwitchSlovakTimeZone'", SwitchCompat.class);
    target.mSwitchOpenInZenriRix = Utils.findRequiredViewAsType(source, R.id.menu_switchOpenInZenriRix, "field 'mSwitchOpenInZenriRix'", SwitchCompat.class);
    target.mOpenInZenriRixHolder = Utils.findRequiredView(source, R.id.menu_switchOpenInZenriRixHolder, "field 'mOpenInZenriRixHolder'");
    // The field name and the id differ: mOpenRegularAppHolder takes the view under menu_dennikApp,
    // and that same view calls onDennikAppClick.
    view = Utils.findRequiredView(source, R.id.menu_dennikApp, "field 'mOpenRegularAppHolder' and method 'onDennikAppClick'");
    target.mOpenRegularAppHolder = view;
    viewMenuDennikApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDennikAppClick();
      }
    });
    target.mSwitchOpenInZenriRixClickHolder = Utils.findRequiredViewAsType(source, R.id.menu_switchOpenInZenriRixClickHolder, "field 'mSwitchOpenInZenriRixClickHolder'", LinearLayout.class);
    target.mSwitchOpenLinksExternally = Utils.findRequiredViewAsType(source, R.id.menu_switchLinksExternally, "field 'mSwitchOpenLinksExternally'", SwitchCompat.class);
    target.mSwitchOpenLinksExternallyHolder = Utils.findRequiredViewAsType(source, R.id.menu_switchOpenInExternalBrowserHolder, "field 'mSwitchOpenLinksExternallyHolder'", LinearLayout.class);
    target.mUserForwardIcon = Utils.findRequiredViewAsType(source, R.id.navigation_user_forward_icon, "field 'mUserForwardIcon'", ImageView.class);
    target.mMenuItemsHolder = Utils.findRequiredViewAsType(source, R.id.menu_items_holder, "field 'mMenuItemsHolder'", LinearLayout.class);
    target.colorHolder = Utils.findRequiredViewAsType(source, R.id.colorHolder, "field 'colorHolder'", LinearLayout.class);
    // A click-only row. The description names just the method, and the view is kept only in
    // viewMenuNightModeHolder, not in any fragment field.
    view = Utils.findRequiredView(source, R.id.menu_nightModeHolder, "method 'onNightModeClick'");
    viewMenuNightModeHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNightModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_playbackSpeedHolder, "method 'onPlaybackSpeedClick'");
    viewMenuPlaybackSpeedHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaybackSpeedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_close, "method 'onCloseClick'");
    viewNavigationClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // Same pattern for each remaining row: find it, keep it for unbind, and attach a debounced
    // listener that forwards to one fragment method.
    view = Utils.findRequiredView(source, R.id.menu_bookmarks, "method 'onBookmarksClick'");
    viewMenuBookmarks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookmarksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_trending, "method 'onTrendingClick'");
    viewMenuTrending = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrendingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_tips, "method 'onTipsClick'");
    viewMenuTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipsClick();
      }
    });
    // shareApp and aboutApp are called with no arguments, and the clicked view p0 is ignored, so a
    // fragment method cannot tell which view fired it.
    view = Utils.findRequiredView(source, R.id.menu_shareApp, "method 'shareApp'");
    viewMenuShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_rateOnPlay, "method 'onRateAppClick'");
    viewMenuRateOnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_dennik, "method 'onDennikClick'");
    viewMenuDennik = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDennikClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_notifications_web, "method 'onNotificationInfoWebClick'");
    viewMenuNotificationsWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationInfoWebClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_aboutApp, "method 'aboutApp'");
    viewMenuAboutApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_fontSize, "method 'onFontSizeClick'");
    viewMenuFontSize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFontSizeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_notifications_topics, "method 'onNotificationTopicsClick'");
    viewMenuNotificationsTopics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationTopicsClick();
      }
    });
    // Last row bound. unbind removes the listeners in the same order as they are attached here.
    view = Utils.findRequiredView(source, R.id.menu_important_notifications, "method 'onImportantNotificationClick'");
    viewMenuImportantNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImportantNotificationClick();
      }
    });
  }

  /**
   * Releases everything the constructor set. The fragment's fields go first, then the listeners
   * and this binding's own view references.
   */
  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only references are nulled. The views themselves stay in the inflated tree untouched.
    target.mBookmarksCount = null;
    target.mScrollView = null;
    target.mSwitchAudioScroll = null;
    target.mSwitchAudioScrollClickHolder = null;
    target.mAudioHolder = null;
    target.mPlaybackSpeedValue = null;
    target.mNightModeValue = null;
    target.mDeveloperRefreshSetupHolder = null;
    target.mDeveloperTestArticleHolder = null;
    target.mDeveloperTestLiveHolder = null;
    target.mDeveloperHolder = null;
    target.mTopSeparator = null;
    target.mTitleAccount = null;
    target.mLogout = null;
    target.mLoginButton = null;
    target.mUserName = null;
    target.mUserLabel = null;
    target.mUserHolder = null;
    target.mGoToAppLabel = null;
    target.mGoToWebLabel = null;
    target.mTimeZoneHolder = null;
    target.mTimeZoneClickHolder = null;
    target.mSwitchSport = null;
    target.mSwitchSportHolder = null;
    target.mSwitchSlovakTimeZone = null;
    target.mSwitchOpenInZenriRix = null;
    target.mOpenInZenriRixHolder = null;
    target.mOpenRegularAppHolder = null;
    target.mSwitchOpenInZenriRixClickHolder = null;
    target.mSwitchOpenLinksExternally = null;
    target.mSwitchOpenLinksExternallyHolder = null;
    target.mUserForwardIcon = null;
    target.mMenuItemsHolder = null;
    target.colorHolder = null;

    // The listeners hold the fragment, so they are removed with the views.
    viewNavigationAccountLogout.setOnClickListener(null);
    // Each clicked view is nulled right after its listener is removed. None of these fields can be
    // null here, because the constructor set every one of them and a repeat call has already
    // thrown above.
    viewNavigationAccountLogout = null;
    viewNavigationLoginButton.setOnClickListener(null);
    viewNavigationLoginButton = null;
    viewNavigationUserHolder.setOnClickListener(null);
    viewNavigationUserHolder = null;
    viewMenuDennikApp.setOnClickListener(null);
    viewMenuDennikApp = null;
    viewMenuNightModeHolder.setOnClickListener(null);
    viewMenuNightModeHolder = null;
    viewMenuPlaybackSpeedHolder.setOnClickListener(null);
    viewMenuPlaybackSpeedHolder = null;
    viewNavigationClose.setOnClickListener(null);
    viewNavigationClose = null;
    viewMenuBookmarks.setOnClickListener(null);
    viewMenuBookmarks = null;
    viewMenuTrending.setOnClickListener(null);
    viewMenuTrending = null;
    viewMenuTips.setOnClickListener(null);
    viewMenuTips = null;
    viewMenuShareApp.setOnClickListener(null);
    viewMenuShareApp = null;
    viewMenuRateOnPlay.setOnClickListener(null);
    viewMenuRateOnPlay = null;
    viewMenuDennik.setOnClickListener(null);
    viewMenuDennik = null;
    viewMenuNotificationsWeb.setOnClickListener(null);
    viewMenuNotificationsWeb = null;
    viewMenuAboutApp.setOnClickListener(null);
    viewMenuAboutApp = null;
    viewMenuFontSize.setOnClickListener(null);
    viewMenuFontSize = null;
    viewMenuNotificationsTopics.setOnClickListener(null);
    viewMenuNotificationsTopics = null;
    // After this, neither the fragment nor this binding refers to any bound view, and every view
    // that got a listener has had it removed.
    viewMenuImportantNotifications.setOnClickListener(null);
    viewMenuImportantNotifications = null;
  }
}
