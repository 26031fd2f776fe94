package com.zenririx.android.minutapominute.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Lists in the posts' HTML. From API 24 Html itself turns each li into a BulletSpan, which the
 * timeline then redraws as its own bullet, but it knows no ordered lists: the items of an ol get
 * their numbers here instead of bullets. Before API 24 Html ignores ul, ol and li alike, so all
 * three are handled here.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static class ListState {
        final boolean ordered;
        final int start;
        int itemCount;
        int itemStart;
        /**
         * [start, end) of the lists nested in this one (seen before API 24 only): their items are not
     * this list's items.
         */
        final List<int[]> nestedRanges = new ArrayList<>();

        ListState(boolean ordered, int start) {
            this.ordered = ordered;
            this.start = start;
        }
    }

    private final Deque<ListState> mLists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase(Locale.ROOT);
        if (name.equals("ul") || name.equals("ol")) {
            if (opening) {
                ensureLineStart(output);
                mLists.push(new ListState(name.equals("ol"), output.length()));
            } else if (!mLists.isEmpty()) {
                ListState list = mLists.pop();
                if (list.ordered) {
                    numberBulletedItems(output, list);
                }
                ensureLineStart(output);
                if (!mLists.isEmpty()) {
                    mLists.peek().nestedRanges.add(new int[]{list.start, output.length()});
                }
            }
        } else if (name.equals("li")) {
            // Reached only before API 24; later versions handle li themselves.
            ListState list = mLists.peek();
            if (opening) {
                ensureLineStart(output);
                if (list != null) {
                    list.itemCount++;
                    list.itemStart = output.length();
                    if (list.ordered) {
                        output.append(String.valueOf(list.itemCount)).append(". ");
                    }
                }
            } else {
                if (list != null && !list.ordered && output.length() > list.itemStart) {
                    output.setSpan(new BulletSpan(), list.itemStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ensureLineStart(output);
            }
        }
    }

    /**
     * Swaps the bullets Html put on the items of an ordered list for "1. ", "2. " ... in front of
     * each item. Bullets of lists nested in it stay as they are.
     */
    private static void numberBulletedItems(final Editable output, ListState list) {
        BulletSpan[] bullets = output.getSpans(list.start, output.length(), BulletSpan.class);
        List<BulletSpan> items = new ArrayList<>();
        for (BulletSpan bullet : bullets) {
            if (!isInNestedList(output.getSpanStart(bullet), list) && !isInsideOtherBullet(output, bullet, bullets)) {
                items.add(bullet);
            }
        }
        Collections.sort(items, new Comparator<BulletSpan>() {
            @Override
            public int compare(BulletSpan a, BulletSpan b) {
                return output.getSpanStart(a) - output.getSpanStart(b);
            }
        });
        // Inserting from the last item back keeps the earlier start offsets valid.
        for (int i = items.size() - 1; i >= 0; i--) {
            int start = output.getSpanStart(items.get(i));
            output.removeSpan(items.get(i));
            output.insert(start, (i + 1) + ". ");
        }
    }

    /**
     * From API 24 a nested ul never reaches this handler, but its items lie inside the bullet of
     * the item that holds them.
     */
    private static boolean isInsideOtherBullet(Editable output, BulletSpan bullet, BulletSpan[] bullets) {
        int start = output.getSpanStart(bullet);
        int end = output.getSpanEnd(bullet);
        for (BulletSpan other : bullets) {
            if (other != bullet && output.getSpanStart(other) <= start && output.getSpanEnd(other) >= end
                    && (output.getSpanStart(other) < start || output.getSpanEnd(other) > end)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInNestedList(int offset, ListState list) {
        for (int[] range : list.nestedRanges) {
            if (offset >= range[0] && offset < range[1]) {
                return true;
            }
        }
        return false;
    }

    private static void ensureLineStart(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
