/*
 * Turns SDK callbacks into Unity messages. Each method builds a payload string, often a JSON
 * object assembled with OData helpers, and hands it to the static SendUintyEvent, which logs it
 * and forwards it through UnityPlayer.UnitySendMessage. ReceiveFunction holds the Unity method
 * names that choose the receiver, while EventType holds labels that appear only in the log line.
 * Instance methods read userInfo and platformData from the BaseBonjour given to the constructor at
 * the moment they run, so those fields must be filled before calls such as init or sendToken. The
 * static sendNotificationToken needs no instance.
 */
package com.quanetra.plugin.oceansdk;

import com.unity3d.player.UnityPlayer;

/**
 * SDK发送Unity消息相关Helper
 * 各种实现具体实现的回调 统一转为Unity消息以保持接口一致性
 */
public class ONotify {

    /**
     * 发送U3D消息
     *
     * 只会触发U3D MonoBehaviour.SendMessage等同实现方法
     *
     * @param param_message_type 自定义消息类型 仅用作Log辅助 无具体作用
     * @param receiverFuncName   接收响应的U3D方法
     * @param info               U3D收到的String参数 Json字符串 使用SDK提供的Json实现类拼装即可
     */
    static public void SendUintyEvent(String param_message_type, String receiverFuncName, String info)
    {
        // The log line is the only place param_message_type is used, so a wrong label changes
        // nothing but the log text.
        OLog.e(String.format("Send unity event %s to func %s, %s", param_message_type, receiverFuncName, info));
        // Every message is sent to the Unity GameObject named "TypeSDK". The scene must contain an
        // object with that name and a method named receiverFuncName, or the message is not
        // delivered.
        UnityPlayer.UnitySendMessage("TypeSDK", receiverFuncName, info);
    }

    /**
     * Names of the methods on the receiving Unity object. UnitySendMessage looks the method up by
     * this exact string, so any change here must be matched on the Unity side.
     */
    public static final class ReceiveFunction
    {
        //Unity侧接收方法名
        final public static String MSG_INITFINISH        = "NotifyInitFinish";
        final public static String MSG_UPDATEFINISH     = "NotifyUpdateFinish";
        final public static String MSG_LOGIN             = "NotifyLogin";
        final public static String MSG_RELGOIN           = "NotifyRelogin";
        final public static String MSG_LOGOUT            = "NotifyLogout";
        final public static String MSG_PAYRESULT         = "NotifyPayResult";
        final public static String MSG_PAYRCANCEL         = "NotifyPayCancel";
        final public static String MSG_USER_FRIENDS       = "NotifyUserFriends";
        final public static String MSG_RECEIVE_PUSH       = "NotifyReceivePush";
        final public static String MSG_SETPHONEINFO       = "NotifyGetPhoneInfo";
        final public static String MSG_EXTRA_FUNCTION     = "NotifyExtraFunction";
        final public static String MSG_EXIT_GAME          = "NotifyExitGame";
        final public static String MSG_EXIT_GAME_FLOW     = "NotifyExitGameFlow";
        final public static String MSG_EXITGAMECANCEL    = "NotifyCancelExitGame";
        final public static String MSG_LOGINFAIL          = "NotifyLoginFail";
        final public static String MSG_LOGINCANCEL       = "NotifyLoginCancel";
        final public static String MSG_UPGRADE_GUEST      = "NotifyUpgradeGuest";
        final public static String MSG_PRODUCTS_INFO     = "NotifyProductsInfo";
        final public static String MSG_PUSH_TOKEN        = "NotifyPushToken";
        final public static String MSG_PICK_IMAGE          = "NotifyPickImage";
        final public static String MSG_GET_LOCATION        = "NotifyGetLocation";
        final public static String MSG_SHARERESULT = "NotifyShareResult" ;
    }

