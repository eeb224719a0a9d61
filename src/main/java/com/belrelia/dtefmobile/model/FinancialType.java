package com.belrelia.dtefmobile.model;

/**
 * Financing type, one character in TIPO_FINANCIAMENTO: "1" is financed by the card issuer
 * (DTEF "FA"), "2" by the merchant (DTEF "FL").
 */
public enum FinancialType {

   ONE_INSTALMENT("0"),
   ISSUER("1"),
   MERCHANT("2"),
   PRE_DATED("3"),
   CDC("4"),
   WITH_INSTALMENT_CASH("5"),
   WITHOUT_INSTALMENT_CASH("6");

   private final String value;

   FinancialType(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   /**
    * Null when the text matches no value.
    */
   public static FinancialType fromString(String value) {
      for (FinancialType type : values()) {
         if (type.value.equals(value)) {
            return type;
         }
      }
      return null;
   }
}
