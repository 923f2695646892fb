package com.lansatra.android;

/**
 * Possible States for scrolling.
 *
 * {@link #UP} indicates it is scrolling up.
 * {@link #DOWN} indicates it is scrolling down.
 * {@link #STOP} indicates it is not scrolling.
 *
 */
public enum ScrollState {
    /**
     * Declared order sets ordinal(): STOP is 0, UP 1, DOWN 2.
     */
    STOP,
    UP,
    DOWN
}
