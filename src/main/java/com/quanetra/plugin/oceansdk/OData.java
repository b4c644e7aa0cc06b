/*
 * Holds SDK data as a map from attribute names to string values, with typed setters and getters
 * that convert to and from text, and JSON helpers that turn the whole map into a JSON object
 * string and back. Every value is kept as a string, so typed reads parse the stored text on each
 * call. They fall back to a default only when the name is missing or maps to an empty string. The
 * nested data classes all share this storage and behavior through BaseData.
 */
package com.quanetra.plugin.oceansdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OData {

    public static class BaseData {
        /**
         * Public and mutable, so outside code can replace it or set it to null; isEmpty checks for
         * null, while the other methods assume a map is present.
         */
        public Map<String, String> m_attMap;

        public BaseData() {
            if (m_attMap == null) {
                m_attMap = new HashMap<>();
            }
        }

        public boolean isEmpty() {
            return m_attMap == null || m_attMap.isEmpty();
        }

        public void SetData(String attName, String attValue) {
            m_attMap.put(attName, attValue);
        }

        public void SetBool(String attName, Boolean attValue) {
            // Booleans are stored as "1" or "0", so GetBool can read them back through GetInt.
            m_attMap.put(attName, attValue ? "1" : "0");
        }

        public void SetInt(String attName, int attValue) {
            m_attMap.put(attName, String.valueOf(attValue));
        }

        public void SetFloat(String attName, float attValue) {
            m_attMap.put(attName, String.valueOf(attValue));
        }

        /**
         * Parses the value as JSON array text and returns each element's toString, so "[\"a\",2]"
         * gives {"a", "2"}. A missing or empty value, or text that is not a JSON array, gives a
         * zero-length array instead of null.
         */
        public String[] GetStringArray(String AttName) {

            String strs[] ;
            OLog.i(" get data :"+GetData(AttName));
            if(!"".equals(GetData(AttName))&&!GetData(AttName).isEmpty()) {
                JSONArray jValue = null;
                try{
                    jValue = new JSONArray(GetData(AttName));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (jValue == null) {
                    // value is not a JSON array
                    strs = new String[0];
                } else {
                    strs = new String[jValue.length()];
                    for (int i = 0; i < jValue.length(); i++) {
                        try {
                            OLog.i("Value"+i+jValue.get(i));
                            strs[i] = jValue.get(i).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                OLog.w("is null");
                strs = new String[0];
            }

            return strs;
        }

        public String GetData(String attName) {
            return GetData(attName, "");
        }

        public String GetData(String attName, String defaultValue) {
            String value = m_attMap.get(attName);
            if (value == null) {
                value = defaultValue;
            }
            return value;
        }

        public int GetInt(String attName) {
            return GetInt(attName, 0);
        }

        /**
         * A missing or empty value returns defaultValue; any other text must be a decimal integer,
         * because Integer.parseInt throws NumberFormatException on text such as "1.5".
         */
        public int GetInt(String attName, int defaultValue) {
            String value = GetData(attName);
            int i;
            if (!"".equals(value)) {
                i = Integer.parseInt(value);
            } else {
                i = defaultValue;
            }
            return i;
        }

        public long GetLong(String attName) {
            return GetLong(attName, 0L);
        }

        /**
         * Same rule as GetInt but with long range, so "3000000000" parses here but not in GetInt.
         */
        public long GetLong(String attName, Long defaultValue) {
            String value = GetData(attName);
            long i;
            if (!"".equals(value)) {
                i = Long.parseLong(value);
            } else {
                i = defaultValue;
            }
            return i;
        }

        public float GetFloat(String attName) {
            return GetFloat(attName, 0.0f);
        }

        public float GetFloat(String attName, float defaultValue) {
            String value = GetData(attName);
            return !"".equals(value) ? Float.parseFloat(value) : defaultValue;
        }

        /**
         * Goes through GetInt, so any non-zero integer text is true: "1" or "2" give true and "0"
         * gives false. A missing name gives defaultValue because it is first mapped to 1 or 0.
         */
        public boolean GetBool(String attName, boolean defaultValue) {
            int value = GetInt(attName, defaultValue ? 1 : 0);
            return value != 0;
        }

        /**
         * If the source lacks the name, GetData supplies "", so the name is still set here, to an
         * empty string, rather than left out.
         */
        public void CopyAtt(BaseData _in_data, String _in_att_name) {
            SetData(_in_att_name, _in_data.GetData(_in_att_name));
        }

        /**
         * Adds or overwrites every entry of the source map; names present only in this object are
         * kept.
         */
        public void CopyAttByData(BaseData _in_data) {

            Iterator<Map.Entry<String, String>> it = _in_data.m_attMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                SetData(key, value);
            }
        }

        /**
         * Values go into the JSON object as strings, so after SetInt("lv", 3) the result is
         * {"lv":"3"}, not a number.
         */
        public String DataToString() {
            JSONObject jsData = new JSONObject();

            Iterator<Map.Entry<String, String>> it = m_attMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();

                try {
                    jsData.put(key, value);
                } catch (JSONException expt) {
                    OLog.e(expt.toString());
                }
            }

            return jsData.toString();
        }

        /**
         * With clear set, the old entries are dropped before parsing, so input that fails to parse
         * leaves the map empty. JSON object text sets one entry per key. If the text is not a
         * non-empty object, it is retried as a JSON array whose elements are stored under their
         * indexes, so "[\"x\",\"y\"]" stores "x" under "0" and "y" under "1".
         */
        public void StringToData(String _in_str, boolean clear) {
            if (clear) {
                m_attMap.clear();
            }
            JSONObject attJS;
            JSONArray attJA;

            boolean isSucc = false;
            try {
                attJS = new JSONObject(_in_str);
                if (attJS != null && attJS.length() != 0) {
                    Iterator<?> it = attJS.keys();
                    while (it.hasNext()) {
                        String attName = it.next().toString();
                        String attValue = attJS.getString(attName);
                        SetData(attName, attValue);
                    }

                    // Set only after every key is copied. If getString throws part way, the keys
                    // already copied stay and the array attempt runs, which throws for object
                    // text.
                    isSucc = true;
                } else {
                    OLog.w("StringToData returns Empty, the input string is : " + _in_str);
                }
            } catch (JSONException ex) {
                OLog.e("Json Compose Error : " + ex.toString());
            }

            if (!isSucc) {
                try {
                    attJA = new JSONArray(_in_str);
                    if (attJA != null && attJA.length() != 0) {
                        for (int i = 0; i < attJA.length(); i++) {
                            String attName = String.valueOf(i);
                            String attValue = attJA.getString(i);
                            SetData(attName, attValue);
                        }
                    } else {
                        OLog.w("StringToData returns Empty, the input string is : " + _in_str);
                    }
                } catch (JSONException ex) {
                    OLog.e("Json Array Compose Error : " + ex.toString());
                }
            }
        }

        /**
         * Replaces rather than merges the current entries.
         */
        public void StringToData(String _in_str) {

            StringToData(_in_str, true);
        }

        public void Clear() {
            m_attMap.clear();
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // platform data
    //////////////////////////////////////////////////////////////////////////
    public static class PlatformData extends BaseData {
    }

    /**
     * This and the other nested data classes add no members; each is a BaseData that differs only
     * in its type.
     */
    public static class UserInfoData extends BaseData {
    }

    public static class PayInfoData extends BaseData {
    }

    public static class LoginResultData extends BaseData {
    }

    public static class PayResultData extends BaseData {
    }

    public static class ShareData extends BaseData {
    }

    public static class ItemListData extends BaseData{
    }

}
