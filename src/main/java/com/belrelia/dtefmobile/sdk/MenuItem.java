/*
 * Holds one menu option: a numeric code, the text shown, an optional external code and the raw
 * text. Items are compared and hashed by code alone.
 */
package com.belrelia.dtefmobile.sdk;

import java.util.Objects;

public class MenuItem {
    private int code;
    private String display;
    private String externalCode;
    private String raw;
    
    public MenuItem(int code, String display) {
        this.code = code;
        this.display = display;
    }
    
    /**
     * Any field a shorter constructor does not take stays null.
     */
    public MenuItem(int code, String display, String externalCode) {
        this(code, display);
        this.externalCode = externalCode;
    }

    public MenuItem(int code, String display, String externalCode, String raw) {
        this(code, display, externalCode);
        this.raw = raw;
    }

    public int getCode() {
        return code;
    }

    public String getDisplay() {
        return display;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getRaw() {
        return raw;
    }

    /**
     * Equality uses only the code, so MenuItem(3, "Debit") equals MenuItem(3, "Credit"); a HashSet
     * keeps just one of them, and indexOf matches on code.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof MenuItem)) return false;
        MenuItem menuItem = (MenuItem) object;
        return code == menuItem.code;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "code=" + code +
                ", display='" + display + '\'' +
                ", externalCode='" + externalCode + '\'' +
                '}';
    }
}
