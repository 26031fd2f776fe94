/*
 * Settings screen listing the notification categories from setup data, each row with a switch that
 * adds or removes that category in the stored notification settings. onCreate binds the views,
 * sets up the toolbar and calls showColors. showColors rebuilds the category rows and then tints
 * the screen, and changeNightModeColors calls it again so rows are recreated with the current
 * colours. showCategories is static and works on any context and holder passed in, so it does not
 * depend on this activity's fields.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import io.realm.Realm;

import java.util.List;

public class ImportantNotificationsActivity extends BaseActivity {

    /**
     * Receives the reduced horizontal padding in updatePadding.
     */
    @BindView(R.id.paddingHolder) LinearLayout mPaddingHolder;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.scrollView) ObservableScrollView mScrollView;

    @BindView(R.id.color_holder) View mColorHolder;
    @BindView(R.id.header) TextView mSectionTitle;

    /**
     * Container that showCategories clears and refills with one row per known category.
     */
    @BindView(R.id.important_notif_categories_holder) LinearLayout mImportantCategoriesHolder;

    /**
     * Launches the screen with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ImportantNotificationsActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_notifications);
        // Binding has to run before any of the annotated view fields below are used.
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar, R.string.important_notifications_title);
        // Replaces the navigation click handler so that the toolbar's back arrow behaves like the
        // system back action.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed(); }
        });

        showColors();
        updatePadding();

        ViewCompat.setAccessibilityHeading(mSectionTitle, true);
        handleToolbarElevation(mScrollView, null);
    }

    /**
     * Row tints are applied only when rows are built, so a night-mode change rebuilds them through
     * showColors.
     */
    @Override protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override public String getScreenName() { return "OTHER"; }

    @Override public boolean isSecondaryScreen() { return true; }

    /**
     * The holder is cleared first, so repeated calls do not stack rows. Ids with no stored
     * category are skipped. The list size given to TalkBack is the number of rows shown.
     */
    public static void showCategories(Context context, LinearLayout importantCategoriesHolder) {
        importantCategoriesHolder.removeAllViews();
        Realm realm = Realm.getDefaultInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> categories = BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories();
        for (int i = 0; i < categories.size(); i++) {
            String categoryId = categories.get(i);
            // Each stored id is looked up as a category type, and a null result means the row is
            // skipped.
            AuthorTagCategory categoryObject = AuthorTagCategory.find(realm, categoryId, AuthorTagCategory.TYPE_CATEGORY);
            if (categoryObject != null) {
                View categoryRow = inflater.inflate(R.layout.listitem_item_with_switch, importantCategoriesHolder, false);
                TextView categoryName = categoryRow.findViewById(R.id.item_label);
                SwitchCompat switchCompat = categoryRow.findViewById(R.id.item_switch);
                View separator = categoryRow.findViewById(R.id.item_separator);
                View clickHolder = categoryRow.findViewById(R.id.click_holder);
                String contentDescriptionLabel = context.getString(R.string.accessibility_notifications_for, categoryObject.getName());
                // Read before addView, so it is the row's index among the rows shown. If the first
                // id has no stored category, the second id's row gets position 0.
                int position = importantCategoriesHolder.getChildCount();

                // The initial state is set before the listener is attached, so filling the row
                // does not write settings or open the permission dialog.
                switchCompat.setChecked(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isCategoryEnabled(categoryId));
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        TalkBackUtils.onSwitchCheckChange(switchCompat, clickHolder, contentDescriptionLabel, position);
                        // Turning a category on also asks for notification permission, while
                        // turning it off only removes the category.
                        if (isChecked) {
                            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addCategory(categoryId);
                            BaseApplication.getInstance().showNotificationPermissionDialog(context);
                        } else {
                            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeCategory(categoryId);
                        }
                    }
                });

                categoryName.setText(categoryObject.getName());
                importantCategoriesHolder.addView(categoryRow);

                BaseApplication.getInstance().getColoringUtils().tintSwitch(switchCompat);
                BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);
                BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(categoryName);

                TalkBackUtils.setViewAsSwitch(switchCompat, clickHolder, contentDescriptionLabel, position);
                // Tapping the row toggles the switch, which fires the change listener above, so
                // both paths update settings and TalkBack the same way.
                clickHolder.setOnClickListener((view) -> { switchCompat.setChecked(!switchCompat.isChecked()); });
            }
        }
        TalkBackUtils.setHolderAsList(importantCategoriesHolder, importantCategoriesHolder.getChildCount(), false);
        // Category names are read inside the loop, before the Realm is closed here.
        realm.close();
    }

    /**
     * Rebuilds the category rows as well as tinting the toolbar, background, header and separator.
     */
    private void showColors() {
        showCategories(this, mImportantCategoriesHolder);

        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mSectionTitle);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(findViewById(R.id.separator_1));
    }

    /**
     * Padding is applied to the left and right sides only, with zero at the top and bottom.
     */
    private void updatePadding() {
        int paddingSize = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mPaddingHolder.setPadding(paddingSize, 0, paddingSize, 0);
    }
}
