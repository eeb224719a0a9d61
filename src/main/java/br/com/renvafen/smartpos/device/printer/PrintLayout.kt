package br.com.renvafen.smartpos.device.printer

import android.os.Parcel
import android.os.Parcelable
import br.com.renvafen.smartpos.device.printer.PrintLayoutBuilder.FontSize
import br.com.renvafen.smartpos.device.printer.PrintLayoutBuilder.PrintItem

/**
 * A receipt for the device printer service: its items in print order, with the font size and
 * columns they were laid out for.
 */
class PrintLayout(val fontSize: FontSize = FontSize.NORMAL, val columns: Int = 0) : Parcelable {
  val items: MutableList<PrintItem> = mutableListOf()

  fun add(item: PrintItem) {
    items.add(item)
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(fontSize.name)
    parcel.writeInt(columns)
    parcel.writeTypedList(items)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PrintLayout> {
      override fun createFromParcel(parcel: Parcel): PrintLayout {
        val layout = PrintLayout(FontSize.valueOf(parcel.readString()!!), parcel.readInt())
        parcel.createTypedArrayList(PrintItem.CREATOR)?.forEach { layout.add(it) }
        return layout
      }

      override fun newArray(size: Int): Array<PrintLayout?> = arrayOfNulls(size)
    }
  }
}
