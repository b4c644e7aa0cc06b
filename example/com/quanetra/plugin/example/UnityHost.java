// Plays Unity, the host these machines lack: Android (Robolectric) starts oceanplaywith.MainActivity,
// then each line of the calls file (-Dcalls=...) is one Call* made on it, the method name and then its
// arguments separated by spaces. It prints each return value and each message UnitySendMessage got.
// Start: mvn -q test -Dtest=UnityHost -Dcalls=example/calls.txt -Dsurefire.failIfNoSpecifiedTests=false
package com.quanetra.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanetra.plugin.oceanplaywith.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric, so MainActivity and the Android calls it makes work on the JVM. The
 * single test method is the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Index of the next UnityPlayer log entry not yet printed. It carries over between
     * printUnityMessages calls, so each message is printed once.
     */
    private int seen = 0;

    @Test
    public void play() throws Exception {
        // The calls file path comes from the calls system property, falling back to
        // example/calls.txt relative to the working directory.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        // setup() takes the activity through create, start and resume before any call runs, so
        // startup messages print before the first call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printUnityMessages();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            System.out.println("> " + line);
            // Lookup uses only the name and the argument count. For "Login google 1" the first
            // method named Login with two parameters is chosen.
            Method method = find(activity.getClass(), parts[0], args.length);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // Only boolean and int parameters are converted, so "true" becomes Boolean.TRUE
                // for a boolean parameter. Any other parameter type gets the raw token string.
                values[i] = type == boolean.class ? Boolean.parseBoolean(args[i])
                        : type == int.class ? Integer.parseInt(args[i]) : args[i];
            }
            Object result = method.invoke(activity, values);
            // Void methods print nothing. Others print their result, null included.
            if (method.getReturnType() != void.class) {
                System.out.println("  returned: " + result);
            }
            printUnityMessages();
        }
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared method
     * matching name and count. setAccessible lets private methods be called too.
     */
    private static Method find(Class<?> type, String name, int argCount) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == argCount) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + argCount + " arguments");
    }

    private void printUnityMessages() {
        // Runs the pending main-looper tasks first, so messages sent from posted Handler work are
        // logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        for (; seen < logs.size(); seen++) {
            System.out.println("  Unity got " + logs.get(seen).msg);
        }
    }
}
