/*
 * Mutable Info: each getter returns whatever its setter last stored, with no checks or conversion.
 * String fields stay null and both flags stay false until set, so whoever fills an instance must
 * set every value that will be read.
 */
package com.belrelia.dtefmobile.model;

/**
 * Fields are neither volatile nor synchronized, so an instance filled on one thread and read on
 * another needs its own hand-off between the threads.
 */
public class SimpleInfo implements Info {
    /**
     * Getters return null, not "", for any string that was never set.
     */
    private String identifier;
    private String companyCode;
    private String storeCode;
    private String pointOfSale;
    private String sdkVersion;
    private String sdkExternalVersion;
    private String hardwareManufacturer;
    private String hardwareModel;
    private String buildType;
    private String profile;
    /**
     * Both booleans default to false, so an unset instance reports no smart POS and no printing.
     */
    private boolean smartPOS;
    private boolean printSupported;

    /**
     * Setters sit beside the getters but are not part of Info, so code holding only an Info cannot
     * change the values through that type.
     */
    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    @Override
    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    @Override
    public String getPointOfSale() {
        return pointOfSale;
    }

    public void setPointOfSale(String pointOfSale) {
        this.pointOfSale = pointOfSale;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String getSdkExternalVersion() {
        return sdkExternalVersion;
    }

    public void setSdkExternalVersion(String sdkExternalVersion) {
        this.sdkExternalVersion = sdkExternalVersion;
    }

    @Override
    public String getHardwareManufacturer() {
        return hardwareManufacturer;
    }

    public void setHardwareManufacturer(String hardwareManufacturer) {
        this.hardwareManufacturer = hardwareManufacturer;
    }

    @Override
    public String getHardwareModel() {
        return hardwareModel;
    }

    public void setHardwareModel(String hardwareModel) {
        this.hardwareModel = hardwareModel;
    }

    @Override
    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    @Override
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public boolean isSmartPOS() {
        return smartPOS;
    }

    public void setSmartPOS(boolean smartPOS) {
        this.smartPOS = smartPOS;
    }

    @Override
    public boolean isPrintSupported() {
        return printSupported;
    }

    /**
     * There is no builder or validation, so a partly filled instance is handed out exactly as it
     * is.
     */
    public void setPrintSupported(boolean printSupported) {
        this.printSupported = printSupported;
    }
}
