/*
 * Adapts the SDK's Logger interface to a logback logger, passing plain messages straight through.
 */
package com.belrelia.mobile.logger.slf4j

import ch.qos.logback.classic.Logger

/**
 * [com.belrelia.mobile.logger.Logger] over a logback logger.
 */
class SLF4JLogger(private val logger: Logger) : com.belrelia.mobile.logger.Logger {
    override fun debug(message: String?) = logger.debug(message)
    /**
     * The tag forms use SLF4J placeholders: tag "Pinpad" with message "ok" logs "Pinpad: ok", and
     * the string is formatted only when the level is enabled.
     */
    override fun debug(tag: String, message: String?) = logger.debug("{}: {}", tag, message)
    override fun info(message: String?) = logger.info(message)
    override fun info(tag: String, message: String?) = logger.info("{}: {}", tag, message)
    override fun warn(message: String?) = logger.warn(message)
    override fun error(message: String?) = logger.error(message)
    override fun error(tag: String, message: String?) = logger.error("{}: {}", tag, message)
    override fun error(message: String?, throwable: Throwable?) = logger.error(message, throwable)
}