    /**
     * Labels passed as param_message_type. They only affect logging, and exit and exitflow share
     * AND_EVENT_EXIT_GAME, so routing is decided only by the ReceiveFunction name.
     */
    public static class EventType{
        public static  String AND_EVENT_INIT_FINISH        = "init finish";
        public static  String AND_EVENT_UPDATE_FINISH      = "update finish";
        public static  String AND_EVENT_LOGIN              = "login event";
        public static  String AND_EVENT_RELOGIN            = "relogin event";
        public static  String AND_EVENT_LOGOUT             = "logout event";
        public static  String AND_EVENT_PAY_RESULT         = "pay result event";
        public static  String AND_EVENT_PAY_CANCEL         = "pay cancel event";
        public static  String AND_EVENT_LOCAL_PUSH         = "local push event";
        public static  String AND_EVENT_USER_FRIENDS       = "local user friends";
        public static  String AND_EVENT_SHARE_RESULT       = "share result event";
        public static  String AND_EVENT_EXIT_GAME          = "exit game";
        public static  String AND_EVENT_LOGIN_CANCEL       = "login cancel";
        public static  String AND_EVENT_LOGIN_FAIL         = "login fail";
        public static  String AND_EVENT_UPGRADE_GUEST      = "upgrade guest";
        public static  String AND_EVENT_GET_PRODUCTS_INFO  = "get products info";
        public static  String AND_EVENT_SEND_NOTI_TOKEN    = "send notification token";
        public static  String AND_EVENT_PICK_IMAGE         = "pick image finish";
        public static  String AND_EVENT_GET_LOCATION       = "get location finish";
    }

    /**
     * Source of userInfo and platformData for the instance methods. It is held by reference, so
     * later changes to its data appear in later messages.
     */
    private BaseBonjour bonjour;

    public ONotify(BaseBonjour bns)
    {
        bonjour = bns;
    }

    public void init()
    {
        // Both init messages carry the same serialized platform data, and Unity receives
        // init-finish first, then update-finish.
        SendUintyEvent(EventType.AND_EVENT_INIT_FINISH, ReceiveFunction.MSG_INITFINISH,  bonjour.platformData.DataToString());
        SendUintyEvent(EventType.AND_EVENT_UPDATE_FINISH, ReceiveFunction.MSG_UPDATEFINISH,  bonjour.platformData.DataToString());
    }

    public void sendToken()
    {
        OData.UserInfoData dataNotify = new OData.UserInfoData();
        // Only these four attributes go into the login payload. Other attributes of userInfo or
        // platformData are not sent.
        dataNotify.CopyAtt(bonjour.userInfo, "user_id");
        dataNotify.CopyAtt(bonjour.userInfo, "user_token");
        dataNotify.CopyAtt(bonjour.platformData, "channel_id");
        dataNotify.CopyAtt(bonjour.platformData, "platform");
        SendUintyEvent(EventType.AND_EVENT_LOGIN, ReceiveFunction.MSG_LOGIN, dataNotify.DataToString());
    }

    public void sendToken(String channelId)
    {
        OData.UserInfoData dataNotify = new OData.UserInfoData();
        dataNotify.CopyAtt(bonjour.userInfo, "user_id");
        dataNotify.CopyAtt(bonjour.userInfo, "user_token");
        dataNotify.CopyAtt(bonjour.platformData, "channel_id");
        // A non-null channelId replaces the channel_id copied just above, so the caller's value
        // wins. With null, the platform's channel_id is kept.
        if (channelId != null) {
            dataNotify.SetData("channel_id", channelId);
        }
        dataNotify.CopyAtt(bonjour.platformData, "platform");
        SendUintyEvent(EventType.AND_EVENT_LOGIN, ReceiveFunction.MSG_LOGIN, dataNotify.DataToString());
    }

    // 发送推送Token
    public static void sendNotificationToken(String param_push_id, String param_push_type)
    {
        // Static, so it can be called before any ONotify exists. The payload holds only push_id
        // and push_type.
        OData.UserInfoData dataNotify = new OData.UserInfoData();
        dataNotify.SetData("push_id", param_push_id);
        dataNotify.SetData("push_type", param_push_type);
        SendUintyEvent(EventType.AND_EVENT_SEND_NOTI_TOKEN, ReceiveFunction.MSG_PUSH_TOKEN, dataNotify.DataToString());
    }

    // 关闭登录
    public void loginCancel(String channelId) {
        OData.UserInfoData dataNotify = new OData.UserInfoData();
        // With null, no key is set and an empty data object is serialized and sent. logout follows
        // the same rule.
        if (channelId != null) {
            dataNotify.SetData("channel_id", channelId);
        }
        SendUintyEvent(EventType.AND_EVENT_LOGIN_CANCEL, ReceiveFunction.MSG_LOGINCANCEL, dataNotify.DataToString());
    }

