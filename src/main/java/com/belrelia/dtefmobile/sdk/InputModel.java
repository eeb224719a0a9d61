/*
 * Describes one input prompt for the host UI: the kind of value, label and default, length and
 * value limits, secrecy and label flags, a decimal count and an identifier. Every constructor
 * chains to InputModel(Type), which sets valueId to 0. The class is final, so its protected
 * setters can only be used by code in this package. Serializing an instance works only if its
 * minValue and maxValue objects are themselves serializable.
 */
package com.belrelia.dtefmobile.sdk;

import java.io.Serializable;

/**
 * T is the type of minValue and maxValue, and nothing here checks that a minimum lies below its
 * maximum.
 */
public final class InputModel<T> implements Serializable {
    private Type type;
    private String label;
    private String defaultValue;
    private int minLength;
    private int maxLength;
    private boolean secret;
    private boolean clearLabel;
    private int exact;
    private T minValue;
    private T maxValue;
    /**
     * It is read and written only through the AmountDecimals accessors, and every constructor
     * leaves it at 0.
     */
    private int decimals;
    private int valueId;

    public InputModel(Type type) {
        this.type = type;
        this.valueId = 0;
    }

    public InputModel(Type type, String label, String defaultValue) {
        this(type);
        this.label = label;
        this.defaultValue = defaultValue;
        this.decimals = 0;
    }

    public InputModel(Type type, String label, String defaultValue, int minLength, int maxLength) {
        this(type, label, defaultValue);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Mind the overloads: a single trailing int is the valueId, while two ints are minLength and
     * maxLength. For example, (TEXT, "Code", "", 4) sets valueId to 4 and leaves both lengths at
     * 0.
     */
    public InputModel(Type type, String label, String defaultValue, int valueId) {
        this(type);
        this.label = label;
        this.defaultValue = defaultValue;
        this.decimals = 0;
        this.valueId = valueId;
    }

    /**
     * Goes through the length constructor, then replaces the valueId of 0 that InputModel(Type)
     * set.
     */
    public InputModel(Type type, String label, String defaultValue, int minLength, int maxLength, int valueId) {
        this(type, label, defaultValue, minLength, maxLength);
        this.valueId = valueId;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    protected void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getMinLength() {
        return minLength;
    }

    protected void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    protected void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isSecret() {
        return secret;
    }

    protected void setSecret(boolean secret) {
        this.secret = secret;
    }

    public boolean isClearLabel() {
        return clearLabel;
    }

    protected void setClearLabel(boolean clearLabel) {
        this.clearLabel = clearLabel;
    }

    public T getMinValue() {
        return minValue;
    }

    protected void setMinValue(T minValue) {
        this.minValue = minValue;
    }

    public T getMaxValue() {
        return maxValue;
    }

    protected void setMaxValue(T maxValue) {
        this.maxValue = maxValue;
    }

    public int getExact() {
        return exact;
    }

    protected void setExact(int exact) {
        this.exact = exact;
    }

    protected void setAmountDecimals(int decimals) {
        this.decimals = decimals;
    }

    public int getAmountDecimals() {
        return decimals;
    }

    public int getValueId() {
        return valueId;
    }

    protected void setValueId(int valueId) {
        this.valueId = valueId;
    }

    @Override
    public String toString() {
        return "InputModel{" +
                "type=" + type +
                ", label='" + label + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", minLength=" + minLength +
                ", maxLength=" + maxLength +
                ", secret=" + secret +
                ", clearLabel=" + clearLabel +
                ", exact=" + exact +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", decimals=" + decimals +
                ", valueId=" + valueId +
                '}';
    }

    public enum Type {
        AMOUNT,
        TEXT,
        NUMBER,
        CARD_NUMBER,
        CARD_DATE,
        CARD_SECURITY_CODE,
        DATE,
        AMOUNT_DECIMALS
    }

}
