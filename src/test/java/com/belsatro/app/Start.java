package com.belsatro.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Starts the app under Robolectric: `mvn -q test-compile exec:java [-Dexec.args="belsatro://map/helsinki [shot.png]"]`.
 * The backend stand-in serves sample-data/ (or the folder in -Dbelsatro.data).
 */
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("belsatro.start.url", args[0]);
        }
        System.setProperty("belsatro.start.shot", args.length > 1 ? args[1] : "target/screenshot.png");
        Result result = new JUnitCore().run(Request.method(Launcher.class, "session"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
