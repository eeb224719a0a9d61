package com.belrelia.selfcheckout

// Prints the given text with newPrintText.
suspend fun MainActivity.printText(text: String?): Boolean = newPrintText(text!!)
