/*
 * Adapts a host game activity to a platform SDK: public entry points parse string payloads into
 * OData objects and call the abstract sdk* hooks that each subclass implements, and results go
 * back through ONotify. Most entry points first pass through checkInit, which starts
 * initialization on demand. initState moves from 0 to 1 when sdkInit is called, and
 * onInitFinishCommon moves it to 2 on success or back to 0 on failure. Lifecycle callbacks reach
 * the SDK only once initState is 2. doAnyFunction dispatches any public one-String method by name
 * through reflection.
 */
package com.quanetra.plugin.oceansdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.quanetra.plugin.androidnative.features.common.ForegroundRecorder;
import com.quanetra.plugin.nativeutils.OLocationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

//所有SDK的基类
public abstract class BaseBonjour {
    /**
     * Static, so every instance and subclass shares the same list.
     */
    public static OData.ItemListData itemListData=new OData.ItemListData();
    public static boolean isInit = false;
    /**
     * Both of these data objects are replaced in onCreate by the activity's own objects; these
     * empty instances serve only before that.
     */
    public OData.BaseData platformData =new OData.BaseData();
    public OData.BaseData cpConfigData=new OData.BaseData();
    /**
     * Holds user_id, user_token and is_guest_account from the record methods, and is emptied by a
     * successful logout.
     */
    public OData.UserInfoData userInfo =new OData.UserInfoData();
    protected ONotify notify;
    protected BaseMainActivity oceanActivity;
    protected Context appContext;
    protected Activity appActivity;
    /**
     * 0 means not started or failed, 1 means sdkInit was called and is awaiting a result, 2 means
     * ready.
     */
    protected int initState=0;
    protected int loginState=0;//loginState: 1 login ok, 0 not login or logout
    /**
     * Volatile because the exit Timer's thread resets it while the UI thread reads it.
     */
    private static volatile Boolean isExit=false;
    /**
     * The chooser finishes only if onActivityResult and onRequestPermissionsResult are forwarded
     * to this picker.
     */
    private ImagePicker imagePicker=new ImagePicker();

    /**
     * The context must be an Activity or the cast fails. notify is created before initSDK because
     * the initState 2 path calls notify.init.
     */
    public void onCreate(Context _in_context,BaseMainActivity _oceanActivity){
        oceanActivity=_oceanActivity;
        appContext=_in_context;
        appActivity=(Activity)appContext;
        platformData=_oceanActivity.mPlatformData;
        cpConfigData=_oceanActivity.mCpConfigData;
        notify= new ONotify(this);
        initSDK(_in_context);
        // Handles a launch intent that came from a notification.
        checkNotification(appActivity);
    }

    /**
     * While initState is 1 this does nothing, so repeated calls during a pending init do not
     * restart it; at 2 it only re-sends the init notification.
     */
    public void initSDK(Context _in_context){
        appContext=_in_context;
        appActivity=(Activity)_in_context;
        if (initState==0){
            OLog.d("init SDK in Bonjour");
            // Set before sdkInit so a re-entrant call from inside sdkInit does not start a second
            // init.
            initState=1;
            sdkInit();
        }else if (initState==2){
            notify.init();
        }
    }

    /**
     * Unlike the other entry points, this reports loginCancel when the SDK is not ready, so the
     * caller always gets an answer.
     */
    public void showLogin(){
        if (checkInit()){
            sdkLogin();
        }else {
            notify.loginCancel();
        }
    }

    public void showSwitchAccount(){
        if (checkInit()){
            sdkSwitchAccount();
        }
    }

    public void showLogout(){
        if (checkInit()){
            sdkLogout();
        }
    }

    public int loginState(){
        return loginState;
    }

    public void showExit(){
        // Runs without checkInit, so exit works even when init failed.
        sdkExit();
    }

    public void showPersonCenter(){
        if (checkInit()){
            sdkShowPersonCenter();
        }
    }

    public void hidePersonCenter(){
        if (checkInit()){
            sdkHidePersonCenter();
        }
    }

    public void showToolBar(){
        if (checkInit()){
            sdkShowToolBar();
        }
    }

    public void hideToolBar(){
        if (checkInit()){
            sdkHideToolBar();
        }
    }

