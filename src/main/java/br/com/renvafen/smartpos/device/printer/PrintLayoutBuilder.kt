/*
 * Collects an ordered list of print commands and turns it into a PrintLayout. Each with* call
 * appends one PrintItem that pairs a PrintType with a string payload. Text is padded or centered
 * to the column width, line feeds and flags become strings, and QR data and images become Base64
 * text marked isEncoded. The column width comes from the font size chosen in create; the bare
 * constructor leaves columns at 0. build copies the items, in call order, into a new PrintLayout
 * that carries the same font size and columns.
 */
package br.com.renvafen.smartpos.device.printer

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.belrelia.dtefmobile.util.BitmapUtils
import com.belrelia.dtefmobile.util.StringUtils

class PrintLayoutBuilder  {
  /**
   * value reaches PrintLayout through fontSize; create sets the column count for each size
   * separately.
   */
  enum class FontSize(val value: Float) {
    SMALL(7.4f), NORMAL(9.4f), LARGE(8.4f)
  }
  /**
   * One print command: data holds text, a count, a flag string or Base64, depending on printType,
   * and isEncoded marks Base64 payloads.
   */
  class PrintItem : Parcelable {
    val printType: PrintType
    var data: String
    var isEncoded: Boolean

    constructor(printType: PrintType, data: String, isEncoded: Boolean) {
      this.printType = printType
      this.data = data
      this.isEncoded = isEncoded
    }

    constructor(printType: PrintType, data: String) {
      this.printType = printType
      this.data = data
      isEncoded = false
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * The field order here must match createFromParcel: type name, then data, then isEncoded as 1
     * or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(printType.name)
      parcel.writeString(data)
      parcel.writeInt(if (isEncoded) 1 else 0)
    }

    class Creator : Parcelable.Creator<PrintItem> {
      override fun createFromParcel(parcel: Parcel): PrintItem {
        // valueOf throws IllegalArgumentException for an unknown type name, and a null string
        // fails on the !! check.
        return PrintItem(PrintType.valueOf(parcel.readString()!!), parcel.readString()!!, parcel.readInt() != 0)
      }

      override fun newArray(size: Int): Array<PrintItem?> {
        return arrayOfNulls(size)
      }
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<PrintItem> = Creator()
    }
  }

  private var context: Context? = null
  private var breakLine: String? = null
  private var lines: MutableList<PrintItem> = mutableListOf()
  private var columns = 0
  private var fontSize = FontSize.NORMAL

  private val defaultLineFeed = 4

  private fun withBreakLine(breakLine: String): PrintLayoutBuilder {
    this.breakLine = breakLine
    return this
  }

  /**
   * Each element becomes its own left-aligned, padded line.
   */
  fun withText(texts: Array<String>): PrintLayoutBuilder {
    for (text in texts) {
      withLeftAlign(text)
    }
    return this
  }

  fun withText(text: String): PrintLayoutBuilder {
    // Removes carriage returns and splits on newlines without padding, so "A\r\nB\n" yields the
    // items "A", "B" and an empty last item.
    for (s in text.replace("\r", "").split("\n".toRegex()).toTypedArray()) {
      lines.add(PrintItem(PrintType.PRINT_TEXT, s))
    }
    return this
  }

  @JvmOverloads
  fun withLineFeed(numberOfLineFeed: Int = 1): PrintLayoutBuilder {
    // The count travels as decimal text, so 3 becomes "3".
    lines.add(PrintItem(PrintType.PRINT_LINE_FEED, numberOfLineFeed.toString() + ""))
    return this
  }

