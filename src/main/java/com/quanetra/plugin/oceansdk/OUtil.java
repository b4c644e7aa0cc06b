/*
 * Static helpers shared across the SDK: reading manifest meta-data and asset text, reshaping JSON
 * arrays by renaming keys, number and string formatting, a simple dialog, clearing a folder,
 * posting key events to a log endpoint, and building a persistent guest id. Several helpers catch
 * their own exceptions, print them and fall back to a default such as false, 0, "", null or an
 * empty array instead of throwing. logKeyEvent depends on the static keyEventUrl being set first,
 * and until then it returns without sending. openURL and restartActivity are instance methods and
 * need an OUtil object, while the rest are static.
 */
package com.quanetra.plugin.oceansdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.widget.TextView;

import com.quanetra.plugin.utils.DeviceUtil;
import com.quanetra.plugin.utils.HttpUtil;
import com.quanetra.plugin.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK公共工具类
 */
public class OUtil {

    //判断当前apk是否为debuggable模式
    public static boolean isApkDebugable(Context context){
        try{
            ApplicationInfo info= context.getApplicationInfo();
            // The debuggable setting is one bit in info.flags. Masking with FLAG_DEBUGGABLE and
            // testing for non-zero reads that bit. Any exception yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }catch(Exception e){

        }
        return false;
    }


    //modifyJSArray() 参数构建replaceKeyInfo
    public static class   replaceKeyInfo{
        /**
         * keyBefore is looked up in each source object, and keyAfter names the key written to the
         * new object.
         */
        public String keyBefore,	keyAfter;
        /**
         * Used when keyBefore is absent. Null counts as "".
         */
        public String fallbackValue;
        /**
         * When true, the value is parsed with getIntFromString and stored as a number instead of
         * text.
         */
        public boolean isInt;
        public   replaceKeyInfo(String _keyBefore,String _keyAfter,String _fallbackValue, boolean _isInt){
            keyBefore=_keyBefore;
            keyAfter=_keyAfter;
            fallbackValue=_fallbackValue;
            isInt=_isInt;
        }
    }


