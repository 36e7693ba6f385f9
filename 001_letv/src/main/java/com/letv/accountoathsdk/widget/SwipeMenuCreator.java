package com.letv.accountoathsdk.widget;

/**
 * A simple callback used to bind swipemenu item data.
 *
 * @see SwipeMenu
 */
public interface SwipeMenuCreator {

    /**
     * Called to fill the given menu with its items.
     */
    void create(SwipeMenu menu);

}
