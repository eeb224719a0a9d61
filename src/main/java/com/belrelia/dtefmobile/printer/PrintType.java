/*
 * Gives each kind of printable item a fixed integer code and maps codes back to constants. The
 * static block fills the lookup map once when the enum loads, after all constants exist, and
 * fromInt reads it.
 */
package com.belrelia.dtefmobile.printer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum PrintType {

   DEFAULT(0),
   PRINT_LINE_FEED(1),        // LineFeed
   PRINT_TEXT(2),

   PRINT_IMG_BMP(3),
   PRINT_IMG(4),

   PRINT_QRCODE(5),           // Base64
   PRINT_BARCODE_AZTEC(6),
   PRINT_BARCODE_CODABAR(7),
   PRINT_BARCODE_CODE_39(8),
   PRINT_BARCODE_CODE_93(9),
   PRINT_BARCODE_CODE_128(10),
   PRINT_BARCODE_DATA_MATRIX(11),
   PRINT_BARCODE_EAN_8(12),
   PRINT_BARCODE_EAN_13(13),
   PRINT_BARCODE_ITF(14),
   PRINT_BARCODE_MAXICODE(15),
   PRINT_BARCODE_PDF_417(16),
   PRINT_BARCODE_QR_CODE(17),
   PRINT_BARCODE_RSS_14(18),
   PRINT_BARCODE_RSS_EXPANDED(19),
   PRINT_BARCODE_UPC_A(20),
   PRINT_BARCODE_UPC_E(21),
   PRINT_BARCODE_UPC_EAN_EXTENSION(22),
   PRINT_CUT_PAPER(23),
   PRINT_AUTOMATIC_LINE_FEED(24);

   /**
    * Keyed by each constant's code.
    */
   private static final Map<Integer, PrintType> stringToEnum = new ConcurrentHashMap<>();

   static {
      for (PrintType type : values()) {
         stringToEnum.put(type.getValue(), type);
      }
   }

   private int value;

   PrintType(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }

   /**
    * Returns null for a code with no constant, e.g. 99.
    */
   public static PrintType fromInt(int i) throws IllegalArgumentException {
      return stringToEnum.get(i);
   }
}
