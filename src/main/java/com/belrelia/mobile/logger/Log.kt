package com.belrelia.mobile.logger

import android.content.Context
import com.belrelia.mobile.logger.slf4j.SLF4JLogFactory

/**
 * Entry point of the SDK's logging. It logs through SLF4J with logback at its defaults until
 * [configure] sets up the rolling file log.
 */
object Log {

    private val factory: LogFactory by lazy { SLF4JLogFactory() }

    @JvmStatic
    @JvmOverloads
    fun configure(config: LogConfig, context: Context? = null) = factory.configure(config, context)

    @JvmStatic
    fun getLogger(clazz: Class<*>): Logger = factory.getLogger(clazz)

    @JvmStatic
    fun d(tag: String, message: String?) = factory.getLogger(tag).debug(message)

    @JvmStatic
    fun i(tag: String, message: String?) = factory.getLogger(tag).info(message)

    @JvmStatic
    fun e(tag: String, message: String?) = factory.getLogger(tag).error(message)

    @JvmStatic
    fun e(tag: String, message: String?, throwable: Throwable?) = factory.getLogger(tag).error(message, throwable)
}
