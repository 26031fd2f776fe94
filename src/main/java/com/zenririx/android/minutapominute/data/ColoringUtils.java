/*
 * Turns the app-wide dark-mode flag into matching light or dark colors, drawables and styles, and
 * applies them to activities, windows, toolbars, icons, text and other views. Every method reads
 * the flag when it is called, so after a mode switch a view keeps its old colors until it is
 * tinted again. The stored Context is used only to look up resources; the toolbar methods take a
 * second Context just for text appearances. As with Activity.setTheme in general, setTheme must
 * run before the activity inflates its content.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.MpmPhotoActivity;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;

public class ColoringUtils {

    /**
     * Used only through getResources(), so any Context whose resources hold these color ids will
     * do.
     */
    private Context context;

    public ColoringUtils(Context context) {
        this.context = context;
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Asked afresh on each call instead of cached, so one instance stays correct across dark-mode
     * switches.
     */
    private boolean isDarkModeActive() {
        return BaseApplication.getInstance().isDarkModeActive();
    }

    public int getSettingsTextColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.settings_text_dark : R.color.settings_text);
    }

    public int getLoginTextColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.login_text_dark : R.color.login_text);
    }

    public int getScreenBackgroundColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.bckg_feed_dark : R.color.bckg_feed);
    }

    /**
     * The red-toolbar flag and dark mode together pick one of four styles; for example dark mode
     * with a red toolbar gives AppThemeDarkRedToolbar.
     */
    public void setTheme(AppCompatActivity activity, boolean useRedToolbar) {
        if (useRedToolbar) {
            activity.setTheme(isDarkModeActive() ? R.style.AppThemeDarkRedToolbar : R.style.AppThemeRedToolbar);
        } else {
            activity.setTheme(isDarkModeActive() ? R.style.AppThemeDark : R.style.AppTheme);
        }
    }


    /**
     * Sets correct color to status bar
     *
     * @param activity       Provided activity
     * @param withFeedColors true if colors should be feed_bckg, otherwise its red_color
     */
    public static void setupStatusBarAndNavigationBarColors(AppCompatActivity activity, boolean withFeedColors) {
        // Static, so it takes colors from the activity's own resources. After the bars are
        // colored, the window background is set to the feed color for each mode, except for
        // PhotoActivity and MpmPhotoActivity, which keep their own.
        Window window = activity.getWindow();

        if (withFeedColors) {
            // This flag must be set on the window, or the status and navigation bar colors set
            // below have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar color dark mode
            if (BaseApplication.getInstance().isDarkModeActive()) {
                //remove LIGHT_STATUS_BAR flag from draw contents
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                // In the feed case the status bar takes the screen background color, so it blends
                // with the feed.
                window.setStatusBarColor(activity.getResources().getColor(R.color.bckg_feed_dark));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.navigation_bar_color_dark));
                //light mode
            } else {
                //set LIGHT_STATUS_BAR and LIGHT_NAVIGATION_BAR flags
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                // This assigns the whole system UI value rather than OR-ing into it, so any other
                // flags set earlier on the decor view are cleared.
                window.setStatusBarColor(activity.getResources().getColor(R.color.bckg_feed));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.navigation_bar_color));
            }
        } else {
            // The branch is the same as the feed case except for the status bar color, which is
            // set to red below in both modes.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar color dark mode
            if (BaseApplication.getInstance().isDarkModeActive()) {
                //remove LIGHT_STATUS_BAR flag from draw contents
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.navigation_bar_color_dark));
            } else {
                //set only LIGHT_NAVIGATION_BAR flag
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(activity.getResources().getColor(R.color.navigation_bar_color));
            }
            // Set after the mode branch, so the status bar is red whether dark mode is on or not.
            window.setStatusBarColor(activity.getResources().getColor(R.color.red));
        }
        //set window background
        if (!(activity instanceof PhotoActivity || activity instanceof MpmPhotoActivity)) {
            //white bckg
            window.setBackgroundDrawableResource(!BaseApplication.getInstance().isDarkModeActive() ?
                    R.color.bckg_feed : R.color.bckg_feed_dark);
        }
    }

    /**
     * Swaps the background drawable, then sets hint and text colors, so both the field frame and
     * its text follow the mode.
     */
    public void tintEditText(EditText editText) {
        editText.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.edittext_dark : R.drawable.edittext);
        // The hint color comes from the application's shared ColoringUtils instance rather than
        // from this one.
        editText.setHintTextColor(BaseApplication.getInstance().getColoringUtils().getSettingsTextColor());
        tintSettingsText(editText);
    }

    public void tintProgressView(ProgressWheel progressView) {
        progressView.setBarColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.screen_loading_progress_dark : R.color.screen_loading_progress));
    }

    public void tintToast(View toast) {
        // The toast layout must contain all three ids; none of the lookups is null-checked.
        ImageView imageView = toast.findViewById(R.id.toast_icon);
        TextView textView = toast.findViewById(R.id.toast_label);
        View colorView = toast.findViewById(R.id.toast_color_holder);
        colorView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.toast_view_bckg_dark : R.drawable.toast_view_bckg);
        imageView.setColorFilter(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.toast_text_dark : R.color.toast_text), PorterDuff.Mode.SRC_IN);
        // The condition is written the other way round from the line above, but both give
        // toast_text in light mode and toast_text_dark in dark mode, so icon and label match.
        textView.setTextColor(getResources().getColor(!BaseApplication.getInstance().isDarkModeActive() ? R.color.toast_text : R.color.toast_text_dark));
    }

    /**
     * Each child is optional: a no-data layout lacking the title, the sublabel or the icon is
     * simply left partly untinted.
     */
    public void tintNoDataView(View noDataView) {
        TextView noData = noDataView.findViewById(R.id.noData);
        TextView noDataDesc = noDataView.findViewById(R.id.noDataSublabel);
        ImageView imageView = noDataView.findViewById(R.id.noDataIcon);
        if (noData != null)
            BaseApplication.getInstance().getColoringUtils().tintSettingsText(noData);
        if (noDataDesc != null)
            BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(noDataDesc);
        if (imageView != null) {
            BaseApplication.getInstance().getColoringUtils().tintRedIcon(imageView);
            imageView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_no_data_border_dark : R.drawable.circle_no_data_border);
        }
    }

    /**
     * Reads the private mCircleView field by reflection. The field is looked up on
     * SwipeRefreshLayout itself, as the screens pass subclasses of it. On a caught failure the
     * stack trace is printed, and the color scheme is not set either, since it sits inside the
     * same try.
     */
    public void tintSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            field.setAccessible(true);
            ImageView imageView = (ImageView) field.get(swipeRefresh);
            imageView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_swipe_refresh_dark : R.drawable.circle_white);
            // Arrow colors contrast with the circle background set on the line before: white on
            // the dark circle, black on the white one.
            swipeRefresh.setColorSchemeColors(BaseApplication.getInstance().isDarkModeActive() ? Color.WHITE : Color.BLACK);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void tintSwitch(SwitchCompat switchCompat) {
        // The two state rows and the color arrays below pair up by index: index 0 is unchecked and
        // index 1 is checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int redColor = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red);
        // Checked thumb color: white in dark mode, red in light mode.
        int whiteColorOrRedColor = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.red);

        // The light-mode arrays come first; in light mode the checked track is a fixed literal, so
        // redColor is used only in the dark arrays.
        int[] thumbColors = new int[]{
                Color.parseColor("#f1f1f1"),
                whiteColorOrRedColor
        };

        int[] trackColors = new int[]{
                Color.parseColor("#c6c5c5"),
                Color.parseColor("#e4b3b9")
        };

        // In dark mode both arrays are replaced whole, so each keeps its two entries aligned with
        // the states.
        if (BaseApplication.getInstance().isDarkModeActive()) {
            thumbColors = new int[]{
                    Color.parseColor("#bdbdbd"),
                    whiteColorOrRedColor
            };

            trackColors = new int[]{
                    Color.parseColor("#595959"),
                    redColor
            };
        }

        // SWITCH THUMB
        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        // The tint lists are applied through the compat wrapper so tinting also works on platform
        // versions whose drawables lack native tint support.
        thumbDrawable = DrawableCompat.wrap(thumbDrawable);
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, thumbColors));

        // SWITCH TRACK
        Drawable trackDrawable = switchCompat.getTrackDrawable();
        trackDrawable = DrawableCompat.wrap(trackDrawable);
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));
    }

    public void tintRadioButton(AppCompatRadioButton radioButton) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        // A disabled button is black in both modes; only the enabled color follows dark mode.
        int[] colors = new int[]{
                Color.BLACK,
                getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red),
        };
        radioButton.setButtonTintList(new ColorStateList(states, colors));
    }

    public void ripple(View view) {
        view.setBackgroundResource(isDarkModeActive() ? R.drawable.ripple_dark : R.drawable.ripple);
    }

    /**
     * The toolbar must already have a navigation icon, since the icon is tinted without a null
     * check. Colors here do not depend on dark mode, and the shadow view is hidden instead of
     * tinted.
     */
    public void tintToolbar(Context context, Toolbar toolbar, View shadow) {
        //toolbar color filter
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        toolbar.setTitleTextAppearance(context, R.style.ToolbarTitle);
        toolbar.setSubtitleTextAppearance(context, R.style.ToolbarSubtitle);
        if (shadow != null) {
            shadow.setVisibility(View.GONE);
        }
    }

    /**
     * Tints toolbar as secondary toolbar in dark or light mode
     */
    public void tintToolbarSecondary(Context context, Toolbar toolbar, View shadow) {
        // The secondary toolbar matches the feed background, so its icon and title use the title
        // colors instead of white.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.title_dark : R.color.title), PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundColor(getResources().getColor(isDarkModeActive() ? R.color.bckg_feed_dark : R.color.bckg_feed));
        toolbar.setTitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarTitleSecondaryDark : R.style.ToolbarTitleSecondary);
        toolbar.setSubtitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarSubtitleDark : R.style.ToolbarSubtitle);
        // Unlike tintToolbar, the shadow stays visible and is colored as a feed separator.
        if (shadow != null) {
            tintSeparatorFeed(shadow);
        }
    }

    /**
     * The layout must contain an R.id.icon view. The enabled flag can only disable: passing true
     * leaves the layout's current enabled state unchanged.
     */
    public void tintRedCircleIconOnWhiteBg(LinearLayout buttonLayout, boolean enabled) {
        buttonLayout.setBackgroundResource(isDarkModeActive() ? R.drawable.icon_circle_border_selector_dark : R.drawable.icon_circle_border_selector);
        ImageView imageView = buttonLayout.findViewById(R.id.icon);
        imageView.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.button_no_bckg_icon_dark : R.color.button_no_bckg_icon), PorterDuff.Mode.SRC_IN);
        if (!enabled) {
            buttonLayout.setEnabled(false);
        }
    }

    /**
     * Unlike the two OnWhiteBg variants, this one tolerates a layout without an icon and never
     * changes the enabled state.
     */
    public void tintFeedCircleIcon(LinearLayout buttonLayout) {
        buttonLayout.setBackgroundResource(isDarkModeActive() ? R.drawable.icon_circle_border_feed_selector_dark : R.drawable.icon_circle_border_feed_selector);
        ImageView imageView = buttonLayout.findViewById(R.id.icon);
        if (imageView != null) {
            imageView.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.icon_feed_dark : R.color.icon_feed), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same background and enabled rule as tintRedCircleIconOnWhiteBg; only the icon color differs,
     * using the feed icon colors.
     */
    public void tintCircleIconOnWhiteBg(LinearLayout buttonLayout, boolean enabled) {
        buttonLayout.setBackgroundResource(isDarkModeActive() ? R.drawable.icon_circle_border_selector_dark : R.drawable.icon_circle_border_selector);
        ImageView imageView = buttonLayout.findViewById(R.id.icon);
        imageView.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.icon_feed_dark : R.color.icon_feed), PorterDuff.Mode.SRC_IN);
        if (!enabled) {
            buttonLayout.setEnabled(false);
        }
    }


    public void tintSettingsIcon(ImageView icon) {
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.settings_icon_dark : R.color.settings_icon), PorterDuff.Mode.SRC_IN);
    }

    public void tintGrayIcon(ImageView icon) {
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.icon_feed_dark : R.color.icon_feed), PorterDuff.Mode.SRC_IN);
    }

    public void tintRedIcon(ImageView icon) {
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.red_dark : R.color.red), PorterDuff.Mode.SRC_IN);
    }

    public void tintRedWhiteIcon(ImageView icon) {
        // Red in light mode but the settings icon color in dark mode.
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.settings_icon_dark : R.color.red), PorterDuff.Mode.SRC_IN);
    }

    public void tintBlackIcon(ImageView icon) {
        // Black in light mode, white in dark mode, so the icon keeps contrast with the background.
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.white : R.color.black), PorterDuff.Mode.SRC_IN);
    }

    public void tintDetailIcon(ImageView icon) {
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.detail_icon_dark : R.color.detail_icon), PorterDuff.Mode.SRC_IN);
    }

    public void tintDetailIconActive(ImageView icon) {
        icon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.detail_icon_active_dark : R.color.detail_icon_active), PorterDuff.Mode.SRC_IN);
    }

    public void tintAlwaysWhiteIcon(ImageView icon) {
        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    public void tintRedButton(View button) {
        // The same selector drawable is used in both modes.
        button.setBackgroundResource(R.drawable.button_red_selector);
    }

    /**
     * The panel of the bottom no-connection banner.
     */
    public void tintNoConnectionBackground(View noConnectionHolder) {
        noConnectionHolder.setBackgroundResource(isDarkModeActive() ? R.drawable.no_connection_background_dark : R.drawable.no_connection_background);
    }

    /**
     * The round retry button of the no-connection banner, pressed state included. Its icon is
     * tinted red, so the circle is the light bordered one.
     */
    public void tintNoConnectionSelector(View retryButton) {
        // Shares its drawable with the circle icon buttons, so the retry button looks the same as
        // those buttons in each mode.
        retryButton.setBackgroundResource(isDarkModeActive() ? R.drawable.icon_circle_border_selector_dark : R.drawable.icon_circle_border_selector);
    }

    public void tintSeparatorFeed(View separator) {
        // Uses color resources as backgrounds, so the view is filled with a flat color.
        separator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_dark : R.color.separator);
    }

    public void tintScreenBackground(View screenBackground) {
        screenBackground.setBackgroundResource(isDarkModeActive() ? R.color.bckg_feed_dark : R.color.bckg_feed);
    }

    public void tintTopicLabel(TextView textView) {
        textView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.topic_text_dark : R.color.topic_text));
    }

    public void tintLoginText(TextView textView) {
        textView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.login_text_dark : R.color.login_text));
    }

    public void tintSettingsText(TextView textView) {
        textView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.settings_text_dark : R.color.settings_text));
    }

    public void tintSettingsSublabel(TextView textView) {
        textView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.settings_sublabel_dark : R.color.settings_sublabel));
    }

    /**
     * Despite the name, the red shade still changes with the mode: red in light mode, red_dark in
     * dark mode.
     */
    public void tintTextRedAlways(TextView textView) {
        textView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red));
    }

    public void tintTextRedWhite(TextView textView) {
        textView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_text_dark : R.color.red_text));
    }

    public void tintTextAlwaysWhite(TextView textView) {
        // Uses the platform white resource, so this color does not change with the app's color
        // resources.
        textView.setTextColor(getResources().getColor(android.R.color.white));
    }
}