  fun withAutomaticLineFeed(automaticLineFeed: Boolean): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_AUTOMATIC_LINE_FEED, if (automaticLineFeed) "true" else "false"))
    return this
  }

  fun withCompatibilityMode(compatibilityMode: Boolean): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_COMPATIBILITY_MODE, if (compatibilityMode) "true" else "false"))
    return this
  }

  /**
   * The parts are joined with no separator and centered as one line, so ("Total", "10") centers
   * "Total10".
   */
  fun withCenterAlign(vararg texts: String): PrintLayoutBuilder {
    var s = ""
    for (text in texts) {
      s += text
    }
    withCenterAlign(s)
    return this
  }

  fun withCenterAlign(text: String): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_TEXT, StringUtils.center(text, columns)))
    return this
  }

  fun withCenterAlign(text: String?, pad: String): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_TEXT, StringUtils.center(text, columns, pad)))
    return this
  }

  fun withLeftAlign(vararg texts: String): PrintLayoutBuilder {
    var s = ""
    for (text in texts) {
      s += text
    }
    withLeftAlign(s)
    return this
  }

  fun withLeftAlign(text: String): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_TEXT, StringUtils.rightPad(text, columns, " ")))
    return this
  }

  /**
   * The padded result goes through the single-argument overload, which adds the item.
   */
  fun withLeftAlign(text: String?, pad: String): PrintLayoutBuilder {
    val l: String = StringUtils.rightPad(text, columns, pad)
    withLeftAlign(l)
    return this
  }

  fun withRightAlign(vararg texts: String): PrintLayoutBuilder {
    var s = ""
    for (text in texts) {
      s += text
    }
    withRightAlign(s)
    return this
  }

  fun withRightAlign(text: String): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_TEXT, StringUtils.leftPad(text, columns, " ")))
    return this
  }

  fun withRightAlign(text: String, pad: String): PrintLayoutBuilder {
    val l: String = StringUtils.leftPad(text, columns, pad)
    withRightAlign(l)
    return this
  }

  fun withQrCode(data: String): PrintLayoutBuilder {
    // Base64.DEFAULT wraps the output with newlines, so the payload contains line breaks;
    // isEncoded set to true marks it as Base64.
    val encoded = Base64.encode(data.toByteArray(), Base64.DEFAULT)
    lines.add(PrintItem(PrintType.PRINT_QRCODE, String(encoded), true))
    return this
  }

  /**
   * When encoded is true, data must already be Base64 and is stored unchanged.
   */
  private fun withQrCode(data: String, encoded: Boolean): PrintLayoutBuilder {
    if (encoded) {
      lines.add(PrintItem(PrintType.PRINT_QRCODE, data, true))
    } else {
      val e = Base64.encode(data.toByteArray(), Base64.DEFAULT)
      lines.add(PrintItem(PrintType.PRINT_QRCODE, String(e), true))
    }
    return this
  }

  fun withBarcode128(data: String): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_BARCODE_CODE_128, data))
    return this
  }

  /**
   * The bytes from BitmapUtils are Base64-encoded and tagged PRINT_IMG_BMP, while withImage
   * encodes the caller's bytes under PRINT_IMG.
   */
  fun withBitmap(bitmap: Bitmap): PrintLayoutBuilder {
    val data = BitmapUtils.convertByteArray(bitmap)
    val encoded = Base64.encode(data, Base64.DEFAULT)
    lines.add(PrintItem(PrintType.PRINT_IMG_BMP, String(encoded), true))
    return this
  }

  fun withImage(image: ByteArray): PrintLayoutBuilder {
    val encoded = Base64.encode(image, Base64.DEFAULT)
    lines.add(PrintItem(PrintType.PRINT_IMG, String(encoded), true))
    return this
  }

  private fun withImage(image: ByteArray, encoded: Boolean): PrintLayoutBuilder {
    if (encoded) {
      // The bytes are taken as text that is already Base64 and are turned into a String without
      // encoding them again.
      lines.add(PrintItem(PrintType.PRINT_IMG, String(image), true))
    } else {
      val e = Base64.encode(image, Base64.DEFAULT)
      lines.add(PrintItem(PrintType.PRINT_IMG, String(e), true))
    }
    return this
  }

  private fun withCupPaper(): PrintLayoutBuilder {
    lines.add(PrintItem(PrintType.PRINT_CUT_PAPER, ""))
    return this
  }

  /**
   * The builder keeps its list, so a later build call yields a layout with the same items plus any
   * added since.
   */
  fun build(): PrintLayout {
    val printLayout = PrintLayout(fontSize = fontSize, columns = columns)
    for (printItem in lines) {
      printLayout.add(printItem)
    }
    return printLayout
  }

  companion object {
    @JvmStatic
    @JvmOverloads
    fun create(context: Context, fontSize: FontSize = FontSize.NORMAL): PrintLayoutBuilder {
      val builder = PrintLayoutBuilder()
      builder.context = context
      builder.lines = ArrayList()
      builder.breakLine = "\n"
      builder.fontSize = fontSize
      // Characters per line depend on the chosen font size
      builder.columns = when (builder.fontSize) {
        // For example, NORMAL gives 38 columns, and the alignment methods then pad or center text
        // against that width.
        FontSize.LARGE -> 42
        FontSize.SMALL -> 48
        FontSize.NORMAL -> 38
      }
      return builder
    }
  }
}
