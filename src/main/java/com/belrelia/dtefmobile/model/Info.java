/*
 * Read-only view of the SDK, store and device details. The type has only getters; SimpleInfo fills
 * its values through its own setters.
 */
package com.belrelia.dtefmobile.model;

/**
 * SDK, store and device information returned by MobileSDK.getInfo.
 */
public interface Info {
    String getIdentifier();

    String getCompanyCode();

    String getStoreCode();

    String getPointOfSale();

    String getSdkVersion();

    String getSdkExternalVersion();

    String getHardwareManufacturer();

    String getHardwareModel();

    boolean isSmartPOS();

    boolean isPrintSupported();

    String getBuildType();

    String getProfile();
}
