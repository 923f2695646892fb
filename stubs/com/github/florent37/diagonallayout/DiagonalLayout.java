// Stand-in for the DiagonalLayout view library (not served here): a plain FrameLayout, without the
// diagonal cut; the app calls only View methods on it.
package com.github.florent37.diagonallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DiagonalLayout extends FrameLayout {

    public DiagonalLayout(Context context) {
        super(context);
    }

    public DiagonalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
