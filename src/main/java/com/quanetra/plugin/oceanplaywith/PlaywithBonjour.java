/*
 * Connects the game's SDK layer to Facebook Login, Google Sign-In, a device-based guest login,
 * Firebase Analytics and AppsFlyer. sdkInit must run before the other calls: it restores the saved
 * account type, registers the Facebook callback and access-token tracker, builds the Google
 * sign-in client, reports init, and then sets up analytics. Login and logout calls choose a
 * provider from curAccountType. Provider results return through the Facebook callbacks, the token
 * tracker, or sdkOnActivityResult into handleGoogleSignInResult, which call onLoginCommon,
 * recordAndSendToken and notify. curAccountType and curBindAccountType are shared state that
 * decide whether a returning result is accepted.
 */
package com.quanetra.plugin.oceanplaywith;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.playwith.bcc.R;
import com.quanetra.plugin.nativeutils.SystemUtil;
import com.quanetra.plugin.oceanplaywith.google.MessagingService;
import com.quanetra.plugin.oceansdk.BaseBonjour;
import com.quanetra.plugin.oceansdk.BaseMainActivity;
import com.quanetra.plugin.oceansdk.OData;
import com.quanetra.plugin.oceansdk.OLog;
import com.quanetra.plugin.oceansdk.OUtil;
import com.quanetra.plugin.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlaywithBonjour extends BaseBonjour {

    /**
     * Request code used to start the Google sign-in activity; sdkOnActivityResult matches on it to
     * route the result to handleGoogleSignInResult.
     */
    protected static int RC_SIGN_IN = 0xc7;
    /**
     * Holder class whose static field is created only when the holder is first loaded, which
     * happens on the first Instance call, so creation is lazy and done once by the class loader.
     */
    protected static class SingletonHandler {
        static final OceanBonjour instance = new OceanBonjour();
    }

    /**
     * The numbers double as the values accepted by setAccountType and bindGuest and as the value
     * stored in preferences, so changing them changes what saved data and callers mean.
     */
    public static class AccountType {
        public static final int FACEBOOK = 0;
        public static final int GOOGLE = 1;
        public static final int GUEST  = 10;
        public static final int NULL  = -1;
    }

    public static OceanBonjour Instance(){ return SingletonHandler.instance; }
    public PlaywithBonjour(){ }
    /**
     * Checks Play Services right after the base setup so a missing or outdated install can be
     * resolved before Google sign-in is used.
     */
    @Override
    public void onCreate(Context _in_context, BaseMainActivity _oceanActivity){
        super.onCreate( _in_context,_oceanActivity);
        checkPlayServiceAvailable(_oceanActivity);
    }
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * curAccountType selects the provider for login and logout. curBindAccountType is the provider
     * whose login was last started, which lets callbacks also accept results from a bind.
     */
    protected int curAccountType = AccountType.FACEBOOK;
    protected int curBindAccountType = AccountType.NULL;
    //--------------------------------------------------------------------------------
    protected SharedPreferencesUtil prefUtil;
    /**
     * Preference key under which setAccountType persists the chosen type and sdkInit reads it
     * back.
     */
    protected final String PREF_ACCOUNT_TYPE = "pref _account_type";
    /**
     * Expects appContext, appActivity and platformData to be set before it runs;
     * mFirebaseAnalytics and prefUtil are only assigned here, so sdkSendPlayerInfo and
     * setAccountType need this to have run first.
     */
    @Override
    public void sdkInit() {
        prefUtil  = new SharedPreferencesUtil(appContext);
        int prefAccountType = prefUtil.readInt(PREF_ACCOUNT_TYPE,AccountType.NULL);
        // A missing key reads as NULL (-1) and keeps the FACEBOOK default; any stored value of 0
        // or more is taken as is, e.g. a stored 10 makes the next sdkLogin a guest login.
        if(prefAccountType >= AccountType.FACEBOOK){ curAccountType = prefAccountType; }
        FacebookSdk.sdkInitialize(appContext);
        mCallbackManager = CallbackManager.Factory.create();
        // Facebook results reach this callback only because sdkOnActivityResult forwards each
        // activity result to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            accessToken.getUserId();
                            accessToken.getToken();
                            // Success only marks the login; the id and token are recorded by the
                            // access-token tracker below, which fires when the new token becomes
                            // current.
                            if(curAccountType == AccountType.FACEBOOK) {
                                onLoginCommon(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if(curAccountType == AccountType.FACEBOOK) {
                                notify.loginCancel(getChannelId(AccountType.FACEBOOK));
                            }
                        }

                        // Only authorization errors with a token still present are retried, by
                        // logging out and starting a fresh non-bind login; other errors are
                        // printed and no notify call is made.
                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                            if (exception instanceof FacebookAuthorizationException) {
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                    facebookLogin(false);
                                }
                            }
                        }
                }
        );

        // The tracker is stopped in sdkOnDestroy; it fires on every current-token change,
        // including logout, where a null token skips all work.
        mAccessTokenTracker = new AccessTokenTracker(){
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        String _token = null;
                        if(currentAccessToken == null){
                            _token = null;
                        }else{
                            _token = currentAccessToken.getToken();
                        }
                        if( _token != null){
                            String _id = currentAccessToken.getUserId();
                            // Tokens are recorded both when Facebook is the primary type and when
                            // a Facebook bind is in progress. This differs from onSuccess above,
                            // which only checks curAccountType.
                            if(curAccountType == AccountType.FACEBOOK || curBindAccountType == AccountType.FACEBOOK) {
                                recordAndSendToken(_id, _token, getChannelId(AccountType.FACEBOOK));

                                if(currentAccessToken != null){
                                    // The profile arrives asynchronously, so getFacebookProfile
                                    // returns null until this request completes and keeps the old
                                    // value if the response object is null.
                                    GraphRequest request = GraphRequest.newMeRequest(
                                            currentAccessToken, new GraphRequest.GraphJSONObjectCallback(){
                                                @Override
                                                public void onCompleted(JSONObject object, GraphResponse response) {
                                                    if(object!=null){
                                                        mFacebookProfile = object.toString();
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "id,name,email,picture");
                                    request.setParameters(parameters);
                                    request.executeAsync();
                                }
                            }
                        }
                    }
        };

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(appContext.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is built with appActivity, and googleLogin, silentLogin and googleLogout all
        // use it, so they depend on sdkInit having run.
        mGoogleSignInClient = GoogleSignIn.getClient(appActivity, gso);

        onInitFinishCommon(true);

        MessagingService.sendToken(appActivity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
        //AF初始化
        String afKey = appContext.getString(R.string.af_key);
        // With no AppsFlyer key the whole AppsFlyer setup is skipped, including the device id and
        // startTracking.
        if(afKey!=null && !afKey.isEmpty()){
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(){
                @Override public void onInstallConversionDataLoaded(Map<String, String> map) { }
                @Override public void onInstallConversionFailure(String s) { }
                @Override public void onAppOpenAttribution(Map<String, String> map) { }
                @Override public void onAttributionFailure(String s) { }
            };
            AppsFlyerLib.getInstance().init(afKey, conversionDataListener, appActivity.getApplicationContext());
            // The device id is passed to AppsFlyer only when platformData holds a non-empty value.
            String androidId = platformData.GetData("native_device_id");
            if(androidId!=null && !androidId.isEmpty()){
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            }
            AppsFlyerLib.getInstance().startTracking(appActivity.getApplication());
        }
    }

    /**
     * NULL or any other value outside the three handled types makes this a no-op with no notify
     * call.
     */
    @Override
    public void sdkLogin() {
        if(curAccountType == AccountType.FACEBOOK){
            facebookLogin(false);
        }else if(curAccountType == AccountType.GOOGLE){
            googleLogin(false);
        }else if(curAccountType == AccountType.GUEST){
            guestLogin();
        }
    }
    @Override
    public void sdkLogout() {
        // Facebook logout notifies at once, while Google logout notifies only after its
        // asynchronous sign-out completes.
        if(curAccountType == AccountType.FACEBOOK){
            facebookLogout();
        }else if(curAccountType == AccountType.GOOGLE){
            googleLogout();
        }else{
            // Guest and other types have no provider session to end, so they only clear the user
            // data and notify.
            onLogoutCommon(true);
            notify.logout(getCurChannelId());
        }
    }
    /**
     * Switching takes the same path as sdkLogout; the caller is expected to start a new login
     * after the logout notice.
     */
    @Override
    public void sdkSwitchAccount() {
        OLog.d("showSwitchAccount");
        if(curAccountType == AccountType.FACEBOOK){
            facebookLogout();
        }else if(curAccountType == AccountType.GOOGLE){
            googleLogout();
        }else {
            onLogoutCommon(true);
            notify.logout(getCurChannelId());
        }
    }
    @Override
    public void sdkExit() {
        SystemUtil.showExitConfirm(appActivity);
    }
    @Override
    public void sdkShowPersonCenter() { showSwitchAccount();}
    @Override
    public void sdkHidePersonCenter() { }
    @Override
    public void sdkShowToolBar() { }
    @Override
    public void sdkHideToolBar() { }
    @Override
    public void sdkUpgradeGuest() {
    }
    @Override
    public void getProductsInfo() { }
    @Override
    public void sdkInvite(OData.BaseData _in_data){}
    @Override
    public void sdkShare(OData.BaseData _in_data){}

    /**
     * A null or empty event name sends nothing to either analytics service.
     */
    @SuppressLint("InvalidAnalyticsName")
    @Override
    public void sdkSendPlayerInfo(String _in_event) {
        if(_in_event!=null && !_in_event.isEmpty()) {
            OLog.w("SendPlayerInfo" + _in_event);
            String create_time = userInfo.GetData("role_create_time");//角色创建时间
            String server_id = userInfo.GetData("server_id");//服务器id
            String server_name = userInfo.GetData("server_name");//服务器名称

            String role_id = userInfo.GetData("role_id");//角色ID
            String role_name = userInfo.GetData("role_name");//角色名字
            String open_id = userInfo.GetData("open_id");//渠道标识

            long role_level = userInfo.GetLong("role_level");//角色等级
            userInfo.GetLong("vip_level");//vip等级
            userInfo.GetLong("saved_balance");//剩余元宝数量
            userInfo.GetData("party_name", "无");//公会名字

            // The same six values go into the Bundle for Firebase and the map for AppsFlyer;
            // role_level is stored as a string, so a level of 35 is sent as "35".
            Map<String,Object> mapJson = new HashMap<>();
            Bundle bundle = new Bundle();

            bundle.putString("openId", open_id);
            mapJson.put("openId",open_id);
            bundle.putString("roleId", role_id);
            mapJson.put("roleId",role_id);
            bundle.putString("roleName", role_name);
            mapJson.put("roleName",role_name);
            bundle.putString("roleLevel", String.valueOf(role_level));
            mapJson.put("roleLevel",String.valueOf(role_level));
            bundle.putString("zoneId", server_id);
            mapJson.put("zoneId",server_id);
            bundle.putString("zoneName", server_name);
            mapJson.put("zoneName",server_name);

            // Creation time is added only when userInfo has it, so events can arrive with or
            // without roleCreateTime.
            if (create_time != null) {
                bundle.putString("roleCreateTime", create_time);
                mapJson.put("roleCreateTime",create_time);
            }
            //Firebase
            mFirebaseAnalytics.logEvent(_in_event, bundle);
            AppsFlyerLib.getInstance().trackEvent(appContext, _in_event, mapJson);
        }
    }
    //上报充值
    public void sendPurchaseInfo(String params){
        OData.BaseData data = new OData.BaseData();
        data.StringToData(params);
        float price = data.GetFloat("real_price");
        String currencyCode = data.GetData("currency_code");
        String itemSid = data.GetData("item_server_id");

        // A price of zero or below sends nothing; e.g. real_price 4.99 with currency_code "USD"
        // sends af_purchase with af_revenue 4.99 and af_currency "USD".
        if (price > 0) {
            //创建参数集合
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_revenue",price);
            eventValues.put("af_currency",currencyCode);
            eventValues.put("af_content_id",itemSid);
            //使用SDK上报事件
            AppsFlyerLib.getInstance().trackEvent(appContext, "af_purchase", eventValues);
        }
    }
    @Override
    public void sdkOnStart() {

    }
    @Override
    public void sdkOnRestart() {

    }
    /**
     * Play Services is checked again on every resume, so a user who dismissed or left the
     * resolution prompt is prompted again.
     */
    @Override
    public void sdkOnResume() {
        if(appActivity!=null){
            checkPlayServiceAvailable(appActivity);
        }
        OLog.d("onResume");
    }
    @Override
    public void sdkOnPause() {
        OLog.d("onPause");
    }
    @Override
    public void sdkOnNewIntent(Intent intent) {

    }
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward result to Facebook LoginManager
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Facebook has already seen the result above; only the Google request code is handled
        // here, and other codes are left to the Facebook callback manager.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            OLog.e("CK======= handleGoogleSignInResult");
            handleGoogleSignInResult(task);
        }
    }
    @Override
    public void sdkOnRequestPermissionsResult(Activity _in_activity,int requestCode, String[] permissions, int[] grantResults) {

    }
    @Override
    public void sdkOnStop() {
        OLog.d("onStop");
    }
    @Override
    public void sdkOnDestroy() {
        OLog.d("onDestroy");
        if(mAccessTokenTracker!=null){
            mAccessTokenTracker.stopTracking();
        }
    }

    public void bindGuest(String accountType) {
        try{
            // accountType is numeric: "0" binds Facebook and "1" binds Google.
            // Other numbers do nothing, and non-numeric input is only logged.
            int type = Integer.parseInt(accountType);
            if(type == AccountType.FACEBOOK){
                facebookLogin(true);
            }else if(type == AccountType.GOOGLE){
                googleLogin(true);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
    public String getApplicationMetaData(String _in_key){
        return OUtil.readMetaDataFromApplication(appActivity,_in_key);
    }
    public String getActivityMetaData(String _in_key){
        return OUtil.readMetaDataFromActivity(appActivity,_in_key);
    }
    protected CallbackManager mCallbackManager = null;
    protected AccessTokenTracker mAccessTokenTracker = null;
    protected GoogleSignInClient mGoogleSignInClient = null;
    protected String mFacebookProfile = null;

    /**
     * Sets curBindAccountType even for a normal login, so the token tracker accepts the resulting
     * token whatever curAccountType is.
     */
    protected void facebookLogin(boolean _bindLogin){
        curBindAccountType = AccountType.FACEBOOK;
        // For a bind, a live and unexpired token is logged out first so the login produces a new
        // token and the tracker reports the account to be bound.
        if(_bindLogin){
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                LoginManager.getInstance().logOut();
            }
        }
        LoginManager.getInstance().logInWithReadPermissions(appActivity, Arrays.asList("public_profile"));
    }
    /**
     * Sets curBindAccountType so handleGoogleSignInResult accepts the result even when
     * curAccountType is another type, e.g. GUEST during a bind.
     */
    protected void googleLogin(boolean _bindLogin){
        curBindAccountType = AccountType.GOOGLE;
        if(_bindLogin){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(appContext);
            // When an account is already signed in, the sign-in intent is started only after
            // sign-out completes and the base logout state is cleared; the return keeps the intent
            // below from also starting.
            if(account!=null){
                // 断开绑定
                mGoogleSignInClient.signOut().addOnCompleteListener(appActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        PlaywithBonjour.this.onLogoutCommon(true);
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        appActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
                return;
            }
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        appActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * The guest id serves as both user id and token; a null or empty id does nothing and sends no
     * notify call.
     */
    protected void guestLogin(){
        String guestId = OUtil.getGuestId(appActivity);
        if(guestId!=null && !guestId.isEmpty()){
            onLoginCommon(true);
            recordAndSendToken(guestId,guestId,getChannelId(AccountType.GUEST));
        }
    }
    /**
     * The return value is always null; the outcome goes through handleGoogleSignInResult, which
     * applies the same account-type checks as an interactive sign-in.
     */
    protected String silentLogin(){
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(appActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        handleGoogleSignInResult(task);
                    }
                }
        );
        return null;
    }
    protected void facebookLogout(){
        LoginManager.getInstance().logOut();
        onLogoutCommon(true);
        notify.logout(getChannelId(AccountType.FACEBOOK));
    }
    /**
     * With no client the method does nothing, so neither onLogoutCommon nor notify.logout runs.
     */
    protected void googleLogout(){
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(appActivity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    PlaywithBonjour.this.onLogoutCommon(true);
                    notify.logout(getChannelId(AccountType.GOOGLE));
                }
            });
        }
    }
    /**
     * Maps each account type to the channel string sent with tokens and notify calls; NULL and any
     * unlisted value give an empty string.
     */
    private String getChannelId(int accountType){
        String temp = "";
        switch (accountType){
            case AccountType.FACEBOOK:
                temp = "facebook";
                break;
            case AccountType.GOOGLE:
                temp = "googlea";
                break;
            case AccountType.GUEST:
                temp = "device_id";
                break;
            default:
                break;
        }
        return temp;
    }
    private String getCurChannelId(){
        return getChannelId(curAccountType);
    }
    /**
     * getResult throws ApiException when sign-in failed, which is reported as a cancel for Google;
     * other exceptions are only logged; a null account leads to no login and no notify call.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account!=null){
                String _id = account.getId();
                String _token = account.getIdToken();
                OLog.e("signInResult:succ data=" + account.toString());
                // Login is marked before the token is recorded, the same order used by guestLogin.
                if (curAccountType == AccountType.GOOGLE || curBindAccountType == AccountType.GOOGLE) {
                   onLoginCommon(true);
                   recordAndSendToken(_id, _token, getChannelId(AccountType.GOOGLE));
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            OLog.e("signInResult:failed code=" + e.getStatusCode());
            if (curAccountType == AccountType.GOOGLE || curBindAccountType == AccountType.GOOGLE) {
                notify.loginCancel(getChannelId(AccountType.GOOGLE));
            }
        } catch (Exception e){
            OLog.e("signInResult:other sign");
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------
    //手动切换账号
    public void setAccountType(String mode) {
        curAccountType = Integer.valueOf(mode);
        prefUtil.save(PREF_ACCOUNT_TYPE,curAccountType);
    }
    public String getFacebookProfile(){
        return mFacebookProfile;
    }
    /**
     * Only the four listed failure statuses start Play Services resolution; success and every
     * other status leave things unchanged.
     */
    public  void checkPlayServiceAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability  = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        switch (result) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                googleApiAvailability.makeGooglePlayServicesAvailable(activity);
                break;
        }
    }

}
