package com.lansatra.android;

import android.view.ViewGroup;

/**
 * Interface to unify Scrollable views so that they run in the project.
 *
 *
 */
public interface Scrollable {
    /**
     * Sets a {@link ObservableScrollViewCallbacks} instance.
     *
     * Some times you may need to be able to get Scrollable view current state,
     * (e.g. current scrollY). But such information will be given through {@link ObservableScrollViewCallbacks},
     * so your instance has to be forwarded onto other Activities or Fragments, or has to be stored in the
     * single instance such as Application class.
     *
     * But if you give it to the Scrollable directly, you can get any information
     * from the {@link Scrollable} (e.g. via {@link #getCurrentScrollY()}).
     *
     * Setting a {@link ObservableScrollViewCallbacks} instance by this method is optional,
     * so if it is not set the Scrollable works as usual.
     *
     * @param listener {@link ObservableScrollViewCallbacks} instance.
     */
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Returns current Y position.
     * Scrollable has its own way to handle scroll state, and the way depends on
     * each implementation class.
     *
     * @return Scrollable Y position.
     */
    int getCurrentScrollY();

    /**
     * Scroll vertically to a certain Y position.
     * Scrollable has its own way to handle scroll state, and the way depends on
     * each implementation class.
     *
     * @param scrollY Target Y position.
     */
    void scrollVerticallyTo(int scrollY);

    /**
     * When the Scrollable view inside of a fragment receives touch events,
     * the view should intercept them.
     *
     * A {@link ViewGroup} which has Scrollable view needs to be set through this method.
     *
     * Setting a {@link ViewGroup} instance by this method is optional,
     * so if it is not set the Scrollable works as usual.
     *
     * @param viewGroup {@link ViewGroup} which has Scrollable view.
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
