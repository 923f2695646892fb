// Stand-in for the ExpandableSelector view library (not served here): a row or column (vertical
// unless android:orientation says otherwise) of one button per item, of which only the first shows
// while collapsed; a click on the first one expands or collapses the selector.
package com.karumi.expandableselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSelector extends LinearLayout {

    private final List<ExpandableItem> items = new ArrayList<>();
    private boolean expanded;
    private OnExpandableItemClickListener itemClickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context) {
        this(context, null);
    }

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /** Replaces the items, and collapses. */
    public void showExpandableItems(List<ExpandableItem> expandableItems) {
        items.clear();
        items.addAll(expandableItems);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) addView(newItemView(items.get(i)));
        expanded = false;
        showItems();
    }

    public void updateExpandableItem(int index, ExpandableItem expandableItem) {
        items.set(index, expandableItem);
        removeViewAt(index);
        addView(newItemView(expandableItem), index);
        showItems();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) return;
        if (selectorListener != null) selectorListener.onExpand();
        expanded = true;
        showItems();
        if (selectorListener != null) selectorListener.onExpanded();
    }

    public void collapse() {
        if (!expanded) return;
        if (selectorListener != null) selectorListener.onCollapse();
        expanded = false;
        showItems();
        if (selectorListener != null) selectorListener.onCollapsed();
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }

    private View newItemView(ExpandableItem item) {
        View view;
        if (item.getResourceId() != 0) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(item.getResourceId());
            view = button;
        } else {
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            view = button;
        }
        view.setOnClickListener(this::onItemClick);
        return view;
    }

    private void onItemClick(View view) {
        int position = indexOfChild(view);
        boolean wasExpanded = expanded;
        if (itemClickListener != null) itemClickListener.onExpandableItemClickListener(position, view);
        // The first item opens and closes the selector, unless the listener has done so already.
        if (position == 0 && expanded == wasExpanded) {
            if (expanded) collapse(); else expand();
        }
    }

    private void showItems() {
        // This stub shows or hides the items after the first at once. The library animates them in
        // and out, which is why its listener has separate before and after calls.
        for (int i = 1; i < getChildCount(); i++) getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
    }
}