    public void upgradeGuest(){
        if (checkInit()){
            sdkUpgradeGuest();
        }
    }

    public abstract void getProductsInfo();

    public void getProductsInfoWithInput(String data){

    }

    /**
     * Always returns an empty string; nothing happens unless the SDK is ready.
     */
    public String showPay(String _in_string) {
        if (checkInit()){
            OData.PayInfoData _in_pay = new OData.PayInfoData();
            _in_pay.StringToData(_in_string);
            sdkPay(_in_pay);
        }
        return "";
    }

    protected void sdkPay(OData.PayInfoData _in_pay){
    }

    public void finishTransaction(String _in_string) {
        if (checkInit()){
            OData.PayInfoData _in_data = new OData.PayInfoData();
            _in_data.StringToData(_in_string);
            sdkFinishTransaction(_in_data);
        }
    }

    protected void sdkFinishTransaction(OData.PayInfoData _in_pay){

    }

    public void showShare(String _in_string) {
        if (checkInit()){
            OData.BaseData _in_data = new OData.BaseData();
            _in_data.StringToData(_in_string);
            sdkShare(_in_data);
        }

    }

    /**
     * Starts the share activity by class name. If that class is not on the classpath, the stack
     * trace is printed and nothing is started. The raw string is passed unparsed as the shareInfo
     * extra.
     */
    public void shareWX(String _in_string) {

        if (checkInit()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            try {
                intent.setClass(appContext, Class.forName("user.package.name.WXEntryActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("shareInfo", _in_string);
            appContext.startActivity(intent);
        }
    }


    public void showInvite(String _in_string) {
        if (checkInit()){
            OData.BaseData _in_data = new OData.BaseData();
            _in_data.StringToData(_in_string);
            sdkInvite(_in_data);
        }
    }

    public void sendPlayerInfo(String _in_data){
        if (checkInit()){
            sdkSendPlayerInfo(_in_data);
        }
    }

    /**
     * Differs from addUserData only in the true flag passed to StringToData. Parse exceptions are
     * logged and swallowed.
     */
    public void setUserData(String _in_data){
        try{
            userInfo.StringToData(_in_data,true);
        }catch (Exception e){
            OLog.e("Exception SetPlayerInfo:"+e.getMessage());
        }
    }

    public void addUserData(String _in_data){
        try{
            userInfo.StringToData(_in_data,false);
        }catch (Exception e){
            OLog.e("Exception SetPlayerInfo:"+e.getMessage());
        }
    }

    public String getUserData(){
        return userInfo.DataToString();
    }

    public String getPlatformData(){
        return platformData.DataToString();
    }

    /**
     * Overwrites any earlier account and token under the same keys.
     */
    public void recordToken(String account,String token){
        userInfo.SetData("user_id",account);
        userInfo.SetData("user_token",token);
    }

    public void recordAndSendToken(String account,String token){
        // The token is recorded before the notification is sent.
        recordToken(account,token);
        notify.sendToken();
    }

    public void recordAndSendToken(String account,String token,String channelId){
        OLog.e("recordAndSendToken"+account);
        recordToken(account,token);
        notify.sendToken(channelId);
    }

    public void recordIsGuest(boolean isGuest){
        userInfo.SetData("is_guest_account",isGuest?"1":"0");
    }

    /**
     * If the payload parses to non-empty data holding extra_function_value, that value becomes the
     * argument; otherwise the raw string is used. A void method yields "", and a lookup or
     * invocation failure yields "_error". For example, doAnyFunction("pickImage", payload) calls
     * pickImage(payload) and returns "".
     */
    public String doAnyFunction(String FuncName, String _in_data) {
        String funcParam=_in_data;
        OData.BaseData funcData = new OData.BaseData();
        funcData.StringToData(_in_data);
        if (!funcData.isEmpty()) {
            if (funcData.m_attMap.containsKey("extra_function_value")) {
                funcParam = funcData.GetData("extra_function_value");
            }
        }
        Method method=null;
        try {
            // getMethod finds only public methods, including inherited ones, on the runtime
            // subclass.
            method = getClass().getMethod(FuncName,String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (method != null){
            try {
                if(method.getReturnType().equals(void.class)) {
                    method.invoke(this,funcParam);
                    return "";
                }else {
                    return (String) method.invoke(this,funcParam);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return "_error";
    }


    /*sdk*/
    public abstract void sdkInit();
    public abstract void sdkLogin();
    public abstract void sdkLogout();
    public abstract void sdkSwitchAccount();
    public abstract void sdkUpgradeGuest();
    public abstract void sdkShowPersonCenter();
    public abstract void sdkHidePersonCenter();
    public abstract void sdkShowToolBar();
    public abstract void sdkHideToolBar();
    public abstract void sdkShare(OData.BaseData _in_data);
    public abstract void sdkInvite(OData.BaseData _in_data);
    public abstract void sdkSendPlayerInfo(String _in_data);
    protected abstract void sdkExit();
//-----------------------------
    /*bonjour public*/

    protected boolean exitBy2Click() {
        boolean exited=false;
        if (!isExit) {
            isExit = true; // 准备退出
            OLog.i("准备退出");
            Toast.makeText(appContext, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling stops this one-shot Timer's thread after it resets the flag.
                    tExit.cancel();
                    OLog.i("取消退出");
                }
            }, 1500); // 如果1.5秒钟内没有再次按下返回键，则取消退出
        } else {
            exited=true;
        }
        return exited;
    }

    /**
     * The activity is told first, then the state changes. Failure resets the state to 0 so the
     * next checkInit retries.
     */
    protected void onInitFinishCommon(boolean succ){
        oceanActivity.onSdkInitFinish(succ);
        if (succ){
            initState=2;
        }else {
            initState=0;
        }
    }

    /**
     * Returns true only if the SDK is already ready or the init triggered here completes
     * synchronously. While initState is 1 it returns false without retrying.
     */
    protected boolean checkInit(){
        boolean inited;
        if (isInited()){
            inited = true;
        }else {
            if (initState==0){
                initSDK(appContext);
            }
            inited =isInited();
        }
        return inited;
    }

    protected boolean isInited(){
        return initState==2;
    }

    protected void onLoginCommon(boolean succ){
        if (succ){
            loginState=1;
        }else {
            loginState=0;
        }
    }

    /**
     * A failed logout leaves both loginState and userInfo unchanged.
     */
    protected void onLogoutCommon(boolean succ){
        if (succ){
            loginState=0;
            userInfo.Clear();
        }
    }

    public void onStart() {
        sdkOnStart();
    }

    public abstract void sdkOnStart();

    public void onRestart() {
        sdkOnRestart();
    }

    public abstract void sdkOnRestart();

    public void onResume() {
        // The foreground flag is updated even before init, unlike the SDK forwarding.
        ForegroundRecorder.isForeground = true;
        if (isInited()) {
            sdkOnResume();
        }
    }

    public abstract void sdkOnResume();

    public void onPause() {
        ForegroundRecorder.isForeground = false;
        if (isInited()) {
            sdkOnPause();
        }
    }

    public abstract void sdkOnPause();

    public void onNewIntent(Intent intent) {
        if (isInited()) {
            sdkOnNewIntent(intent);
        }
        // The notification check runs whether or not the SDK is initialized.
        checkNotification(intent);
    }

    public abstract void sdkOnNewIntent(Intent intent);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        OLog.e("onActivityResult,"+requestCode+","+resultCode+","+(data==null?"null":data.toString()));
        // The image picker sees the result before the SDK does.
        imagePicker.onActivityResult(activity,requestCode,resultCode,data);
        sdkOnActivityResult(requestCode, resultCode, data);
    }

    public abstract void sdkOnActivityResult(int requestCode, int resultCode, Intent data);

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        // Here the order is reversed: the SDK first, then the image picker.
        sdkOnRequestPermissionsResult(activity,requestCode,permissions,grantResults);
        imagePicker.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    public abstract void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public void onStop() {
        if (isInited()) {
            sdkOnStop();
        }
    }

    public abstract void sdkOnStop();

    public void onDestroy() {
        if (isInited()) {
            sdkOnDestroy();
        }
    }

    public abstract void sdkOnDestroy();


    /**
     * Both extra keys are read exactly as spelled. Only a notification flag of true together with
     * non-empty user info reaches notify.
     */
    private void checkNotification(Intent intent){
        if (intent!=null){
            Bundle extra=intent.getExtras();
            if (extra!=null){
                boolean isNotification = extra
                        .getBoolean("APP_ACTIVATED_BY_NOTIFICATOIN",
                                false);
                if (isNotification){
                    String notificationData=extra.getString("NOTIFICATION_USER_INFO");
                    if (notificationData!=null&&!notificationData.isEmpty()){
                        notify.activateByNotification(notificationData);
                    }
                }
            }
        }
    }

    private void checkNotification(Activity activity){
        if (activity!=null){
            Intent intent=activity.getIntent();
            checkNotification(intent);
        }
    }

    /**
     * A missing size or aspect value defaults to -1, which the crop configuration treats as unset.
     */
    public void pickImage(String _in_data){
        OData.BaseData funcData = new OData.BaseData();
        funcData.StringToData(_in_data);
        final int width=funcData.GetInt("image_res_width",-1);
        final int height=funcData.GetInt("image_res_height",-1);
        final int aspectRatioX=funcData.GetInt("image_aspect_ratio_x",-1);
        final int aspectRatioY=funcData.GetInt("image_aspect_ratio_y",-1);
        String outputFormat=funcData.GetData("image_file_format").toLowerCase();
        final String outputUri=funcData.GetData("image_file_path");
        //if output uri exist, opFormat with outputUri format.
        if (outputUri!=null&&!outputUri.isEmpty()){
            // The file path's extension overrides image_file_format, lowercased like it.
            // "a/b.PNG" gives "png"; a path with no dot gives the whole path, since lastIndexOf
            // returns -1 and +1 gives 0.
            outputFormat=outputUri.substring(outputUri.lastIndexOf(".")+1).toLowerCase();
        }
        // A final copy is needed because the anonymous callback captures it.
        final String finalOutputFormat = outputFormat;
        imagePicker.startChooser(appActivity, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }
            @Override
            public void onCropImage(Uri imageUri) {
                // Only the crop step reports success; onPickImage above does nothing.
                notify.pickImage(true,imageUri.getPath(),null);
            }
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE);
                // Cropping needs both ratio parts to be positive. 16 and 9 gives a 16:9 crop,
                // while 0 or -1 in either part turns crop mode off.
                boolean cropMode=aspectRatioX>0&&aspectRatioY>0;
                if (cropMode){
                    builder.setAspectRatio(aspectRatioX, aspectRatioY);
                }
                builder.setNoCropMode(!cropMode);
                // No image is generated only when both sizes are negative and there is no crop.
                // Width 512 with height -1 still generates, calling setRequestedSize(512, -1).
                boolean noGenerateImage=width<0&&height<0&&!cropMode;
                builder.setNoGenerateImageImage(noGenerateImage);
                if (!noGenerateImage){
                    builder.setRequestedSize(width, height);
                }else {
                    // The format applies only when no image is generated. An unknown value such as
                    // "webp" falls back to PNG.
                    if ("png".equals(finalOutputFormat)){
                        builder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
                    }else if ("jpg".equals(finalOutputFormat)||"jpeg".equals(finalOutputFormat)){
                        builder.setOutputCompressFormat(Bitmap.CompressFormat.JPEG);
                    }else {
                        builder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
                    }
                }
                if (outputUri!=null&&!outputUri.isEmpty()){
                    builder.setOutputUri(Uri.parse(outputUri));
                }
            }
            @Override
            public void onUserCancel() {
                // Cancel and permission denial both report failure with a null path.
                notify.pickImage(false,null, null);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                notify.pickImage(false,null,null);
            }
        });
    }

    public void getLocation(){
        // A new manager is built on each call, and its single result is forwarded to notify.
        OLocationManager locationManager=new OLocationManager(appActivity);
        locationManager.requestLocation(new OLocationManager.UpdateLocationListener() {
            @Override
            public void onGetLocation(boolean succ, String err_msg, String city, float latitude, float longitude) {
                notify.getLocation(succ,err_msg, city, latitude, longitude);
            }
        });
    }

}
