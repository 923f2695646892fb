package com.lansatra.android;

/**
 * Callback methods to notify any scroll or touch events
 * which occurred on the Scrollable view.
 * <p/>
 * In any callback method, implementations should not call
 * {@link android.view.View#requestLayout()},
 * {@link android.view.View#measure(int, int)}
 * or {@link android.view.View#layout(int, int, int, int)}
 * to prevent the UI from hanging.
 *
 */
public interface ObservableScrollViewCallbacks {
    /**
     * Called when the Scrollable view was scrolled.
     *
     * @param scrollY       Scroll Y position, measured in pixel.
     * @param firstScroll   {@code true} when it is called for the first time after {@code ACTION_DOWN}.
     * @param dragging      {@code true} when the user is dragging Scrollable, or {@code false} when inertia is working for scroll.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called when the user touched Scrollable.
     */
    void onDownMotionEvent();

    /**
     * Called when the user released touch.
     *
     * @param scrollState Indicates whether the Scrollable is scrolling or not.
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
