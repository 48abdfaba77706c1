/*
 * Show, hide and release calls for a floating view, plus a query for whether it is showing.
 */
package com.lanvadex.core.floatview.view;

public interface FloatMenu {
    void showFloatView();

    void hideFloatView();

    void releaseFloatView();

    boolean isShowing();
}
