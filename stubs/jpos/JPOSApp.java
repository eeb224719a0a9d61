// Stand-in for the JavaPOS start-up of the H400's vendor stack (jpos.JPOSApp), which no registry
// serves. start points javapos's own loader at the app's jpos.xml (a classpath resource, read by
// javapos's JavaxRegPopulator), whose entry H400P names the stand-in printer service
// (H400PrinterService), then runs the caller's Runnable; stop unloads the entries again, so that
// opening H400P fails until the next start.
package jpos;

import android.content.Context;

import java.util.Collections;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.xml.JavaxRegPopulator;
import jpos.loader.JposServiceLoader;

public final class JPOSApp {

    private static final String POPULATOR_CLASS = "jpos.config.regPopulatorClass";
    private static final String POPULATOR_FILE_URL = "jpos.config.populatorFileURL";

    private JPOSApp() {
    }

    public static synchronized void start(Context context, Runnable onStarted) {
        System.setProperty(POPULATOR_CLASS, JavaxRegPopulator.class.getName());
        System.setProperty(POPULATOR_FILE_URL, JPOSApp.class.getClassLoader().getResource("jpos.xml").toString());
        JposServiceLoader.getManager().reloadEntryRegistry();
        onStarted.run();
    }

    public static synchronized void stop() {
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        for (Object entry : Collections.list(registry.getEntries())) {
            registry.removeJposEntry((JposEntry) entry);
        }
    }
}
