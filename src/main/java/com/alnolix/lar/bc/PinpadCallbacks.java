package com.alnolix.lar.bc;

/**
 * What the pinpad asks of the user interface.
 */
public interface PinpadCallbacks {

    int onShowMessage(int messageId, String parameter);

    /**
     * @return 0 to go on with the PIN entry; any other value is the error status that ends it
     */
    int onShowPinEntry(String message, long amount, int numDigits);

    void onAbort();

    void onShowMenu(int titleId, String titleParameter, String[] items, MenuResult result);

    /**
     * The answer to a menu.
     */
    interface MenuResult {
        void setResult(int status, int option);
    }
}
