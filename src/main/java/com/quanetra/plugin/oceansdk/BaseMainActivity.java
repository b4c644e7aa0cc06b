/*
 * An Android activity on top of Unity's player activity that passes Unity-side calls and activity
 * lifecycle events to an SDK adapter held in mBonjour, and manages a splash image overlay and
 * immersive fullscreen. onCreate loads platform settings from an asset text file and picks one
 * JSON block from a config asset: "dev" for debuggable builds, otherwise the channel id, falling
 * back to "default". That block turns on crash reporting and the startup splash. mBonjour stays
 * null until a subclass calls setupBonjour, and the forwarding methods use it without a check, so
 * it has to be set before onStart runs. The static mActivityContext set in onCreate is the context
 * most calls pass on.
 */
package com.quanetra.plugin.oceansdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.quanetra.plugin.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMainActivity extends UnityPlayerActivity {
    /**
     * Set to this activity in onCreate; the Call methods and the splash code pass it on instead of
     * this.
     */
    public static Context mActivityContext = null;
    public static String mSdkName = "Default";
    /**
     * Null until setupBonjour runs; every Call forwarder and lifecycle override dereferences it
     * directly.
     */
    protected BaseBonjour mBonjour = null;
    /**
     * Null whenever the splash is not shown; SetSplashState(true) creates it lazily and
     * SetSplashState(false) drops it.
     */
    private ImageView mViewSplash = null;
    /**
     * Drawable resource name looked up by SetSplashState; SetSplashImg replaces it only with a
     * non-empty name.
     */
    private String mImgSplash = "flow";

    /**
     * Read by onSdkInitFinish; onCreate always recomputes it from the config block.
     */
    protected boolean mCloseSplashBySdk = true;
    /**
     * Becomes true only after crash reporting is initialised in onCreate, and gates
     * CallSendException.
     */
    protected boolean mIsBuglyOn = false;

    /**
     * Filled from CPSettings.txt in onCreate, then extended with device identifiers by
     * fillDeviceInfo.
     */
    public OData.BaseData mPlatformData = new OData.BaseData();
    /**
     * Holds the single config block chosen from cpconfig.txt, or stays empty when no block
     * matches.
     */
    public OData.BaseData mCpConfigData = new OData.BaseData();

    ///////////////// Unity 调用方法 ///////////////////////////////////////////////
    public void CallInitSDK() {
        OLog.i("call initSDK");
        mBonjour.initSDK(mActivityContext);
    }

    public void CallLogin() {
        OLog.i("call login");
        mBonjour.showLogin();
    }

    public void CallLogout() {
        OLog.i("call logout:");
        mBonjour.showLogout();
    }

    public void CallSwitchAccount() {
        OLog.i("CallSwitchAccount");
        mBonjour.showSwitchAccount();
    }

    public String CallPayItem(String _in_data) {
        OLog.i("Call pay:" + _in_data);
        mBonjour.showPay(_in_data);
        // The fixed string is returned whatever showPay does, so it only confirms that the call
        // was made.
        return "client pay function finished";
    }

    public void CallFinishTransaction(String _in_data){
        mBonjour.finishTransaction(_in_data);
    }

    public void CallToolBar() {
        mBonjour.showToolBar();
    }

    public void CallUpgradeGuest(){mBonjour.upgradeGuest();}

    public void CallHideToolBar() { mBonjour.hideToolBar(); }

    public void CallPersonCenter() {
        mBonjour.showPersonCenter();
    }

    public void CallHidePersonCenter() {
        mBonjour.hidePersonCenter();
    }

    public void CallShare(String _in_data) {
        mBonjour.showShare(_in_data);
    }

    public void CallSetUserData(String _in_data) {
        mBonjour.setUserData(_in_data);
    }

    public void CallAddUserData(String _in_data) {
        mBonjour.addUserData(_in_data);
    }

    public void CallSendPlayerInfo(String _in_data) { mBonjour.sendPlayerInfo(_in_data); }

    public void CallExitGame() {
        mBonjour.showExit();
    }

    public void CallDestory() {
        mBonjour.onDestroy();
    }

    public int CallLoginState() {
        return mBonjour.loginState();
    }

    public String CallGetUserData() {
        return mBonjour.getUserData();
    }
    /**
     * Reads the adapter's userInfo field directly rather than going through a method.
     */
    public String CallGetUserDataByKey(String key){return mBonjour.userInfo.GetData(key);}

    public String CallPlatformData() {
        return mBonjour.getPlatformData();
    }

    public void CallGetProductsInfo() {
        mBonjour.getProductsInfo();
    }

    public void CallGetProductsInfoWithInput(String data) {
        mBonjour.getProductsInfoWithInput(data);
    }

    protected void CallLogKeyEvent(String keyEvent) {
        OUtil.logKeyEvent(mActivityContext, keyEvent, mPlatformData);
    }

    public void CallSetSplashState(final boolean show) {
        // Posted to the UI thread because SetSplashState builds an ImageView and sets its
        // background, which Android expects on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                SetSplashState(show);
            }
        });
    }

    public void CallSendException(String content) {
        // With crash reporting off the content is dropped; the new Throwable carries this call
        // site as its stack trace.
        if (mIsBuglyOn) {
            CrashReport.postCatchedException(new Throwable(content));
        }
    }

    public void CallPickImage(String _in_data) {
        mBonjour.pickImage(_in_data);
    }

    public void CallGetLocation() {
        mBonjour.getLocation();
    }
    ///////////////////////////////////////////////////////////////////

    protected void setupBonjour(BaseBonjour bonjourInstance) {
        mBonjour = bonjourInstance;
        // Order matters: the adapter gets the context and activity in onCreate before initSDK
        // runs, and CallInitSDK can run initSDK again later.
        mBonjour.onCreate(mActivityContext, this);
        mBonjour.initSDK(mActivityContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because isApkDebugable, logKeyEvent and fillDeviceInfo below all read it.
        mActivityContext = this;

        //LogLevel
        boolean isDebugable = OUtil.isApkDebugable(mActivityContext);
        // Debuggable builds log everything; release builds log errors only.
        OLog.curLogLevel = isDebugable ? Log.VERBOSE : Log.ERROR;
        OLog.i("Apk isDebugable :" + isDebugable);

        OLog.d("BaseMainActivity onCreate");

        // 1 setup PlatformData
        String buffStr = OUtil.getFromAssets(this, "CPSettings.txt");
        mPlatformData = new OData.BaseData();
        // Empty content leaves mPlatformData as a fresh, empty BaseData.
        if (buffStr.length() > 0)
            mPlatformData.StringToData(buffStr);

        //2 setup cpConfig
        buffStr = OUtil.getFromAssets(this, "bundles/android/config/cpconfig.txt");
        JSONObject jsConfigCollect = new JSONObject();
        if(buffStr != null && buffStr.length() > 0){
            try {
                // On invalid JSON the error is logged and jsConfigCollect stays empty, so every
                // lookup below returns null.
                jsConfigCollect = new JSONObject(buffStr);
            } catch (JSONException e) {
                OLog.e(e.toString());
            }
        }

        String channelID = mPlatformData.GetData("channel_id");
        JSONObject jsConfig;
        // Example: a release build with channel_id "abc" uses block "abc"; a debuggable build uses
        // "dev"; if that key is missing, "default" is used instead.
        if(isDebugable){
            jsConfig = jsConfigCollect.optJSONObject("dev");
        }
        else{
            jsConfig = jsConfigCollect.optJSONObject(channelID);
        }

        if(null == jsConfig){
            jsConfig = jsConfigCollect.optJSONObject("default");
        }

        if(jsConfig != null)
            mCpConfigData.StringToData(jsConfig.toString());

        //3 cp setting
        if(mCpConfigData.GetInt("use_bugly") == 1) {
            String buglyKey = mCpConfigData.GetData("bugly_key");
            CrashReport.initCrashReport(mActivityContext, buglyKey, isDebugable);
            mIsBuglyOn = true;
        }

        // The start_up event is logged before sdk_name is read and before device identifiers are
        // added to mPlatformData.
        OUtil.logKeyEvent(this, "start_up", mPlatformData);
        mSdkName = mPlatformData.GetData("sdk_name");
        fillDeviceInfo(mPlatformData);
        // Example: with use_start_splash 1 and disable_hide_splash_by_sdk 1, the splash is shown
        // now and stays until Unity calls CallSetSplashState(false).
        if(mCpConfigData.GetInt("use_start_splash") == 1) {
            SetSplashImg(mCpConfigData.GetData("start_splash_image"));
            SetSplashState(true);

            mCloseSplashBySdk = (mCpConfigData.GetInt("disable_hide_splash_by_sdk") != 1);
        }
        else{
            // No splash was shown, so the adapter has nothing to hide.
            mCloseSplashBySdk = false;
        }
    }

    protected void onSdkInitFinish(boolean succ){
        // succ is ignored, so the splash is hidden after both success and failure.
        if(mCloseSplashBySdk)
            SetSplashState(false);
    }

    private void fillDeviceInfo(OData.BaseData platformData){
        String android_id = DeviceUtil.getInfo(mActivityContext, "native_device_id");
        // The same id is stored under two keys; each call overwrites all four values with fresh
        // reads.
        platformData.SetData("android_id", android_id);
        platformData.SetData("native_device_id", android_id);
        String imei = DeviceUtil.getInfo(mActivityContext, "imei");
        platformData.SetData("imei", imei);
        String operator = DeviceUtil.getInfo(mActivityContext, "sim_operator_id");
        platformData.SetData("sim_operator_id", operator);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBonjour.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mBonjour.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBonjour.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBonjour.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBonjour.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBonjour.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBonjour.onStop();
    }

    @Override
    protected void onDestroy() {
        OLog.e("sdk do destory");
        // The adapter is torn down before the base activity's own onDestroy.
        mBonjour.onDestroy();
        super.onDestroy();
    }

    //当用户按下后退键时调用SDK的showExit()
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself; the SDK's exit flow
        // decides.
        mBonjour.showExit();
    }

    /**
     * Delay in milliseconds between gaining focus and applying fullscreen flags.
     */
    private static final long TIME_BEFORE_HIDE_UI = 2000;
    private static final int FULL_SCREEN_MSG = 10;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                OLog.i("Enter correct ui mode");
                // Each focus gain queues another message; extra ones just apply the same flags
                // again.
                mHandler.sendEmptyMessageDelayed(FULL_SCREEN_MSG, TIME_BEFORE_HIDE_UI);
            } catch (Exception e) {
                OLog.e(e.toString());
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main
     * thread, because the field is initialised while the activity is constructed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FULL_SCREEN_MSG) {
                setFullscreen();
            }
        }
    };

    /**
     * API 14 to 17 gets low-profile fullscreen. API 18 and up hides the status and navigation bars
     * in immersive mode, with a stable layout behind them. Below 14 nothing is changed.
     */
    private void setFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Immersive mode keeps the bars hidden until the user swipes from an edge, and the
            // layout flags stop content from resizing when they reappear.
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mBonjour.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // DeviceUtil is read again once a permission answer arrives, so identifiers that needed
        // the permission can now be stored.
        fillDeviceInfo(mPlatformData);
    }

    ///////////////////////////// Splash Img ////////////////////////////////////////////////
    public void SetSplashImg(String img) {
        // Null or empty names are ignored, so the previous name (initially "flow") stays in use.
        if (img != null && !img.isEmpty()) {
            mImgSplash = img;
        }
    }

    private void SetUnityViewInUiThread(final UnityPlayer unityPlayer, final ImageView view, final boolean add) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (add) {
                    // Checking the parent avoids adding a view that is already attached, which
                    // addView rejects with IllegalStateException.
                    if (view.getParent() == null)
                        unityPlayer.addView(view);
                } else
                    unityPlayer.removeView(view);
            }
        });
    }

    public void SetSplashState(boolean show) {
        if (show) {
            // A repeated show reuses the existing view and only posts another add, which the
            // parent check turns into a no-op.
            if (mViewSplash == null) {
                int splash_bg = getResources().getIdentifier(mImgSplash, "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable has this name; no view is created and
                // nothing is shown.
                if (splash_bg == 0) return;
                mViewSplash = new ImageView(this);
                Drawable img = ContextCompat.getDrawable(mActivityContext, splash_bg);
                mViewSplash.setBackground(img);
            }
            SetUnityViewInUiThread(mUnityPlayer, mViewSplash, true);
        } else {
            if (mViewSplash != null) {
                mViewSplash.setBackground(null);
                SetUnityViewInUiThread(mUnityPlayer, mViewSplash, false);
                // The reference is cleared at once, while the removal runs later on the UI thread
                // with the captured view; the next show builds a new view.
                mViewSplash = null;
            }
        }
    }

    private void RealOncreate(){

    }

    /////////////////////////////////////////////
    //返回手机信息
    public String CallPhoneInfo() {
        OLog.i("CallPhoneInfo");
        // Uses the static activity context, so it needs onCreate to have run.
        return GetPhoneInfo(mActivityContext);
    }

    //do any function which do with normal data
    public String CallDoAnyFunction(String func, String _in_data) {
        // The function name and data go straight to the adapter, and its result string is returned
        // unchanged.
        return mBonjour.doAnyFunction(func, _in_data);
    }

    /**
     * Every value is stored as a string before serializing.
     */
    public String GetPhoneInfo(Context _in_context) {
        // A fresh BaseData is built on every call, so values such as time and network type reflect
        // the moment of the call.
        OData.BaseData phoneInfo = new OData.BaseData();
        phoneInfo.SetData("app_version_name", DeviceUtil.getAppVersionName(_in_context));
        phoneInfo.SetData("current_timezone", DeviceUtil.getTimeZone());
        phoneInfo.SetData("current_time", DeviceUtil.getCurTime());
        phoneInfo.SetData("current_language", DeviceUtil.getCurLanguage(_in_context));
        phoneInfo.SetData("sim_operator_name", DeviceUtil.getSimOperatorName(_in_context));
        phoneInfo.SetData("network_type", DeviceUtil.getNetworkType(_in_context));
        phoneInfo.SetData("phone_ip", DeviceUtil.getPhoneIp());
        phoneInfo.SetData("phone_model", DeviceUtil.getModel());
        phoneInfo.SetData("phone_productor", DeviceUtil.getProduct());
        phoneInfo.SetData("android_id", DeviceUtil.getAndroidID(_in_context));
        phoneInfo.SetData("cpu_type", DeviceUtil.getCPUType());
        phoneInfo.SetData("system_version", DeviceUtil.getSystemVersion());
        phoneInfo.SetData("screen_height", String.valueOf(DeviceUtil.getScreenHeightSize(_in_context)));
        phoneInfo.SetData("screen_width", String.valueOf(DeviceUtil.getScreenWidthSize(_in_context)));
        phoneInfo.SetData("root_ahth", String.valueOf(DeviceUtil.getRootAhth()));
        phoneInfo.SetData("memory_total_mb", String.valueOf(DeviceUtil.getMemoryTotalMB(_in_context)));
        phoneInfo.SetData("mac_address", DeviceUtil.getWifiMac(_in_context));
        phoneInfo.SetData("imei", DeviceUtil.getIMEI(_in_context));
        phoneInfo.SetData("imsi", DeviceUtil.getIMSI(_in_context));
        phoneInfo.SetData("sim_serial_number", DeviceUtil.getPhoneSN(_in_context));
        // The collected values are returned in the format produced by DataToString.
        return phoneInfo.DataToString();
    }
}