    public void loginCancel() {
        loginCancel(null);
    }

    public void loginFail(String data)
    {
        // data is forwarded unchanged, so the caller must already supply the string Unity expects.
        // pay and payCancel work the same way.
        SendUintyEvent(EventType.AND_EVENT_LOGIN_FAIL, ReceiveFunction.MSG_LOGINFAIL, data);
    }

    public void pay(String data)
    {
        SendUintyEvent(EventType.AND_EVENT_PAY_RESULT, ReceiveFunction.MSG_PAYRESULT, data);
    }

    public void payCancel(String data)
    {
        SendUintyEvent(EventType.AND_EVENT_PAY_CANCEL, ReceiveFunction.MSG_PAYRCANCEL, data);
    }

    public void logout(String channelId)
    {
        OData.UserInfoData dataNotify = new OData.UserInfoData();
        if (channelId != null) {
            dataNotify.SetData("channel_id", channelId);
        }
        SendUintyEvent(EventType.AND_EVENT_LOGOUT, ReceiveFunction.MSG_LOGOUT, dataNotify.DataToString());
    }

    public void logout()
    {
        logout(null);
    }

    public void reLogin()
    {
        // reLogin, exit and exitflow send an empty string, so the Unity method gets no payload.
        SendUintyEvent(EventType.AND_EVENT_RELOGIN, ReceiveFunction.MSG_RELGOIN, "");
    }

    public void exit()
    {
        SendUintyEvent(EventType.AND_EVENT_EXIT_GAME, ReceiveFunction.MSG_EXIT_GAME, "");
    }

    public void exitflow()
    {
        // Uses the same log label as exit but targets a different Unity method, so only the
        // receiver name tells the two apart.
        SendUintyEvent(EventType.AND_EVENT_EXIT_GAME, ReceiveFunction.MSG_EXIT_GAME_FLOW, "");
    }

    public void upgradeGuest()
    {
        OData.UserInfoData dataNotify = new OData.UserInfoData();
        // Sends only the guest flag copied from userInfo.
        dataNotify.CopyAtt(bonjour.userInfo, "is_guest_account");
        SendUintyEvent(EventType.AND_EVENT_UPGRADE_GUEST, ReceiveFunction.MSG_UPGRADE_GUEST, dataNotify.DataToString());
    }

    public void sendProductInfo(OData.BaseData productInfo) {
        // productInfo must not be null, since DataToString is called on it directly.
        SendUintyEvent(EventType.AND_EVENT_GET_PRODUCTS_INFO, ReceiveFunction.MSG_PRODUCTS_INFO, productInfo.DataToString());
    }

    public void activateByNotification(String userInfo) {
        SendUintyEvent(EventType.AND_EVENT_LOCAL_PUSH, ReceiveFunction.MSG_RECEIVE_PUSH, userInfo);
    }

    // 选择图片结束
    public void pickImage(boolean succ, String filePath, String errorMsg) {
        OData.BaseData dataNotify = new OData.BaseData();
        // All three fields are set whether succ is true or false, so the receiver should check
        // common_result to know whether image_file_path or common_reason applies.
        dataNotify.SetBool("common_result", succ);
        dataNotify.SetData("image_file_path", filePath);
        dataNotify.SetData("common_reason", errorMsg);
        SendUintyEvent(EventType.AND_EVENT_PICK_IMAGE, ReceiveFunction.MSG_PICK_IMAGE, dataNotify.DataToString());
    }

    // 获取地址结束
    public void getLocation(boolean succ, String errorMsg, String cityName, float latitude, float longitude) {
        OData.BaseData dataNotify = new OData.BaseData();
        dataNotify.SetBool("common_result", succ);
        dataNotify.SetData("common_reason", errorMsg);
        dataNotify.SetData("city_name", cityName);
        // Latitude and longitude are sent even on failure, with whatever values the caller passed.
        dataNotify.SetFloat("latitude", latitude);
        dataNotify.SetFloat("longitude", longitude);
        SendUintyEvent(EventType.AND_EVENT_GET_LOCATION, ReceiveFunction.MSG_GET_LOCATION, dataNotify.DataToString());
    }
}
