package com.belrelia.mobile.logger

import android.content.Context
import android.os.Build
import android.os.Environment

/**
 * Interface for creating a custom logger.
 * When using an external logging framework, it is necessary to create an instance of this interface to
 * create a logger.
 */
interface LogFactory {

    /**
     * Method responsible for obtaining a Logger instance.
     *
     * @param name Logger name.
     *
     * @return the logger.
     */
    fun getLogger(name: String): Logger

    /**
     * Method responsible for obtaining a Logger instance.
     *
     * @param clazz Logger class.
     *
     * @return the logger.
     */
    fun getLogger(clazz: Class<*>): Logger

    /**
     * Method responsible for creating a Logger.
     *
     * @param name
     * @param level
     */
    fun setLogger(name: String, level: LogLevel)

    /**
     * Method responsible for creating a Logger.
     *
     * @param clazz
     * @param level
     */
    fun setLogger(clazz: Class<*>, level: LogLevel)

    /**
     * Method responsible for encapsulating the creation of a logger for the external framework.
     *
     * @param config LogConfig object with the static configuration of the file.
     * @param context The [Context] of where this configuration will be performed.
     */
    fun configure(config: LogConfig, context: Context? = null)

    /**
     * Null is accepted. The SLF4J implementation then leaves the pinpad loggers' levels unchanged.
     */
    fun configurePinpadLevel(level: LogLevel?)

    /**
     * Method responsible for configuring the log level of the external framework.
     *
     * @param level Log level.
     */
    fun level(level: LogLevel)

    /**
     * Method responsible for finding the path of the log file to be used.
     *
     * @param context The [Context] of where the log file must be found.
     * @return the path of the log file.
     */
    fun getFileName(context: Context? = null): String = "${getDirectory(context)}/logger.log"

    /**
     * Method responsible for finding the path to rotate the log.
     *
     * @param context The [Context] of where the log rotation file must be found.
     * @return the rotation directory path.
     */
    fun getBackupFileName(context: Context? = null): String =
        "${getDirectory(context)}/archived/logger-%d{yyyy-MM-dd}.%i.log"

    /**
     * Method responsible for find the directory path where logging is found.
     *
     * @param context The [Context] of where the log directory must be found.
     * @return the log directory path.
     */
    fun getDirectory(context: Context? = null): String {
        // From Android 11 (R) on, and only when a context is given, logs go under the app's
        // external Documents directory. Otherwise they go under the shared external storage root.
        // If getExternalFilesDir returns null, the path becomes "null/DTEFMobile/logs".
        // getFileName and getBackupFileName both build on this directory.
        return if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "${context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.path}/DTEFMobile/logs"
        } else {
            "${Environment.getExternalStorageDirectory().path}/DTEFMobile/logs"
        }
    }

}
