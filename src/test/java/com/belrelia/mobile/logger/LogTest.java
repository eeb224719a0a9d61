package com.belrelia.mobile.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void logsUnconfigured() {
        ch.qos.logback.classic.Logger root =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        ListAppender<ILoggingEvent> seen = new ListAppender<>();
        seen.start();
        root.addAppender(seen);
        try {
            Log.i("Caixa", "venda aberta");
            Log.getLogger(LogTest.class).error("tef", "falha");
        } finally {
            root.detachAppender(seen);
        }
        assertEquals("venda aberta", seen.list.get(0).getFormattedMessage());
        assertEquals("Caixa", seen.list.get(0).getLoggerName());
        assertEquals("tef: falha", seen.list.get(1).getFormattedMessage());
    }

    @Test
    public void configureWritesRollingFileWithPinpadLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Log.configure(new LogConfig(30, "100mb", "2mb", LogLevel.INFO, LogLevel.DEBUG), context);
        Log.getLogger(LogTest.class).debug("linha debug descartada");
        Log.getLogger(LogTest.class).info("linha info");
        LoggerFactory.getLogger(LogType.APOS.DEFAULT.getValue()).debug("linha debug do pinpad");
        LoggerFactory.getLogger("ICCCommander").debug("linha debug do leitor");

        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DTEFMobile/logs/logger.log");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("INFO"));
        assertTrue(text.contains("LogTest: linha info"));
        assertTrue(text.contains("Pinpad: linha debug do pinpad"));
        assertTrue(text.contains("ICCCommander: linha debug do leitor"));
        assertFalse(text.contains("descartada"));
    }
}
