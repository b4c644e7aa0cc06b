/*
 * Test helper that resets OceanBonjour.Instance() through reflection, starts MainActivity under
 * Robolectric and reads back the UnityPlayer log. Each log entry has the form
 * UnitySendMessage(TypeSDK, method, message). messages() splits each entry into method and
 * message, and last and count filter that list by method. ShadowLog is cleared on every start, so
 * entries logged before it are not seen.
 */
package com.quanetra.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanetra.plugin.oceanplaywith.MainActivity;
import com.quanetra.plugin.oceanplaywith.OceanBonjour;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the plug-in as Android does and reads what Unity receives (the UnityPlayer stand-in's log). */
public final class Host {
    private Host() {
    }

    /** The SDK object is a process-wide singleton: put it back to its fresh state, then start the activity. */
    public static ActivityController<MainActivity> start() {
        // With a null intent Robolectric builds the default launch intent.
        return start(null);
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        // Clearing the log first means messages() only sees what this start and later calls
        // produced.
        ShadowLog.clear();
        OceanBonjour bonjour = OceanBonjour.Instance();
        set(bonjour, "initState", 0);
        set(bonjour, "loginState", 0);
        set(bonjour, "curAccountType", 0);
        set(bonjour, "curBindAccountType", -1);
        set(bonjour, "mFacebookProfile", null);
        // userInfo is emptied through its own Clear rather than reset by reflection.
        bonjour.userInfo.Clear();
        // setup() takes the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static void stop(ActivityController<MainActivity> controller) {
        // Pauses, stops and destroys in lifecycle order.
        controller.pause().stop().destroy();
    }

    public static void set(Object target, String name, Object value) {
        // Searches the class and then its superclasses for a declared field, so a parent's private
        // field can be set too. A name found nowhere fails with AssertionError.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Each message Unity received, in order, as {method, message}. */
    public static List<String[]> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Every entry must have this form. "UnitySendMessage(TypeSDK, NotifyReceivePush,
            // {\"a\":1})" leaves "NotifyReceivePush, {\"a\":1}", which is split at the first ", "
            // into method and message.
            String body = item.msg.substring("UnitySendMessage(TypeSDK, ".length(), item.msg.length() - 1);
            int comma = body.indexOf(", ");
            out.add(new String[]{body.substring(0, comma), body.substring(comma + 2)});
        }
        return out;
    }

    /** The JSON of the last message Unity got for method, or null. */
    public static JSONObject last(String method) throws Exception {
        // Later matches overwrite earlier ones, so the newest message for the method is parsed. No
        // match gives null.
        String found = null;
        for (String[] m : messages()) {
            if (m[0].equals(method)) {
                found = m[1];
            }
        }
        return found == null ? null : new JSONObject(found);
    }

    public static int count(String method) {
        int n = 0;
        for (String[] m : messages()) {
            if (m[0].equals(method)) {
                n++;
            }
        }
        return n;
    }

    /** Messages the named stand-in logged. */
    public static String log(String tag) {
        StringBuilder out = new StringBuilder();
        // One line per log entry, each ending in a newline. No entries give "".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
