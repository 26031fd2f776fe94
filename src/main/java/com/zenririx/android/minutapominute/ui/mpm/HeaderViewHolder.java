package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

/**
 * Holds the label and separator of a feed section header.
 */
public class HeaderViewHolder {

    public TextView headerLabel;
    public View headerSeparator;

    public HeaderViewHolder(View itemView) {
        headerLabel = (TextView) itemView.findViewById(R.id.header);
        headerSeparator = itemView.findViewById(R.id.header_separator);
    }

    /**
     * The label's margins are set to the main padding. The cast requires the label's parent to be
     * a LinearLayout.
     */
    public void updatePadding() {
        int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLabel.getLayoutParams();
        layoutParams.leftMargin = mainPadding;
        layoutParams.rightMargin = mainPadding;
        headerLabel.setLayoutParams(layoutParams);
    }

    /**
     * Sets header label
     *
     * @param headerText header text
     */
    public void showLabel(Context context, String headerText) {
        headerLabel.setVisibility(View.VISIBLE);
        // The color is chosen on every call, so a dark mode change shows up the next time the
        // header is bound.
        headerLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.black));

        // Make first letter capital
        StringBuilder sb = new StringBuilder(headerText);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        headerLabel.setText(sb.toString());

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(headerSeparator);
    }

}
