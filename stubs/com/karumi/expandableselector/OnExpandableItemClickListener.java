// Stand-in for the ExpandableSelector view library's click listener (not served here).
package com.karumi.expandableselector;

import android.view.View;

public interface OnExpandableItemClickListener {

    void onExpandableItemClickListener(int index, View view);
}
