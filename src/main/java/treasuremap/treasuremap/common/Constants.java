/*
 * Global values shared across the app: fixed keys, response codes and limits as final fields, plus
 * mutable static state that other classes set at runtime and read later. That state includes
 * device info, the signed-in user, the message list and media paths. The reward expiry is 120 * 60
 * * 1000 = 7,200,000 ms, which is two hours.
 */
package treasuremap.treasuremap.common;

import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.message.bean.MessageListBean;

public class Constants {

    public static final String TREASURE_TAG = "Treasure_log";
    public static final int NET_SUCCESS_WHAT = 200;
    public static final int NET_ERROR_WHAT = 400;
    public static final int TOKEN_DISABLE = 401;
    public static String DEVICE_UUID = "";
    public static String SYSTEM_INFO = "";
    public static String WECHAT_APP_ID = "";
    public static String WECHAT_SCOPE = "";
    public static String WECHAT_STATE = "";
    public static String WECHAT_CODE = "";
    public static int WECHAT_STATUS = 0;
    /**
     * A preference key name that WelcomeActivity reads, not the flag value itself.
     */
    public static String Show_Guide = "show_guide";
    public static int WIDTH;
    public static int HEIGHT;

    public static String input_password = "";
    /**
     * 30 * 1000 = 30000 milliseconds, applied as the HTTP client timeout.
     */
    public static final int NET_TIME_OUT = 30 * 1000;

    /**
     * Stays null until a user is loaded; WelcomeActivity treats a non-null value as signed in and
     * skips the guide.
     */
    public static User userInfo = null;

    /**
     * Preference key that TreasureSharedpreferences sets to 1 after saving a full user profile.
     */
    public static final String USER_SAVED = "user_saved";

    public static boolean isEasemobLogin = false;

    public static MessageListBean messageList = new MessageListBean();

    public static final String SEND_REWARD_LATITUDE = "map_send_reward_latitude";
    public static final String SEND_REWARD_LONGITUDE = "map_send_reward_longitude";
    public static final String SEND_REWARD_LOCATION = "map_send_reward_location";
    public static final String SELECT_REWARD_FLAG = "select_reward_flag";
    public static final String ABANDON_REWARD_FLAG = "abandon_reward_flag";

    public static int WECHAT_FLAG = 0;

    //赏金过期时间
    public static long Reward_Expire_Time = 120 * 60 * 1000L;

    public static String headerPath;

    public static String videoPath;
    public static String backgrounUri;

    public static int versionCode=0;
    public static String versionName;

    public static final String REDIRECT_URL = "http://www.sina.com";
    //微博申请的AppKey
    public static final String WEIBO_APP_KEY ="YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_SCOPE = "";
}
