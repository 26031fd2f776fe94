/*
 * Holds the label and separator of a header row and prepares that row for reuse. obtain either
 * inflates a new header and stores its holder as the view's tag, or reads the holder back from a
 * recycled view. Either way it then resets visibility, alpha, background tint and side margins.
 * showLabel sets the capitalised text and the separator tint afterwards.
 */
package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

public class HeaderViewHolder {

    public final View itemView;
    public TextView headerLabel;
    public View headerSeparator;

    public HeaderViewHolder(View itemView) {
        this.itemView = itemView;
        headerLabel = (TextView) itemView.findViewById(R.id.header);
        headerSeparator = itemView.findViewById(R.id.header_separator);
    }

    /**
     * The holder of a sticky day header to bind: convertView's, or a new header row. Visibility
     * and alpha are reset because a recycled header may still carry the pinned alpha of 0.88.
     */
    public static HeaderViewHolder obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mpm_item_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            // The recycled branch reads the holder back from this tag, so a convertView passed in
            // must be one this method inflated earlier.
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);
        convertView.setAlpha(1);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(convertView);
        // Margins are reapplied on every obtain, not just at inflation, so recycled headers pick
        // up the current main padding.
        holder.updatePadding();
        return holder;
    }

    public void updatePadding() {
        int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        // The cast requires the label's parent in listitem_mpm_item_header to be a LinearLayout.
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
        // The color is chosen on each call from dark mode, white when it is active and black
        // otherwise, so a recycled header never keeps the old mode's color.
        headerLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.black));

        // Make first letter capital
        StringBuilder sb = new StringBuilder(headerText);
        // headerText must be non-null and non-empty, since the StringBuilder constructor fails on
        // null and charAt(0) throws on empty text. Only the first character changes, so "monday 3"
        // becomes "Monday 3".
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        headerLabel.setText(sb.toString());

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(headerSeparator);
    }

}
