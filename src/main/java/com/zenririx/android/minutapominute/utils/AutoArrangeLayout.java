package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririx.android.minutapominute.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places children side by side and wraps to a new row when the next one no longer fits the width.
 * setGravityRight() makes children flow from the right edge leftwards. The measured height is the
 * bottom of the last row.
 */
public class AutoArrangeLayout extends LinearLayout {
    public final static int DEFAULT_HORIZONTAL_SPACING = 5;
    public final static int DEFAULT_VERTICAL_SPACING = 5;

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private boolean isGravityRight;

    /**
     * Cached per child index across measure passes. reset() drops the list so the next measure
     * rebuilds it.
     */
    private List<ViewPlacement> placements;


    public static class ViewPlacement {
        int row = 0;

        int marginLeft;
        int marginRight;
        int marginTop;
        int marginBottom;
        int bodyWidth;
        int bodyHeight;
        int bodyLeft;
        int bodyTop;

        public int getTotalWidth() {
            return marginLeft + bodyWidth + marginRight;
        }

        public int getTotalHeight() {
            return marginTop + bodyHeight + marginBottom;
        }

        public int getHorizontalMargin() {
            return marginLeft + marginRight;
        }

        public int getVerticalMargin() {
            return marginTop + marginBottom;
        }
    }

    public AutoArrangeLayout(Context context) {
        super(context);
        horizontalSpacing = DEFAULT_HORIZONTAL_SPACING;
        verticalSpacing = DEFAULT_VERTICAL_SPACING;
    }

    /**
     * If called before first onMeasure() takes no effect
     */
    public void reset() {
        placements = null;
    }

    public void setGravityRight() {
        isGravityRight = true;
    }

