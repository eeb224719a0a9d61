package com.belrelia.mobile.logger

/**
 * Logger used by the SDK. The tag forms write the tag before the message; a null message is
 * written as "null".
 */
interface Logger {
    fun debug(message: String?)
    fun debug(tag: String, message: String?)
    fun info(message: String?)
    fun info(tag: String, message: String?)
    fun warn(message: String?)
    fun error(message: String?)
    fun error(tag: String, message: String?)
    fun error(message: String?, throwable: Throwable?)
}
