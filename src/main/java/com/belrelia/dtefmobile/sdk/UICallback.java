/*
 * Implemented by the host app to show prompts, menus, messages, QR codes and confirmations and to
 * track cancellation. The methods with default bodies are optional; their defaults do nothing or
 * return an empty string, false, true or null.
 */
package com.belrelia.dtefmobile.sdk;

import com.belrelia.dtefmobile.CRetorno;

import java.util.List;

public interface UICallback {

    void onInput(InputModel input, Result result);

    void onShowAlert(String message);

    void onShowMessage(String message);

    void onShowError(String message);

    void onBeep();

    void onClean();

    default void setCurrentTransactionInfo(int transactionSitef, String operation) {
    }

    default String onDataEntry(int type) {
        return "";
    }

    default void onShowConsumer(String message) {
    }
    
    void onShowMenu(String title, List<MenuItem> menuItemList, int currentItemId, MenuResult menuResult);
    
    int setCanceled(boolean isCanceled);

    int getCanceledStatus();
    
    void requestConfirmation(String title, Result result);
    
    default void onShowQRCode(String title, String information, List<Tag> tagList) {}

    default boolean initRenvaFenService() { return false; }

    default boolean isMessageErrorView() {
        return true;
    }

    default CRetorno onMaskInputIdentified(int valueId, boolean isSecret, String title, String mask, String defaultData, boolean isDisplayMask) {
        return null;
    }

    /**
     * Unlike onMaskInputIdentified, this method has no default body, so every implementation must
     * provide it.
     */
    public void onMaskInput(boolean isSecret, String title, String mask, String defaultData, boolean isDisplayMask, Result result);

}
