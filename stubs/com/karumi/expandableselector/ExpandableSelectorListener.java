// Stand-in for the ExpandableSelector view library's listener (not served here): onExpand and
// onCollapse come before the items are shown or hidden, onExpanded and onCollapsed after.
package com.karumi.expandableselector;

public interface ExpandableSelectorListener {

    void onExpand();

    void onExpanded();

    void onCollapse();

    void onCollapsed();
}
