package com.belrelia.dtefmobile.model;

/**
 * Build flavors; the value is the flavor name that BuildConfig.FLAVOR holds.
 */
public enum FlavorType {

   LINX("linx"),
   ADYEN("adyen"),
   GPOS760("gpos760"),
   STONE("stone"),
   STONE_PARCEIROS("stoneParceiros"),
   GETNET("getnet"),
   GETNET_SDK("getnetSdk");

   private final String value;

   FlavorType(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }
}
