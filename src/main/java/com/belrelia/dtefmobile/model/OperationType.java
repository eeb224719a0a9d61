/*
 * Each constant's text value equals its name, so getValue and name() return the same string.
 */
package com.belrelia.dtefmobile.model;

/**
 * Kind of operation reported in TIPO_OPERACAO.
 */
public enum OperationType {

   CREDIT("CREDIT"),
   DEBIT("DEBIT"),
   VOUCHER("VOUCHER"),
   PRIVATE_LABEL("PRIVATE_LABEL"),
   OTHER("OTHER");

   private final String value;

   OperationType(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }
}
