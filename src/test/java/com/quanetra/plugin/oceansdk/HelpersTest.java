/*
 * Tests the plugin's helper code under Robolectric: OUtil's string, asset, JSON, file, dialog and
 * intent helpers, the guest id it keeps, OData.BaseData's parse and write round trip,
 * SharedPreferencesUtil and the three loggers. Each test works on the activity field inherited
 * from HostTest. The logger test changes the static levels of OLog and NLog and puts them back in
 * finally, so later tests see the old levels. The folder test switches the shadowed external
 * storage state, which decides whether clearFolder deletes anything.
 */
package com.quanetra.plugin.oceansdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.quanetra.plugin.HostTest;
import com.quanetra.plugin.androidnative.utils.AN_Logger;
import com.quanetra.plugin.nativeutils.NLog;
import com.quanetra.plugin.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends HostTest {

    @Test
    public void utilHelpersDoTheirWork() throws Exception {
        assertEquals(12, OUtil.getIntFromString("12"));
        // A string that is not a number gives 0 instead of throwing.
        assertEquals(0, OUtil.getIntFromString("twelve"));
        // The CPSettings.txt asset must hold a channel_id key, and a missing asset gives an empty
        // string rather than null or an exception.
        assertTrue(OUtil.getFromAssets(activity, "CPSettings.txt").contains("\"channel_id\""));
        assertEquals("", OUtil.getFromAssets(activity, "missing.txt"));
        assertTrue(OUtil.arrayContainsStr(new String[]{"a", "b"}, "b"));
        // Searching for null gives false even though the array is not empty.
        assertFalse(OUtil.arrayContainsStr(new String[]{"a"}, null));
        // Every element is followed by a semicolon, the last one included, so two elements give
        // "a;b;".
        assertEquals("a;b;", OUtil.outArrayElements(new String[]{"a", "b"}));
        // Two decimals are kept, so 3.14159 becomes "3.14".
        assertEquals("3.14", OUtil.floatToString(3.14159f));
        assertTrue(OUtil.isScreenOriatationPortrait(activity));

        OUtil.showDialog("Saved", activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The argument is JSON, and the URL to open is read from its "extra" field.
        new OUtil().openURL(activity, "{\"extra\":\"https://example.com/news\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        // A null component means an implicit ACTION_VIEW intent that the system resolves, not one
        // bound to a fixed app.
        assertNull(view.getComponent());
        // A restart finishes this activity and starts the same intent again, which the two asserts
        // below check.
        new OUtil().restartActivity(activity);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearFolderDeletesOnlyFilesWhenStorageIsMounted() throws Exception {
        // The folder gets one file and one subfolder, and the path is passed with a trailing
        // slash.
        File dir = new File(activity.getCacheDir(), "shots");
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdirs());
        File shot = new File(dir, "a.png");
        assertTrue(shot.createNewFile());
        // While external storage is reported as removed, clearFolder deletes nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        OUtil.clearFolder(dir.getPath() + "/");
        assertTrue(shot.exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OUtil.clearFolder(dir.getPath() + "/");
        assertFalse(shot.exists());
        // Only plain files are deleted, so the subfolder survives.
        assertTrue(sub.exists());
    }

    @Test
    public void modifyJSArrayMapsKeysWithFallbacksAndSkipsNonObjects() throws Exception {
        // The first rule renames a to b and gives a number with fallback 7; the second renames n
        // to name and gives text with no fallback.
        OUtil.replaceKeyInfo[] keys = {
                new OUtil.replaceKeyInfo("a", "b", "7", true),
                new OUtil.replaceKeyInfo("n", "name", null, false)};
        // Tracing the input: the first object becomes {"b":1,"name":"x"}, and "drop" disappears
        // because no rule names it. The "text" element is skipped because it is not an object. {}
        // gets both fallbacks, so the result has two elements.
        JSONArray out = new JSONArray(OUtil.modifyJSArray("[{\"a\":\"1\",\"n\":\"x\",\"drop\":1},\"text\",{}]", keys));
        assertEquals(2, out.length());
        assertEquals("{\"b\":1,\"name\":\"x\"}", out.getJSONObject(0).toString());
        assertEquals("{\"b\":7,\"name\":\"\"}", out.getJSONObject(1).toString());
        // Input that does not parse gives an empty array, not an error.
        assertEquals("[]", OUtil.modifyJSArray("not json", keys));
        // "x" cannot be read as a number, so b becomes 0 and the fallback 7 is not used.
        assertEquals("[{\"b\":0}]", OUtil.modifyJSArray("[{\"a\":\"x\"}]", new OUtil.replaceKeyInfo[]{keys[0]}));
    }

    @Test
    public void guestIdIsBuiltFromTheDeviceOnceAndKept() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The id is a dash followed by ANDROID_ID. It is stored on the first call, so the change
        // of ANDROID_ID on the next line does not alter it.
        assertEquals("-abc", OUtil.getGuestId(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "def");
        assertEquals("-abc", OUtil.getGuestId(activity));
    }

    @Test
    public void guestIdIsRandomWhenTheDeviceGivesNothing() {
        // With this ANDROID_ID value, getGuestId falls back to a random 36-character id, and the
        // next call returns the same one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = OUtil.getGuestId(activity);
        assertEquals(36, id.length());
        assertEquals(id, OUtil.getGuestId(activity));
    }

    @Test
    public void dataBagReadsObjectsArraysAndBadText() {
        OData.BaseData data = new OData.BaseData();
        // Values held as strings are converted on read: "12" reads as the int 12, and "2" reads as
        // true.
        data.StringToData("{\"n\":\"12\",\"flag\":\"2\",\"list\":[1,\"b\"]}");
        assertEquals(12, data.GetInt("n"));
        assertEquals(5, data.GetInt("missing", 5));
        assertTrue(data.GetBool("flag", false));
        // Mixed array items are all returned as strings.
        assertArrayEquals(new String[]{"1", "b"}, data.GetStringArray("list"));
        data.SetBool("on", true);
        data.SetFloat("f", 1.5f);
        OData.BaseData copy = new OData.BaseData();
        // The bag is written back to text and parsed into a new bag, where SetBool(true) reads
        // back as "1".
        copy.StringToData(data.DataToString());
        assertEquals("1", copy.GetData("on"));
        assertEquals(1.5f, copy.GetFloat("f"), 0f);

        // A JSON array replaces the previous contents and its items are keyed by index, so the old
        // key n reads as an empty string.
        data.StringToData("[\"x\",\"y\"]");
        assertEquals("x", data.GetData("0"));
        assertEquals("y", data.GetData("1"));
        assertEquals("", data.GetData("n"));
        // With false as the second argument, text that fails to parse leaves the old contents in
        // place.
        data.StringToData("{broken", false);
        assertEquals("x", data.GetData("0"));
        // With the default one-argument form, the same bad text empties the bag.
        data.StringToData("{broken");
        assertTrue(data.isEmpty());
    }

    @Test
    public void preferencesSaveReadAndClear() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(activity, "test_prefs");
        assertTrue(prefs.save("s", "v"));
        assertTrue(prefs.save("i", 3));
        assertTrue(prefs.save("b", true));
        assertTrue(prefs.save("f", 0.5f));
        assertEquals("v", prefs.read("s"));
        assertEquals(3, prefs.readInt("i", 0));
        assertTrue(prefs.readBoolean("b", false));
        assertEquals(0.5f, prefs.readFloat("f", 0f), 0f);
        assertTrue(prefs.remove("s"));
        assertNull(prefs.read("s"));
        // After s is removed, only i, b and f remain.
        assertEquals(3, prefs.getAll().size());
        assertTrue(prefs.cleanData());
        // cleanData removes every key, so the given default 9 comes back.
        assertEquals(9, prefs.readInt("i", 9));

        // A helper built with a null context fails softly: save returns false, and read and getAll
        // return null.
        SharedPreferencesUtil none = new SharedPreferencesUtil(null);
        assertFalse(none.save("s", "v"));
        assertNull(none.read("s"));
        assertNull(none.getAll());
    }

    @Test
    public void loggersKeepTheirLevels() {
        ShadowLog.clear();
        int oLevel = OLog.curLogLevel;
        int nLevel = NLog.curLogLevel;
        try {
            // At WARN, the info call on OLog and the debug call on NLog must not be logged.
            OLog.curLogLevel = Log.WARN;
            NLog.curLogLevel = Log.WARN;
            OLog.i("quiet");
            OLog.w("loud", true);
            NLog.d("quiet");
            NLog.e("also loud");
            AN_Logger.Log("native");
            StringBuilder seen = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OceanSdk")) {
                seen.append(item.type).append(':').append(item.msg).append('\n');
            }
            // Both loggers write under the tag OceanSdk. OLog's warning with true is prefixed by a
            // com.quanetra method name ending in "(): ", while NLog's error is logged as given.
            assertTrue(seen.toString(), seen.toString().matches(Log.WARN + ":com\\.quanetra\\.[\\w.]+\\(\\): loud\n"
                    + Log.ERROR + ":also loud\n"));
            // AN_Logger writes under its own tag, AndroidNative, and neither level set here stops
            // it.
            assertEquals("native", ShadowLog.getLogsForTag("AndroidNative").get(0).msg);
        } finally {
            OLog.curLogLevel = oLevel;
            NLog.curLogLevel = nLevel;
        }
    }
}
