// Stand-in for the ExpandableSelector view library's item (not served here): an image (drawable
// resource) or, without one, a title.
package com.karumi.expandableselector;

public class ExpandableItem {

    private int resourceId;
    private String title;

    public ExpandableItem() {
    }

    public ExpandableItem(String title) {
        this.title = title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getTitle() {
        return title;
    }
}
