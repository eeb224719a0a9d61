package com.belrelia.dtefmobile.model;

/**
 * Connection to the TEF server, one character in the library's connection slot.
 */
public enum ConnectionType {

   TCP_IP("0"),
   HTTPS("1");

   private final String value;

   ConnectionType(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }
}
