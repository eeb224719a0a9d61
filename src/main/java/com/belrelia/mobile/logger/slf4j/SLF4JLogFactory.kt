/*
 * Wires the shared logging interfaces to logback. `configure` rebuilds the output chain in this
 * order: a pattern encoder, one rolling file appender writing to `getFileName`, and a time-based
 * rolling policy with a size-and-time trigger. It then attaches that chain to the root logger and
 * applies the root and pinpad levels. The root logger, the logger context and the appender are
 * fields created once and reused by every `configure` call. The other methods set levels on named
 * logback loggers or wrap those loggers in `SLF4JLogger`.
 */
package com.belrelia.mobile.logger.slf4j

import android.content.Context

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import ch.qos.logback.core.util.StatusPrinter

import com.belrelia.mobile.logger.LogConfig
import com.belrelia.mobile.logger.LogFactory
import com.belrelia.mobile.logger.LogLevel
import com.belrelia.mobile.logger.LogType

import org.slf4j.LoggerFactory

/**
 * Class responsable to configure SLF4J with logback
 */
class SLF4JLogFactory : LogFactory {

    /**
     * The cast only succeeds when SLF4J is bound to logback; any other backend throws
     * `ClassCastException` here, at construction.
     */
    private val root = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as Logger

    private val context: LoggerContext =
        LoggerFactory.getILoggerFactory() as LoggerContext

    private val rollingFileAppender = RollingFileAppender<ILoggingEvent>()

    override fun configure(config: LogConfig, context: Context?) {
        // Stops the shared context before the appender and policy are reconfigured and restarted.
        this.context.stop()
        val encoder = PatternLayoutEncoder()
        encoder.pattern = "%d %p [%t] %logger{0}: %m%n"
        encoder.context = this.context
        encoder.start();
        rollingFileAppender.name = "DEFAULT";
        rollingFileAppender.isAppend = true;
        rollingFileAppender.setContext(this.context)
        // The path comes from `LogFactory.getDirectory`: on API 30+ with a non-null `Context` it
        // is the app's documents folder, otherwise the external storage root.
        rollingFileAppender.file = getFileName(context)
        rollingFileAppender.encoder = encoder
        val rollingPolicy =
            createTimeBasedRollingPolicy(
                this.context,
                config.maxHistory,
                config.totalSize,
            )
        // The `%i` token is needed by the size-and-time trigger to number several archives of one
        // day, e.g. `logger-2024-01-05.0.log`, then `.1.log`.
        rollingPolicy.fileNamePattern = getBackupFileName(context)
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(createSizeAndTimeTrigger(config.maxSizeFile))
        // The policy must know its parent appender and be started before the appender's own
        // `start()`, which expects a ready rolling policy.
        rollingPolicy.setParent(rollingFileAppender)
        rollingPolicy.start()
        rollingFileAppender.rollingPolicy = rollingPolicy;
        rollingFileAppender.start();
        root.level = getLevel(config.rootLevel)
        root.addAppender(rollingFileAppender)
        StatusPrinter.print(this.context)
        // Runs last, so the pinpad loggers get their own level over the root level just set; a
        // null level leaves them unchanged.
        configurePinpadLevel(config.pinpadLevel)
    }

    /**
     * {@inheritDoc}.
     */
    override fun level(level: LogLevel) {
        // Only the root level changes; loggers given their own level by `setLogger` or
        // `configurePinpadLevel` keep it.
        root.level = getLevel(level)
    }

    /**
     * {@inheritDoc}.
     */
    override fun configurePinpadLevel(level: LogLevel?) {
        // A null level leaves all the pinpad loggers as they were.
        level?.let {
            (LoggerFactory.getLogger(LogType.APOS.DEFAULT.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.EMV.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.BC.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.CALLBACKS.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.APOSCardController.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.APOSPinpadController.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.PinpadProviderAPOS.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.ICCCommander.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.RFCommander.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.SAMCommander.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.MKSKSecure.value) as Logger).level = getLevel(it)
            (LoggerFactory.getLogger(LogType.APOS.RSASecure.value) as Logger).level = getLevel(it)
        }
    }

    /**
     * {@inheritDoc}.
     */
    override fun setLogger(clazz: Class<*>, level: LogLevel) {
        (LoggerFactory.getLogger(clazz) as Logger).level = getLevel(level)
    }

    /**
     * {@inheritDoc}.
     */
    override fun getLogger(name: String): com.belrelia.mobile.logger.Logger =
        SLF4JLogger(LoggerFactory.getLogger(name) as Logger)

    /**
     * {@inheritDoc}.
     */
    override fun setLogger(name: String, level: LogLevel) {
        (LoggerFactory.getLogger(name) as Logger).level = getLevel(level)
    }

    /**
     * {@inheritDoc}.
     */
    override fun getLogger(clazz: Class<*>): com.belrelia.mobile.logger.Logger =
        SLF4JLogger(LoggerFactory.getLogger(clazz) as Logger)

    /**
     * The defaults apply only when arguments are omitted; `configure` always passes the config
     * values. `FileSize.valueOf` parses text such as `"100mb"` and throws on unparseable input.
     */
    private fun createTimeBasedRollingPolicy(
        context: LoggerContext,
        maxHistory: Int = 30,
        totalSizeCap: String = "100mb"
    ): TimeBasedRollingPolicy<ILoggingEvent> = TimeBasedRollingPolicy<ILoggingEvent>().apply {
        this.maxHistory = maxHistory
        setTotalSizeCap(FileSize.valueOf(totalSizeCap))
        setContext(context)
    }

    /**
     * `"2mb"` is the size at which the current file rolls within the same day.
     */
    private fun createSizeAndTimeTrigger(
        maxFileSize: String = "2mb"
    ): SizeAndTimeBasedFNATP<ILoggingEvent> = SizeAndTimeBasedFNATP<ILoggingEvent>().apply {
        setMaxFileSize(FileSize.valueOf(maxFileSize))
    }

    /**
     * Method responsible for converting the log level to the internal framework level.
     *
     * @param level Log level.
     * @return the framework log level.
     */
    fun getLevel(level: LogLevel): Level = when (level) {
        // Each `LogLevel` maps to the logback level of the same name, and this `when` has no
        // fallback branch.
        LogLevel.ERROR -> Level.ERROR
        LogLevel.WARN -> Level.WARN
        LogLevel.INFO -> Level.INFO
        LogLevel.DEBUG -> Level.DEBUG
        LogLevel.TRACE -> Level.TRACE
    }
}
