/*
 * Callback with the new and previous scroll offsets of an ExtendedScrollView.
 */
package ifs.ra.views;

public interface ScrollViewListener {

    void onScrollChanged(ExtendedScrollView scrollView,
                         int x, int y, int oldX, int oldY);
}
