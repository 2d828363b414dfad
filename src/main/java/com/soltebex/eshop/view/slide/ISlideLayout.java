/*
 * Contract for an item that opens, closes and reports its current SlidingType.
 */
package com.soltebex.eshop.view.slide;

public interface ISlideLayout {

    void open();
    void close();
    SlideItemLayout.SlidingType getCurrentSate();
}
