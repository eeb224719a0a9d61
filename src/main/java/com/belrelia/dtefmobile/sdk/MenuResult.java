/*
 * Lets the code that showed a menu take the chosen item, a cancellation, or a step back.
 */
package com.belrelia.dtefmobile.sdk;

/**
 * Answer to UICallback.onShowMenu.
 */
public interface MenuResult {
    void success(MenuItem item);

    void canceled();

    void returnLastStep();
}
