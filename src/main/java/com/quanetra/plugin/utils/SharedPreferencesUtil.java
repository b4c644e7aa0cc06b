/*
 * Wraps one private SharedPreferences file, named "OceanSdkPrefs" unless the caller gives a name,
 * for reading and writing string, int, boolean and float values by key. Each write goes through
 * one Editor created in the constructor, and commit() saves it synchronously and returns its
 * result. If the Context was null, sp and editor stay null: writes then return false and reads
 * return the caller's default, or null.
 */
package com.quanetra.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * <p>
 * 功能描述:SP的读取和存储
 * </p>
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "OceanSdkPrefs";   //默认的sp名字
    private static final int MODE = Context.MODE_PRIVATE;  //模式为 私有
    private SharedPreferences sp;
    /**
     * The same Editor is reused for every write, so pending edits pile up on it until the next
     * commit().
     */
    private SharedPreferences.Editor editor;
    private String sp_name;     //名字

    //使用默认名字的构造方法
    public SharedPreferencesUtil(Context context) {
        sp_name = SP_NAME;      //先赋值默认的名字
        // With a null context nothing is opened, and every later call falls back to its "no
        // storage" result.
        if (context != null) {
            sp = context.getSharedPreferences(sp_name, MODE);   //get的到SP
        }
        if (sp != null) {
            editor = sp.edit();     //传的到editor
        }
    }

    //带有参数的构造方法
    public SharedPreferencesUtil(Context context, String sp_name) {
        this.sp_name = sp_name;
        if (context != null) {
            sp = context.getSharedPreferences(this.sp_name, MODE);   //get的到SP
        }
        if (sp != null) {
            editor = sp.edit();     //传的到editor
        }
    }

    //保存字符串
    public boolean save(String key, String value) {
        boolean flag = false;
        // A missing editor is reported as a failed save instead of throwing.
        if (editor == null) {
            return flag;
        }
        // Locking on this keeps another thread's put or clear on this instance's shared Editor out
        // of the gap before this commit(), which would otherwise save both edits together.
        synchronized (this) {
            editor.putString(key, value);
            // commit() writes to disk before returning, so the caller's thread blocks; false means
            // the write failed.
            flag = editor.commit();
        }
        return flag;
    }

    //保存int
    public boolean save(String key, int value) {
        boolean flag = false;
        if (editor == null) {
            return flag;
        }
        synchronized (this) {
            editor.putInt(key, value);
            flag = editor.commit();
        }
        return flag;
    }

    //保存boolean
    public boolean save(String key, boolean value) {
        boolean flag = false;
        if (editor == null) {
            return flag;
        }
        synchronized (this) {
            editor.putBoolean(key, value);
            flag = editor.commit();
        }
        return flag;
    }

    //保存float
    public boolean save(String key, float value) {
        boolean flag = false;
        if (editor == null) {
            return flag;
        }
        synchronized (this) {
            editor.putFloat(key, value);
            flag = editor.commit();
        }
        return flag;
    }

    //移除某一个值
    public boolean remove(String key) {
        boolean flag = false;
        if (editor == null) {
            return flag;
        }
        synchronized (this) {
            editor.remove(key);
            flag = editor.commit();
        }
        return flag;
    }

    /**
     * 根据key读取value
     */
    public String read(String key) {
        // null covers both a missing key and a missing sp, so the caller cannot tell them apart.
        String str_value = null;
        if (sp != null) {
            synchronized (this) {
                str_value = sp.getString(key, null);
            }
        }
        return str_value;
    }

    //读取int 值
    public int readInt(String key, int default_value) {
        // Android's getInt throws ClassCastException if the key holds another type; only the
        // missing-key case falls back to default_value.
        int result = default_value;
        if (sp != null) {
            synchronized (this) {
                result = sp.getInt(key, default_value);
            }
        }
        return result;
    }

    //读取boolean 值
    public boolean readBoolean(String key, boolean default_value) {
        boolean result = default_value;
        if (sp != null) {
            synchronized (this) {
                result = sp.getBoolean(key, default_value);
            }
        }
        return result;
    }

    //读取float 值
    public float readFloat(String key, float default_value) {
        float result = default_value;
        if (sp != null) {
            synchronized (this) {
                result = sp.getFloat(key, default_value);
            }
        }
        return result;
    }

    //清空里面的内容
    public boolean cleanData() {
        boolean flag = false;
        if (editor == null) {
            return flag;
        }
        synchronized (this) {
            // clear() removes every key in this file, not just the keys this class wrote.
            editor.clear();
            flag = editor.commit();
        }
        return flag;
    }

    /**
     * 返回保存的所有值
     */
    public Map<String, Object> getAll() {
        // Returns null rather than an empty map when sp is missing, so callers must check for
        // null.
        Map<String, Object> data = null;
        if (sp == null) {
            return data;
        }
        synchronized (this) {
            data = (Map<String, Object>) sp.getAll();
        }
        return data;
    }
}