    //将原本json数组中的key，替换成replaceArray中指定的key，并且创建新的json数组
    public static JSONArray modifyJSArray(JSONArray jSArrayBefore, replaceKeyInfo[] replaceArray) {
        JSONArray   jSArrayAfter = new JSONArray();
        String keyBefore,keyAfter, fallbackValue;
        boolean             isInt;
        String              valueBefore;
        // A null array is only logged, and the method then returns an empty array, not null.
        if (jSArrayBefore == null) {
            OLog.w("modifyJSArray JSONArray null");
        }
        else {
            OLog.w("modifyJSArray JSONArray"+ jSArrayBefore.toString());
            for (int i = 0; i < jSArrayBefore.length(); i++) {
                JSONObject jSObjectAfter = new JSONObject();
                try {
                    // getJSONObject throws for an element that is not an object. The catch then
                    // skips that element, so the output can be shorter than the input.
                    JSONObject jSObjectBefore = jSArrayBefore.getJSONObject(i);
                    if (jSObjectBefore != null) {
                        for (replaceKeyInfo  oneInfo: replaceArray) {
                            keyBefore = oneInfo.keyBefore;
                            keyAfter = oneInfo.keyAfter;
                            isInt = oneInfo.isInt;
                            fallbackValue = oneInfo.fallbackValue;
                            if (fallbackValue == null) {
                                fallbackValue = "";
                            }
                            // A missing key takes the fallback, and a null fallback becomes "".
                            // Keys not listed in replaceArray are dropped. Example:
                            // {"a":"1","x":"y"} with ("a","b",null,true) gives {"b":1}. An int
                            // value that does not parse becomes 0.
                            valueBefore = jSObjectBefore.optString(keyBefore, fallbackValue);
                            if (isInt) {
                                jSObjectAfter.put(keyAfter, getIntFromString(valueBefore));
                            } else {
                                jSObjectAfter.put(keyAfter, valueBefore);
                            }
                        }
                        // Added only after every entry of replaceArray has been applied, with keys
                        // written in replaceArray order.
                        jSArrayAfter.put(jSObjectAfter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return   jSArrayAfter;
    }

    /**
     * String form: parses dataArray, reshapes it with the overload above and returns the JSON
     * text.
     */
    public static String modifyJSArray(String dataArray, replaceKeyInfo[] ipReplaceArray) {

        OLog.w("modifyJSArray String"+dataArray);
        JSONArray jSArray = null;
        try {
            jSArray = new JSONArray(dataArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // If the text does not parse, jSArray is still null here, and the overload then returns an
        // empty array, so the result is "[]".
        return modifyJSArray(jSArray, ipReplaceArray).toString();
    }


    //安全的将string转为int
    public static int getIntFromString(String str){
        int value=0;
        try{
            // Null, empty or non-numeric text, or a value outside int range, all give 0. For
            // example, "12" gives 12 and "12a" gives 0.
            value=Integer.parseInt(str);
        }catch(NumberFormatException   e){
            e.printStackTrace();
        }
        return value;
    }

    //读取assets文件夹下的文本文件
    public static String getFromAssets(Context _in_context,String _in_fileName){
        // try-with-resources closes both readers even when reading fails.
        try (InputStreamReader inputReader = new InputStreamReader(_in_context.getResources().getAssets().open(_in_fileName) );
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";
            String Result="";
            while((line = bufReader.readLine()) != null){
                OLog.i("ReadText:"+line);
                // readLine strips line breaks and none are added back, so lines "a" and "b" come
                // back as "ab". A missing asset or a read error returns "".
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    //判断是否是竖屏模式
    static public boolean isScreenOriatationPortrait(Context context) {
        return context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // 判断某个字符串数组中是否包含某个字符串
    public static boolean arrayContainsStr(String[] strs, String str ){
        // Returns true at the first element equal to str. An empty array gives false.
        if(strs.length>0){
            for(String tempStr:strs){
                if(tempStr.equals(str)){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }

    }


    //数组元素全部展示出来
    public static String outArrayElements(String[] strs){
        String tempStr="";

        if(strs.length==0){
            tempStr="";
        }else{
            for(String str:strs){
                // Every element is followed by ";", including the last, so {"a","b"} gives "a;b;".
                tempStr+=str+";";
            }
        }
        return tempStr;
    }


    //清空文件夹
    public static  void clearFolder(String path) {
        OLog.i("clearPath:"+path);
        // Nothing is deleted unless external storage is mounted, whatever folder path names.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            OLog.i("clear Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)");
            File file = new File(path);
            OLog.i("file.exists():"+String.valueOf(file.exists())+"file.isDirectory():"+String.valueOf(file.isDirectory()));
            if(file.exists()&&file.isDirectory()){
                OLog.w("clear file.exists()&&file.isDirectory()");
                if(file.list().length>0){
                    OLog.w("clear file.list().length>0");
                    String[]strs =  file.list();
                    for(int i = 0;i < strs.length;i ++){
                        // The name is appended to path directly, so path needs a trailing
                        // separator; "/x/" and "f" give "/x/f". Only plain files are deleted, and
                        // subfolders and their contents remain.
                        File singleFile = new File(path+strs[i]);
                        if(singleFile.isFile()){
                            OLog.w("clear singleFile.isFile()");
                            singleFile.delete();
                        }
                    }

                }
            }
        }
    }
    //显示提示框
    public static void showDialog( String tipstr,Context context) {
        Dialog tipDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");

        TextView msgView =new  TextView(context);
        msgView.setText(tipstr);
        msgView.setGravity(Gravity.CENTER_HORIZONTAL);
        msgView.setTextSize(18);
        builder.setView(msgView);
        builder.setCancelable(true);
        // The single button closes the dialog, and setCancelable(true) also lets the back key
        // close it.
        builder.setNegativeButton("确定",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tipDialog=builder.create();
        // Showing a dialog needs the UI thread and a context that can show windows, such as an
        // Activity.
        tipDialog.show();
    }
    //浮点格式转为字符串
    public static String  floatToString(float _fValue){
        DecimalFormat  df=new DecimalFormat();
        // Pattern "0.00" keeps two decimals and at least one integer digit, so 3.14159f gives
        // "3.14" and 0.5f gives "0.50". The decimal separator follows the default locale.
        df.applyPattern("0.00");
        return df.format(_fValue);
    }

    /** cache for key-event url
     */
    public static String keyEventUrl = null;

    // 日志分析平台日志上传
    public static void logKeyEvent(Context context, String keyEvent, /*nullable*/ OData.BaseData platformData) {
        // Returns silently when there is no event name or when keyEventUrl has not been set.
        if (keyEvent == null || keyEvent.isEmpty() || keyEventUrl == null || keyEventUrl.isEmpty()) {
            return;
        }

        Boolean includeDetail = true;
        OData.BaseData uploadInfo = DeviceUtil.getIdentifierInfo(context, includeDetail);
        // When platformData is given, its channel_id and platform are added to the device info
        // before upload.
        if (platformData != null) {
            List<String> attList = new ArrayList<>(Arrays.asList(new String[] {
                    "channel_id",
                    "platform"
            }));
            for (String attName: attList) {
                uploadInfo.SetData(attName, platformData.GetData(attName));
            }
        }
        uploadInfo.SetData("Event", keyEvent);

        // Serialized on the calling thread, so the worker only posts a fixed string. keyEventUrl
        // is read when the thread runs, and the post result is not checked here.
        final String jsonString = uploadInfo.DataToString();
        OLog.i("logKeyEvent : " + jsonString);
        new Thread() {
            public void run() {
                HttpUtil.jsonHttpPost(keyEventUrl, jsonString);
            };
        }.start();
    }

    //打开URL
    public void  openURL(Context _in_context,String _in_data){
        OData.BaseData urlData=new OData.BaseData();
        // _in_data is parsed as OData text, and the URL is taken from its "extra" entry.
        urlData.StringToData(_in_data);
        OLog.i("_in_data:"+_in_data);
        Uri url = Uri.parse(urlData.GetData("extra"));
        OLog.i("url:"+url.toString());
        Intent it = new Intent(Intent.ACTION_VIEW,url);
        // The stock browser is tried first. If no such activity resolves, the component is cleared
        // so any app handling ACTION_VIEW can open the URL.
        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        if (it.resolveActivityInfo(_in_context.getPackageManager(), 0) == null) {
            it.setComponent(null);
        }
        _in_context.startActivity(it);
    }

    //重启Activity
    public void  restartActivity(Context _in_context){
        // _in_context must be an Activity, or the cast throws ClassCastException. The intent that
        // launched it is reused after finish, so the same activity starts again.
        Activity activity=(Activity)_in_context;
        Intent  intent=activity.getIntent();
        activity.finish();
        _in_context.startActivity(intent);
    }

    // 读取application下AndroidManifest中的meta-data
    public static String readMetaDataFromApplication(Activity activity, String key) {
        String value = null;
        if (key == null) {
            return value;
        }
        ApplicationInfo appInfo = null;
        try {
            // Reads from the application element. A missing key, missing meta-data or a non-string
            // value gives null, and a lookup failure is printed and also gives null.
            appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;

    }

    // 读取activity下AndroidManifest中的meta-data
    public static String readMetaDataFromActivity(Activity activity, String key) {
        String value = null;
        if (key == null) {
            return value;
        }
        ActivityInfo info = null;
        try {
            // Same as above, but reads meta-data declared on this activity's own manifest entry.
            info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            value = info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    //生成游客id
    protected final static String PREF_GUEST_ID = "pref_guest_id";
    /**
     * A stored id is returned first and saved again unchanged, so the id stays the same across
     * calls and launches.
     */
    public static String getGuestId(Activity activity) {
        SharedPreferencesUtil prefUtil = new SharedPreferencesUtil(activity);

        String guestId = prefUtil.read(PREF_GUEST_ID);
        if (guestId != null && !guestId.isEmpty()) {
            prefUtil.save(PREF_GUEST_ID, guestId);
            return guestId;
        }

        String imei = DeviceUtil.getIMEI(activity);
        if (imei == null) {
            imei = "";
        }
        String androidId = DeviceUtil.getAndroidID(activity);
        OLog.e("ANDROID_ID:" + androidId);
        if (androidId == null) {
            androidId = "";
        }
        // This particular ANDROID_ID value is treated as absent.
        if ("9774d56d682e549c".equals(androidId)) {
            androidId = "";
        }

        String guestInfo = "";
        // IMEI "123" with id "abc" gives "123-abc", no IMEI gives "-abc", and neither gives a
        // random UUID. Whichever result is chosen is stored, so it is reused later.
        if (!imei.isEmpty()) {
            guestInfo = imei;
        }
        if (!androidId.isEmpty()) {
            guestInfo = guestInfo + "-" + androidId;
        }
        if (guestInfo.isEmpty()) {
            guestInfo = UUID.randomUUID().toString();
        }

        guestId = guestInfo;
        prefUtil.save(PREF_GUEST_ID, guestId);

        return guestId;
    }

}