    public AutoArrangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Spacing attributes are read as pixels. The defaults of 5 are raw pixels, not dp.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoArrangeLayout);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.AutoArrangeLayout_horizontalSpacing, DEFAULT_HORIZONTAL_SPACING);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.AutoArrangeLayout_verticalSpacing, DEFAULT_VERTICAL_SPACING);
        a.recycle();
    }

    /**
     * MATCH_PARENT gets exactly the bounds, WRAP_CONTENT gets at most the bounds (unbounded if the
     * parent is unbounded), and a fixed size gets exactly that size.
     */
    private int createChildMeasureSpec(int value, int bounds, int parentMode) {
        switch (value) {
            case LayoutParams.MATCH_PARENT:
                return MeasureSpec.makeMeasureSpec(bounds, MeasureSpec.EXACTLY);
            case LayoutParams.WRAP_CONTENT:
                return MeasureSpec.makeMeasureSpec(bounds, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            default:
                return MeasureSpec.makeMeasureSpec(value, MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // pocitam len tak, aby sa mi to zmestilo do priestoru v /šírku/
        // nezamyslam sa nad tym, ze co je jeho heightMeasureSpec.
        // ide mi o to, aby sa to widgety mi zmestili vedla seba, a ak sa nie, tak o riadok nizsie

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        Rect availableSpace = new Rect(getPaddingLeft(), getPaddingTop(), width-getPaddingRight(), height-getPaddingBottom());

        // With no width nothing is measured, and placements are left as they were; children added
        // since are not positioned until a measure places them.
        if (width <= 0) {
            setMeasuredDimension(width, height);
            return;
        }

        int childrenCount = getChildCount();
        int totalMeasuredWidth = 0;


        // init placements
        if (placements==null) {
            placements = new ArrayList<>(childrenCount);
        }

        for (int i=0; i < childrenCount; ++i) {
            View child = getChildAt(i);
            LayoutParams childLp = (LayoutParams) child.getLayoutParams();

            ViewPlacement placement;
            // The list only grows. Existing entries are reused, so a GONE child keeps the values
            // from an earlier pass.
            if (placements.size() <= i) {
                placement = new ViewPlacement();
                placements.add(placement);
            } else {
                placement = placements.get(i);
            }

            if (child.getVisibility() != GONE) {
                placement.marginLeft = childLp.leftMargin;
                placement.marginRight = childLp.rightMargin;
                placement.marginTop = childLp.topMargin;
                placement.marginBottom = childLp.bottomMargin;

                int childAssumedWidth = Math.max(availableSpace.width() - placement.getHorizontalMargin(), 0);
                int childAssumedHeight = Math.max(availableSpace.height() - placement.getVerticalMargin(), 0);

                child.measure(createChildMeasureSpec(childLp.width, childAssumedWidth, widthMode),
                        createChildMeasureSpec(childLp.height, childAssumedHeight, heightMode));

                placement.bodyWidth = child.getMeasuredWidth();
                placement.bodyHeight = child.getMeasuredHeight();

                // GONE children add nothing here but still count in childrenCount below. For
                // example, widths 100 and 100 plus one GONE child give 200 / 3 = 66.
                totalMeasuredWidth += placement.getTotalWidth();
            }
        }

        // Leaves early when every child is GONE or has zero width, so the divisions below are not
        // reached.
        if (totalMeasuredWidth <= 0) {
            setMeasuredDimension(width, height);
            return;
        }

        // At least 1, as it divides below: 2 px over 3 children would give 0.
        int averageChildrenWidth = Math.max(totalMeasuredWidth / childrenCount, 1);

        // For example, 300 px of space and an average of 90 give 3.
        int maxColumns = availableSpace.width()/averageChildrenWidth;

        // When even one average-width child is wider than the space, the layout takes the full
        // given size and does no placement.
        if (maxColumns == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        int columnWidth = 0;
        int columnCount = maxColumns;

        while (true) {
            int assumedTotalSpacing = (columnCount>1)? (columnCount-1) * horizontalSpacing : 0;
            int availablePlusSpacing = availableSpace.width()-assumedTotalSpacing;

            columnWidth = availablePlusSpacing/columnCount;

            if (columnWidth >= averageChildrenWidth) {
                // zmestili by sa aj view v priemernej sirke
                break;
            }

            --columnCount;
            if (columnCount > 1) {
                continue;
            }

            break;
        }

        // This is the top of the current row. It moves down below the row's tallest child each
        // time a child wraps.
        int lastHeight = availableSpace.top;
        int maxTotalHeightForCurrentRow = 0;
        // The last child placed; GONE children are skipped.
        ViewPlacement previousPlacement = null;

        for (int i=0; i<childrenCount; ++i) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {

                ViewPlacement placement = placements.get(i);

                // The second measure lets each child wrap its content within the width found in
                // the first pass, with unbounded height.
                child.measure(MeasureSpec.makeMeasureSpec(placement.bodyWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                if (isGravityRight) {
                    if (previousPlacement != null) {
                        // bodyLeft is computed from the first-pass width, because bodyWidth is
                        // replaced with the new measurement only below.
                        placement.bodyLeft = previousPlacement.bodyLeft - placement.bodyWidth - horizontalSpacing;
                    } else {
                        placement.bodyLeft = width - placement.bodyWidth;
                    }

                    placement.bodyTop = lastHeight + placement.marginTop;
                    placement.bodyWidth = child.getMeasuredWidth();
                    placement.bodyHeight = child.getMeasuredHeight();

                    // A negative left edge means the child does not fit the row. It moves to a new
                    // row below the tallest child of this one and restarts at the right edge.
                    if (placement.bodyLeft < 0) {
                        // nezmesti sa do riadku, presun na dalsi
                        lastHeight += maxTotalHeightForCurrentRow + verticalSpacing;
                        maxTotalHeightForCurrentRow = 0;
                        placement.bodyTop = lastHeight + placement.marginTop;
                        ++placement.row;
                        placement.bodyLeft = width - placement.bodyWidth;
                    }
                    maxTotalHeightForCurrentRow = Math.max(maxTotalHeightForCurrentRow, placement.getTotalHeight());
                } else {
                    if (previousPlacement != null) {
                        // The child starts after the previous child's right edge, plus its own
                        // left margin and the horizontal spacing.
                        placement.bodyLeft = previousPlacement.bodyLeft + previousPlacement.bodyWidth + placement.marginLeft + horizontalSpacing;
                    } else {
                        placement.bodyLeft = placement.marginLeft;
                    }

                    placement.bodyTop = lastHeight + placement.marginTop;
                    placement.bodyWidth = child.getMeasuredWidth();
                    placement.bodyHeight = child.getMeasuredHeight();

                    // Running past the width moves the child to the next row at left 0, without
                    // its left margin.
                    if (placement.bodyLeft + placement.bodyWidth > width) {
                        // nezmesti sa do riadku, presun na dalsi
                        lastHeight += maxTotalHeightForCurrentRow + verticalSpacing;
                        maxTotalHeightForCurrentRow = 0;
                        placement.bodyTop = lastHeight + placement.marginTop;
                        ++placement.row;
                        placement.bodyLeft = 0;
                    }
                    maxTotalHeightForCurrentRow = Math.max(maxTotalHeightForCurrentRow, placement.getTotalHeight());
                }
                previousPlacement = placement;
            }
        }

        // The height is the bottom of the last row. The width is always the size that was passed
        // in.
        setMeasuredDimension(width, lastHeight + maxTotalHeightForCurrentRow);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childrenCount = getChildCount();

        // Until a measure has built placements, children are not positioned.
        if (placements != null) {
            for (int i = 0; i < childrenCount; ++i) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE && i < placements.size()) {
                    ViewPlacement placement = placements.get(i);

                    // Coordinates are relative to this layout, and l, t, r, b are not used.
                    child.layout(placement.bodyLeft,
                            placement.bodyTop,
                            placement.bodyLeft + placement.bodyWidth,
                            placement.bodyTop + placement.bodyHeight);
                }
            }
        }
    }
}
