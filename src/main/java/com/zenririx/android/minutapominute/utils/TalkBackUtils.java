/*
 * Static helpers that shape how Android accessibility services such as TalkBack read the app's
 * views. Most helpers install an AccessibilityDelegateCompat whose
 * onInitializeAccessibilityNodeInfo rewrites the node each time it is built. The rewrite sets a
 * spoken description, a class name that picks the announced role and a labelled click action. When
 * a list position is given, it also adds collection item info from the shared
 * getCollectionItemInfo. A view holds one delegate, so calling two of these helpers on the same
 * view keeps only the last one's behaviour. The remaining helpers check whether accessibility is
 * on, hide sibling views, move focus or pick a count label.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.zenririx.android.minutapominute.R;

public class TalkBackUtils {
    /**
     * A missing system service is treated the same as accessibility being off, so callers get
     * false instead of a null pointer.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        return manager != null && manager.isEnabled();
    }

    public static void interruptTalkback(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // AccessibilityManager.interrupt throws IllegalStateException when accessibility is not
        // enabled, so callers should check isAccessibilityEnabled first.
        manager.interrupt();
    }

    /**
     * The underline is shown only while accessibility is on.
     */
    public static void addUnderlineToTextIfNeeded(TextView textView) {
        if (isAccessibilityEnabled(textView.getContext())) {
            // OR-ing and AND-NOT-ing the single flag keeps every other paint flag and makes
            // repeated calls idempotent.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public static void setScreenTitle(View screen, String label) {
        // The pane title lets services announce the label when this view appears or changes as a
        // pane.
        ViewCompat.setAccessibilityPaneTitle(screen, label);
    }

    public static void disableViewFromTalkBack(View view) {
        // NO hides only this view itself; its children stay reachable, unlike NO_HIDE_DESCENDANTS
        // in blockAccessibilityBelow.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static void setViewAsButton(View view, String description) {
        setViewAsButton(view, description, null);
    }
    public static void setViewAsButton(View view, String description, Integer listItemPosition) {
        // The description goes on the view itself, while the delegate adds only the role and list
        // position.
        view.setContentDescription(description);
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (listItemPosition != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(listItemPosition, false));
                }

                // The class name is set after super so it overrides the view's own class, making
                // services announce the node as a button.
                info.setClassName(Button.class.getName());
            }
        });
    }
    public static void setViewAsButtonWithCustomActionLabel(View view, String description, String actionLabel) {
        setViewAsButtonWithCustomActionLabel(view, description, actionLabel, null);
    }
    /**
     * Here the description is put on the node, not the view, so view.getContentDescription stays
     * unchanged.
     */
    public static void setViewAsButtonWithCustomActionLabel(View view, String description, String actionLabel, Integer listItemPosition) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(description);
                // Reusing the ACTION_CLICK id with a label replaces the generic click hint, so a
                // service reads the label as what a double tap does.
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, actionLabel));
                if (listItemPosition != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(listItemPosition, false));
                }

                info.setClassName(Button.class.getName());
            }
        });
    }
    public static void setViewAsLink(View view, String description) {
        setViewAsLink(view, description, null);
    }
    public static void setViewAsLink(View view, final String description, final Integer listItemPosition) {
        // A period separates the description from the link word so both are read as separate
        // phrases.
        view.setContentDescription(description + "." + view.getContext().getString(R.string.accessibility_link));
        // Without a position no delegate is installed, so any delegate already on the view stays
        // in place.
        if (listItemPosition != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setCollectionItemInfo(getCollectionItemInfo(listItemPosition, false));
                }
            });
        }
    }

    /**
     * The toggle supplies the checked state while view carries the node, so the two may be
     * different views, such as a row and the switch inside it.
     */
    public static void setViewAsSwitch(final SwitchCompat toggle, View view, final String descriptionLabel, final Integer listItemPosition) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (listItemPosition != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(listItemPosition, false));
                }
                // The state is read each time the node is built, so the action label follows the
                // current checked state without reinstalling the delegate.
                String label = toggle.isChecked() ? toggle.getContext().getString(R.string.accessibility_to_turn_off) : toggle.getContext().getString(R.string.accessibility_to_turn_on);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, label));
                info.setContentDescription(descriptionLabel);
                info.setClassName(Switch.class.getName());
                info.setChecked(toggle.isChecked());
            }
        });
    }
    /**
     * The delegate is reinstalled first so the node reflects the new state before the change is
     * announced.
     */
    public static void onSwitchCheckChange(SwitchCompat toggle, View toggleRoot, String descriptionLabel, Integer listItemPosition) {
        setViewAsSwitch(toggle, toggleRoot, descriptionLabel, listItemPosition);
        // Sending an event while accessibility is off throws on the main thread.
        if (!isAccessibilityEnabled(toggle.getContext())) return;

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SELECTED);
        event.setClassName(Switch.class.getName());
        // The event's source is the root, matching the view that carries the switch node.
        event.setSource(toggleRoot);
        event.setContentDescription(toggle.isChecked() ? toggle.getContext().getString(R.string.accessibility_turned_on) : toggle.getContext().getString(R.string.accessibility_turned_off));
        // toggleRoot must already be attached to a parent, since getParent is dereferenced here.
        toggleRoot.getParent().requestSendAccessibilityEvent(toggleRoot, event);
    }

    public static void setViewAsMenuCategoryPicker(final View view, final boolean isSelected, final String descriptionLabel, final Integer listItemPosition) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (listItemPosition != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(listItemPosition, false));
                }
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, view.getContext().getString(R.string.accessibility_to_mpm_category)));
                info.setContentDescription(descriptionLabel);
                // The RadioButton role together with setSelected makes the picker read as one
                // selectable option of a group.
                info.setClassName(RadioButton.class.getName());
                info.setSelected(isSelected);
            }
        });
    }

    public static void setViewAsPicker(final View view, final String descriptionLabel, final String currentValue, final Integer listItemPosition) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (listItemPosition != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(listItemPosition, false));
                }
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, view.getContext().getString(R.string.accessibility_for_change)));
                // The description, picker phrase and current value are joined by periods. The
                // class name is not overridden, so the view keeps its own role.
                info.setContentDescription(descriptionLabel + "." + view.getContext().getString(R.string.accessibility_picker_with_value) + "." + currentValue);
            }
        });
    }

    public static void setHolderAsList(View view, final int size, final boolean isHorizontal) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // CollectionInfoCompat.obtain takes rows, then columns. For size 5, a horizontal
                // list becomes 1 row by 5 columns and a vertical one 5 rows by 1 column. Items
                // must use the same isHorizontal in getCollectionItemInfo so their positions fall
                // inside this grid.
                info.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(isHorizontal ? 1 : size, isHorizontal ? size : 1, false));
            }
        });
    }

    public static void setHolderItemAsListItem(View view, final int adapterPosition, final boolean isHorizontal) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // For example, adapterPosition 3 in a horizontal list is placed at row 0, column
                // 3.
                info.setCollectionItemInfo(getCollectionItemInfo(adapterPosition, isHorizontal));

                info.setClassName(Button.class.getName());
            }
        });
    }

    // Horizontal lists place the item in a column of row 0, vertical lists in a row of column 0
    private static AccessibilityNodeInfoCompat.CollectionItemInfoCompat getCollectionItemInfo(int adapterPosition, boolean isHorizontal) {
        // Each item spans one row and one column and is never a heading. Every helper other than
        // setHolderItemAsListItem passes false, so its items are laid out as rows. For example,
        // position 2 becomes row 2, column 0.
        return AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                isHorizontal ? 0 : adapterPosition,
                1,
                isHorizontal ? adapterPosition : 0,
                1,
                false);
    }

    /**
     * Blocking hides every sibling of view, with all their descendants, so focus cannot leave
     * view's layer. Unblocking sets siblings to AUTO, not to the values they had before. Nothing
     * changes while accessibility is off, so an unblock made then leaves an earlier block in
     * place.
     */
    public static void blockAccessibilityBelow(View view, boolean block) {
        if (isAccessibilityEnabled(view.getContext())) {
            // The parent is cast, so it must be a ViewGroup or null.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                for (int index = 0; index < parent.getChildCount(); index ++) {
                    View child = parent.getChildAt(index);
                    // Only the siblings are changed, which leaves view itself reachable.
                    if (child != view) {
                        child.setImportantForAccessibility(block ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                }
            }
        }
    }

    public static void requestViewFocus(View view) {
        view.requestFocus();
        // The focused event prompts accessibility services to move to and announce the view after
        // the input focus request.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    public static String getContainsXItemsLabel(Context context, int count) {
        // Counts below 2, including 0 and negatives, use the single form; 2 to 4 use the few
        // form; 5 and up use the many form.
        if (count < 2) {
            // The count is passed as a format argument, so each string is expected to take one
            // numeric placeholder.
            return context.getString(R.string.accessibility_contains_single, count);
        } else if (count < 5) {
            return context.getString(R.string.accessibility_contains_few, count);
        } else {
            return context.getString(R.string.accessibility_contains_many, count);
        }
    }
}
