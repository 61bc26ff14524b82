/*
 * Holds the relative paths of a remote JSON API and turns them into full request URLs by putting
 * the API base address in front. A few helpers build paths that contain an id. errorReturn reports
 * a failed request by sending an error message to an Android Handler.
 */
package treasuremap.treasuremap.http.httpconst;

import android.os.Handler;
import android.os.Message;

import treasuremap.treasuremap.common.Constants;

public class HttpConstants {
    public static final String HOST_MAIN = "http://m.sample-host.example/";
    public static final String HOST_ADDRESS = "http://m.sample-host.example/api/v1/";

    //登录
    public static final String USER_LOGIN = "sessions/sign_in.json";
    //短信验证码
    public static final String USER_SMS_CAPTCHA = "sessions/sms_captcha.json";
    //sessions 注销
    public static final String USER_LOGOUT = "sessions/sign_out.json";
    //user
    public static final String USERS = "users/";
    //reward
    public static final String REWARDS = "rewards/";
    //reward 创建
    public static final String REWARDS_CREATE = "rewards.json";
    //连接
    public static final String CONNECTIONS = "connections/";
    //连接 建立
    public static final String CONNECTIONS_CREATE = "connections.json";
    //sessions
    public static final String SESSIONS = "sessions/";
    // 悬赏列表
    public static final String REWARDS_INDEX = "rewards.json";
    //我的悬赏列表
    public static final String REWARDS_MY = "rewards/my.json";
    //用户信息: users/#{id}.json
    public static String USERS_ID(String id){
        // The id is inserted exactly as given: USERS_ID("42") gives "users/42.json", and a null id
        // gives "users/null.json". Pass the result to getAddressUrl to get the full URL.
        return USERS + id + ".json";
    }
    //一条悬赏信息: rewards/#{id}.json
    public static String REWARDS_ID(String id){
        // For example, REWARDS_ID("5") gives "rewards/5.json".
        return REWARDS + id + ".json";
    }

    //申请列表
    public static String APPLIES(String reward_id){
        // For example, APPLIES("7") gives "rewards/7/applies.json", the applications filed under
        // reward 7.
        return REWARDS + reward_id + "/applies.json";
    }

    //app_versions
    public static final String APP_VERSIONS = "app_versions.json";
    //share 接口名
    public static final String SHARE = "shares.json";

    //我的资金历程
    public static final String MONEY_DETAIL = "reconciliations.json";
    //充值接口 path
    public static final String PAYMENTS_CREATE = "/payments.json";
    //提现接口 path
    public static final String WITHDRAW_CREATE = "withdraws.json";

    // 发布新连接接口
    public static final String CONNECTIONS_NEW = "connections/new.json";

    /**
     * Plain concatenation, with no slash added or removed. getAddressUrl(USER_LOGIN) gives
     * HOST_ADDRESS followed by "sessions/sign_in.json".
     */
    public static String getAddressUrl(String apiName){
        return HOST_ADDRESS + apiName;
    }


    /**
     * The Handler must be non-null. The message arrives on the Handler's own thread with what set
     * to Constants.NET_ERROR_WHAT and obj set to a text that contains errorCode.
     */
    public static void errorReturn(Handler handler,int errorCode) {
        Message message = new Message();
        message.what = Constants.NET_ERROR_WHAT;
        message.obj = "网络请求错误,code=" + errorCode;
        handler.sendMessage(message);
    }

}
