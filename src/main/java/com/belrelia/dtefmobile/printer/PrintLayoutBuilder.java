/*
 * Builds a receipt as an ordered list of print items, then turns it into a PrintLayout for a
 * printer. Each with* method pads, encodes or wraps its input and appends one item, and text
 * padding uses the column count fixed by the font size in create. build walks the list once and
 * merges each run of adjacent text items into one block. In compatibility mode that block becomes
 * Base64 text, and otherwise it becomes a rendered bitmap; other items pass through unchanged. The
 * automatic line feed and compatibility options are only read by build, so they can be set in any
 * order before it.
 */
package com.belrelia.dtefmobile.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.dtefmobile.util.BitmapUtils;
import com.belrelia.dtefmobile.util.PrintUtils;
import com.belrelia.dtefmobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintLayoutBuilder {

   /**
    * Minimum blank lines the automatic feed ensures at the end of a layout; the next field
    * replaces it on the GPOS760 model.
    */
   private final int defaultLineFeed = 4;
   private final int defaultLineFeed_GPOS760 = 6;

   private Context context;
   /**
    * Items in call order. build reads this list but never clears it, so calling build twice yields
    * two layouts from the same items.
    */
   private List<PrintItem> lines;
   private String breakLine;
   private boolean automaticLineFeed;
   private boolean compatibilityMode;
   private FontSize fontSize;
   private int columns;

   public static PrintLayoutBuilder create(final Context context) {
      return create(context, FontSize.NORMAL);
   }

   public static PrintLayoutBuilder create(final Context context, final FontSize fontSize) {
      final PrintLayoutBuilder printLayoutBuilder = new PrintLayoutBuilder();
      printLayoutBuilder.context = context;
      printLayoutBuilder.lines = new ArrayList<>();
      printLayoutBuilder.withBreakLine("\n");
      printLayoutBuilder.fontSize = fontSize;

      // Characters per line used for padding: NORMAL 38, LARGE 42, SMALL 48. A null fontSize
      // throws NullPointerException at this switch.
      switch (fontSize) {
         case NORMAL:
            printLayoutBuilder.columns = 38;
            break;
         case LARGE:
            printLayoutBuilder.columns = 42;
            break;
         case SMALL:
            printLayoutBuilder.columns = 48;
            break;
      }

      return printLayoutBuilder;
   }

   private PrintLayoutBuilder withBreakLine(final String breakLine) {
      this.breakLine = breakLine;
      return this;
   }

   public PrintLayoutBuilder withText(final String[] text) {

      // Unlike the single-String overload, each entry here is left-aligned, which pads it to the
      // column width.
      for (final String item : text) {
         withLeftAlign(item);
      }

      return this;
   }

   public PrintLayoutBuilder withText(final String text) {
      // Carriage returns are dropped before splitting, so CRLF text works. split drops trailing
      // empty pieces, so "a\n\n" gives one item, while "" gives one empty item that build prints
      // as a blank line. These lines are stored without padding.
      final String[] lines = text.replace("\r", "").split("\n");

      for (final String item : lines) {
         this.lines.add(new PrintItem(PrintType.PRINT_TEXT, item));
      }

      return this;
   }

   public PrintLayoutBuilder withLineFeed() {
      return withLineFeed(1);
   }

   public PrintLayoutBuilder withLineFeed(int lines) {
      // The count is stored as a decimal string; build parses it back when automatic line feed is
      // on.
      this.lines.add(new PrintItem(PrintType.PRINT_LINE_FEED, lines + ""));
      return this;
   }

   public PrintLayoutBuilder withAutomaticLineFeed(boolean automaticLineFeed) {
      this.automaticLineFeed = automaticLineFeed;
      return this;
   }

   public PrintLayoutBuilder withCompatibilityMode(boolean compatibilityMode) {
      this.compatibilityMode = compatibilityMode;
      return this;
   }

   public PrintLayoutBuilder withCenterAlign(final String text) {
      lines.add(new PrintItem(PrintType.PRINT_TEXT, StringUtils.center(text, columns)));
      return this;
   }

   public PrintLayoutBuilder withCenterAlign(final String... text) {
      // Pieces are joined with no separator, e.g. ("Total", ": ", "10") centres "Total: 10"; the
      // left and right overloads merge the same way.
      String mergeName = "";

      for (final String item : text) {
         mergeName = mergeName.concat(item);
      }

      withCenterAlign(mergeName);
      return this;
   }

   public PrintLayoutBuilder withCenterAlign(final String text, final String characterPadding) {
      lines.add(new PrintItem(PrintType.PRINT_TEXT, StringUtils.center(text, columns, characterPadding)));
      return this;
   }

   public PrintLayoutBuilder withLeftAlign(final String text) {
      lines.add(new PrintItem(PrintType.PRINT_TEXT, StringUtils.rightPad(text, columns, " ")));
      return this;
   }

   public PrintLayoutBuilder withLeftAlign(final String... text) {
      String mergeName = "";

      for (final String item : text) {
         mergeName = mergeName.concat(item);
      }

      return withLeftAlign(mergeName);
   }

   public PrintLayoutBuilder withLeftAlign(final String text, final String characterPadding) {
      withLeftAlign(StringUtils.rightPad(text, columns, characterPadding));
      return this;
   }

   public PrintLayoutBuilder withRightAlign(final String text) {
      lines.add(new PrintItem(PrintType.PRINT_TEXT, StringUtils.leftPad(text, columns, " ")));
      return this;
   }

   public PrintLayoutBuilder withRightAlign(final String... text) {
      String mergeName = "";

      for (final String item : text) {
         mergeName = mergeName.concat(item);
      }

      withRightAlign(mergeName);
      return this;
   }

   public PrintLayoutBuilder withRightAlign(final String text, final String characterPadding) {
      withRightAlign(StringUtils.leftPad(text, columns, characterPadding));
      return this;
   }

   /**
    * Codifica o valor em Base64
    */
   public PrintLayoutBuilder withQrCode(final String dados) {
      // Base64.DEFAULT wraps long output with line breaks and ends it with a newline. getBytes
      // uses the platform default charset.
      final byte[] data = Base64.encode(dados.getBytes(), Base64.DEFAULT);
      lines.add(new PrintItem(PrintType.PRINT_QRCODE, new String(data), true));
      return this;
   }

   /**
    * Recebe um Base64
    *
    * @param encoded Se já esta codificado
    */
   public PrintLayoutBuilder withQrCode(final String data, final boolean encoded) {
      // When encoded is true the string is stored as given, so it must already be Base64;
      // otherwise it is encoded as in the one-argument overload.
      if (encoded) {
         lines.add(new PrintItem(PrintType.PRINT_QRCODE, data, true));
      } else {
         final byte[] content = Base64.encode(data.getBytes(), Base64.DEFAULT);
         lines.add(new PrintItem(PrintType.PRINT_QRCODE, new String(content), true));
      }

      return this;
   }

   public PrintLayoutBuilder withBarcode128(final String data) {
      lines.add(new PrintItem(PrintType.PRINT_BARCODE_CODE_128, data));
      return this;
   }

   public PrintLayoutBuilder withBitmap(final Bitmap bitmap) {
      // Stored as PRINT_IMG_BMP, the same type build gives to rendered text blocks.
      final byte[] data = BitmapUtils.convertByteArray(bitmap);
      final byte[] base64 = Base64.encode(data, Base64.DEFAULT);

      lines.add(new PrintItem(PrintType.PRINT_IMG_BMP, new String(base64), true));
      return this;
   }

   public PrintLayoutBuilder withImage(final byte[] data) {
      final byte[] base64 = Base64.encode(data, Base64.DEFAULT);
      lines.add(new PrintItem(PrintType.PRINT_IMG, new String(base64), true));
      return this;
   }

   public PrintLayoutBuilder withImage(final byte[] data, final boolean encoded) {

      if (encoded) {
         // Already-encoded bytes are turned into a String with the platform charset and stored
         // unchanged.
         lines.add(new PrintItem(PrintType.PRINT_IMG, new String(data), true));
      } else {
         final byte[] base64 = Base64.encode(data, Base64.DEFAULT);
         lines.add(new PrintItem(PrintType.PRINT_IMG, new String(base64), true));
      }

      return this;
   }

   public PrintLayoutBuilder withCupPaper() {
      lines.add(new PrintItem(PrintType.PRINT_CUT_PAPER, ""));
      return this;
   }

   public PrintLayout build() {
      final PrintLayout printLayout = new PrintLayout(fontSize, compatibilityMode);
      // Accumulates the current run of PRINT_TEXT items, each followed by breakLine.
      String partial = "";

      // The index is one-based so that lines.get(i) is the item after the current one.
      for (int i = 1; i <= lines.size(); i++) {
         PrintItem item = lines.get(i - 1);

         if (PrintType.PRINT_TEXT == item.getPrintType()) {
            // Null or empty text still adds breakLine, giving a blank line.
            if (item.getData() != null && item.getData().length() != 0) {
               partial = partial.concat(item.getData()).concat(breakLine);
            } else {
               partial = partial.concat(breakLine);
            }

            // A run is flushed at the end of the list or when the next item is not text. Example:
            // text A, text B, cut paper gives one block "A\nB\n" followed by the cut item.
            if (i == lines.size()) {
               if (compatibilityMode) {
                  // Compatibility mode sends the raw block as Base64 PRINT_TEXT instead of
                  // rendering it.
                  PrintItem printItem = new PrintItem(PrintType.PRINT_TEXT, Base64.encodeToString(partial.getBytes(), Base64.DEFAULT), true);
                  printLayout.add(printItem);
               } else {
                  // The block is drawn into a bitmap at the layout's font size and sent as Base64
                  // PRINT_IMG_BMP.
                  final byte[] data = createBitmapByteArray(partial);
                  final byte[] base64 = Base64.encode(data, Base64.DEFAULT);

                  printLayout.add(new PrintItem(PrintType.PRINT_IMG_BMP, new String(base64), true));
               }

               partial = "";
            } else if (i <= lines.size()) {
               item = lines.get(i);

               if (PrintType.PRINT_TEXT != item.getPrintType()) {
                  if (compatibilityMode) {
                     PrintItem printItem = new PrintItem(PrintType.PRINT_TEXT, Base64.encodeToString(partial.getBytes(), Base64.DEFAULT), true);
                     printLayout.add(printItem);
                  } else {
                     final byte[] data = createBitmapByteArray(partial);
                     final byte[] base64 = Base64.encode(data, Base64.DEFAULT);

                     printLayout.add(new PrintItem(PrintType.PRINT_IMG_BMP, new String(base64), true));
                  }

                  partial = "";
               }
            }
         } else {
            // Non-text items keep their position between the text blocks.
            printLayout.add(item);
         }
      }

      // Example with the default of 4: a trailing withLineFeed(1) gets a further feed of 3, a
      // trailing feed of 4 or more gets nothing, and any other last item gets a
      // PRINT_AUTOMATIC_LINE_FEED of 4. An empty layout gets nothing.
      if (automaticLineFeed) {
         final int size = printLayout.lines.size();

         if (size > 0) {
            final PrintItem printItem = printLayout.lines.get(size - 1);

            int lineFeed = defaultLineFeed;

            if (SmartUtil.isPOSGertecModelGPOS760()) {
               lineFeed = defaultLineFeed_GPOS760;
            }

            if (PrintType.PRINT_LINE_FEED != printItem.getPrintType()) {
               printLayout.add(new PrintItem(PrintType.PRINT_AUTOMATIC_LINE_FEED, lineFeed + ""));
            } else {
               int linha = Integer.parseInt(printItem.getData());

               if (linha < lineFeed) {
                  final int newLines = lineFeed - linha;
                  printLayout.add(new PrintItem(PrintType.PRINT_LINE_FEED, newLines + ""));
               }
            }
         }
      }

      return printLayout;
   }

   private byte[] createBitmapByteArray(final String text) {

      if (SmartUtil.isPOSGertecModelGPOS760()) {
         // On GPOS760 text renders 3.4 larger, e.g. NORMAL 9.4 becomes 12.8.
         return createBitmapByteArray(text, fontSize.getValue() + 3.4f);
      } else {
         return createBitmapByteArray(text, fontSize.getValue());
      }
   }

   private byte[] createBitmapByteArray(final String text, final float fontSize) {
      return PrintUtils.createBitmapByteArray(context, text, fontSize);
   }

   /**
    * value is the size passed to the text renderer; the column count for each size is set in
    * create, not here.
    */
   public enum FontSize {
      SMALL(7.4f),
      NORMAL(9.4f),
      LARGE(8.4f);

      private final float value;

      FontSize(final float value) {
         this.value = value;
      }

      public float getValue() {
         return value;
      }
   }

   /**
    * One printable entry: its type, its payload as a string, and whether that payload is Base64.
    * The constructors are private, so only code in the builder class creates items.
    */
   public static class PrintItem {

      private final PrintType printType;
      private final String data;
      /**
       * False from the two-argument constructor (text, line feed counts, barcodes, cut); true for
       * Base64 payloads.
       */
      private boolean encoded;

      private PrintItem(final PrintType type, final String data) {
         this.printType = type;
         this.data = data;
      }

      private PrintItem(final PrintType type, final String data, boolean encoded) {
         this.printType = type;
         this.data = data;
         this.encoded = encoded;
      }

      public PrintType getPrintType() {
         return printType;
      }

      public String getData() {
         return data;
      }

      public boolean isEncoded() {
         return encoded;
      }
   }

   /**
    * Result of build: the final item sequence plus the font size and mode a printer needs to
    * interpret it.
    */
   public static class PrintLayout {

      private final List<PrintItem> lines;
      private final FontSize fontSize;
      private final boolean compatibilityMode;

      private PrintLayout(final FontSize fontSize, final boolean compatibilityMode) {
         this.lines = new ArrayList<>();
         this.fontSize = fontSize;
         this.compatibilityMode = compatibilityMode;
      }

      private void add(final PrintItem item) {
         this.lines.add(item);
      }

      public FontSize getFontSize() {
         return fontSize;
      }

      /**
       * Returns the internal list itself, so changes made by the caller alter this layout.
       */
      public List<PrintItem> getItems() {
         return lines;
      }

      public boolean isCompatibilityMode() {
         return compatibilityMode;
      }
   }
}
