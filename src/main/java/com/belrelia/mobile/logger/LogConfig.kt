package com.belrelia.mobile.logger

/**
 * Static configuration of the rolling file log.
 *
 * @param maxHistory days of archived files kept.
 * @param totalSize cap of all archived files, such as "100mb".
 * @param maxSizeFile size at which the file rolls, such as "2mb".
 * @param rootLevel level of the root logger.
 * @param pinpadLevel level of the pinpad loggers ([LogType.APOS]); null leaves them as they are.
 */
data class LogConfig(
    val maxHistory: Int = 30,
    val totalSize: String = "100mb",
    val maxSizeFile: String = "2mb",
    val rootLevel: LogLevel = LogLevel.INFO,
    val pinpadLevel: LogLevel? = null,
)
