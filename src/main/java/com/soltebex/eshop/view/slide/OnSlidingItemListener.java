/*
 * Callbacks for a SlideItemLayout at the start and the end of opening and of closing.
 */
package com.soltebex.eshop.view.slide;

public interface OnSlidingItemListener {
    void onStartOpen(SlideItemLayout layout);
    void onOpen(SlideItemLayout layout);
    void onStartClose(SlideItemLayout layout);
    void onClose(SlideItemLayout layout);
}
