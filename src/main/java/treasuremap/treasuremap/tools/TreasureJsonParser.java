/*
 * Turns JSON response strings from the server into bean objects with fastjson, and offers quick
 * checks on a response's status and message. The three bean-building methods follow one pattern.
 * An empty string gives status 0 and a fixed error message. Otherwise status 200 fills the bean
 * from nested objects, and any other status copies the server's "message" field. Single fields are
 * read through the JsonParser helpers. getInstance hands out one lazily created instance, and the
 * parser keeps no per-call state, so its methods can be called in any order.
 */
package treasuremap.treasuremap.tools;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import treasuremap.treasuremap.login.bean.ConnectionsNew;
import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.login.bean.Tag;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.message.bean.MessageListBean;
import treasuremap.treasuremap.message.bean.PushContent;

public class TreasureJsonParser {

    /**
     * Key read for the status code by user_login, connections_new, rewards_my, isSuccess and
     * isTokenSuccess.
     */
    public static final String JSON_STATUS = "status";

    private static TreasureJsonParser instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TreasureJsonParser getInstance() {
        if (instance == null) {
            instance = new TreasureJsonParser();
        }
        return instance;
    }

    /**
     * json must not be null, because isEmpty is called on it first. In the 200 branch, "user",
     * "user_info", "tags" and "easemob" are dereferenced without checks, so the response must
     * contain them. Only "photos" may be absent.
     */
    public Login user_login(String json) {
        Login login = new Login();

        if (json.isEmpty()) {
            login.setStatus(0);
            login.setMessage("解析错误");
        } else {
            JSONObject jsonObject = JSON.parseObject(json);

            // fastjson's getIntValue yields 0 for a missing key, so a body without "status" falls
            // into the default branch with status 0.
            int status = jsonObject.getIntValue(JSON_STATUS);

            switch (status) {
                case 200:
                    login.setStatus(status);
                    JSONObject user = jsonObject.getJSONObject("user");

                    User login_user = new User();
                    login_user.setId(JsonParser.getString(user, "id"));
                    login_user.setPhone(JsonParser.getString(user, "phone"));
                    login_user.setBalance(JsonParser.getFloat(user, "balance"));
                    login_user.setHas_payment_password(JsonParser.getBoolean(user, "has_payment_password"));
                    login_user.setAccess_token(JsonParser.getString(user, "access_token"));
                    login_user.setIs_new_user(JsonParser.getBoolean(user, "is_new_user"));
                    login_user.setLast_sign_in_at(JsonParser.getString(user, "last_sign_in_at"));

                    JSONObject user_info = user.getJSONObject("user_info");
                    login_user.setNickname(JsonParser.getString(user_info, "nickname"));
                    login_user.setAvatar(JsonParser.getString(user_info, "avatar"));
                    login_user.setSignature(JsonParser.getString(user_info, "signature"));
                    login_user.setBirthday(JsonParser.getString(user_info, "birthday"));
                    login_user.setAge(JsonParser.getInt(user_info, "age"));
                    login_user.setConstellation(JsonParser.getString(user_info, "constellation"));
                    login_user.setSex(JsonParser.getInt(user_info, "sex"));
                    login_user.setJob(JsonParser.getString(user_info, "job"));
                    login_user.setIncome(JsonParser.getInt(user_info, "income"));
                    login_user.setRewards_count(JsonParser.getInt(user_info, "rewards_count"));
                    login_user.setEffectted_applies_count(JsonParser.getInt(user_info, "effectted_applies_count"));
                    login_user.setRewards_price(JsonParser.getFloat(user_info, "rewards_price"));
                    login_user.setEffectted_applies_price(JsonParser.getFloat(user_info, "effectted_applies_price"));

                    // parse tags
                    JSONArray array_tags = user_info.getJSONArray("tags");
                    ArrayList<Tag> tags = new ArrayList<Tag>();
                    // Each tag keeps its numeric id and text, in the order the server sent them.
                    for (int i = 0; i < array_tags.size(); i++) {
                        JSONObject tagObject = array_tags.getJSONObject(i);
                        Tag tag = new Tag();
                        tag.setId(JsonParser.getInt(tagObject, "id"));
                        tag.setContent(JsonParser.getString(tagObject, "content"));
                        tags.add(tag);
                    }
                    login_user.setTags(tags);

                    JSONArray array_photos = user_info.getJSONArray("photos");
                    ArrayList<String> photos = new ArrayList<String>();
                    // If "photos" is absent or empty, the user still gets an empty list rather
                    // than null.
                    if (array_photos != null && array_photos.size() > 0) {
                        for (int j = 0; j < array_photos.size(); j++) {
                            JSONObject photoObject = array_photos.getJSONObject(j);
                            // Every photo entry is an object, and only its "image" string is kept.
                            photos.add(JsonParser.getString(photoObject, "image"));
                        }
                    }
                    login_user.setPhotos(photos);

                    JSONObject easemob = user.getJSONObject("easemob");
                    // An empty easemob object sets both credentials to "", so callers get strings
                    // instead of unset fields.
                    if (easemob.isEmpty()) {
                        login_user.setEasemob_username("");
                        login_user.setEasemob_password("");
                    } else {
                        login_user.setEasemob_username(JsonParser.getString(easemob, "username"));
                        login_user.setEasemob_password(JsonParser.getString(easemob, "password"));
                    }
                    login.setUser(login_user);
                    break;
                // Any non-200 status keeps the code and the server message; no User is attached to
                // the Login.
                default:
                    login.setStatus(status);
                    login.setMessage(JsonParser.getString(jsonObject, "message"));
                    break;
            }
        }

        return login;
    }

    /**
     * Same empty/200/other pattern as user_login. On 200, appid, scope and state are copied from
     * the "connection" object.
     */
    public ConnectionsNew connections_new(String json) {
        ConnectionsNew connection_new = new ConnectionsNew();

        if (json.isEmpty()) {
            connection_new.setStatus(0);
            connection_new.setMessage("解析错误");
        } else {
            JSONObject jsonObject = JSON.parseObject(json);
            int status = JsonParser.getInt(jsonObject, JSON_STATUS);
            switch (status) {
                case 200:
                    connection_new.setStatus(status);
                    JSONObject connection = jsonObject.getJSONObject("connection");
                    connection_new.setAppid(JsonParser.getString(connection, "appid"));
                    connection_new.setScope(JsonParser.getString(connection, "scope"));
                    connection_new.setState(JsonParser.getString(connection, "state"));
                    break;
                default:
                    connection_new.setStatus(status);
                    connection_new.setMessage(JsonParser.getString(jsonObject, "message"));
                    break;
            }
        }

        return connection_new;
    }

    /**
     * Turns each element of "rewards" into one DB_MessageContent and appends it, in array order,
     * to the list returned by getList(). The "rewards" array and each element's "user" and
     * "user_info" objects must be present on status 200.
     */
    public MessageListBean rewards_my(String json) {
        MessageListBean messagelist = new MessageListBean();

        if (json.isEmpty()) {
            messagelist.setStatus(0);
            messagelist.setMessage("解析错误");
        } else {
            JSONObject jsonObject = JSON.parseObject(json);

            // The status is stored on the bean before the switch, so both branches keep it and the
            // switch reads it back from the bean.
            messagelist.setStatus(JsonParser.getInt(jsonObject, JSON_STATUS));
            switch (messagelist.getStatus()) {
                case 200:
                    JSONArray rewards = jsonObject.getJSONArray("rewards");
                    for (int i = 0; i < rewards.size(); i++) {

                        JSONObject object = rewards.getJSONObject(i);

                        DB_MessageContent msgContent = new DB_MessageContent();

                        // 大赏id
                        msgContent.setReward_id(JsonParser.getString(object, "id"));

                        // 是否本人发起
                        msgContent.setIs_owned(JsonParser.getBoolean(object, "is_owned"));

                        // 大赏状态
                        msgContent.setStatus(JsonParser.getInt(object, "status"));

                        // 大赏价格
                        msgContent.setPrice(JsonParser.getFloat(object, "price"));

                        // 大赏内容
                        msgContent.setManifesto(JsonParser.getString(object, "manifesto"));

                        // 未读应征数
                        msgContent.setUnread_applies_count(JsonParser.getInt(object, "unread_applies_count"));

                        // 结束时间 -- 未接受状态判定
                        if (object.containsKey("deadline")) {
                            // Deadline is set only when the key exists; otherwise the bean keeps
                            // its own default value.
                            msgContent.setDeadline(JsonParser.getLong(object, "deadline"));
                        }

                        // 付款时间(支付成功)
                        msgContent.setPay_at(JsonParser.getLong(object, "pay_at"));

                        // 发起人用户
                        JSONObject user = object.getJSONObject("user");
                        msgContent.setUser_id(JsonParser.getString(user, "id"));
                        msgContent.setEasemob_username(JsonParser.getString(user, "easemob_username"));

                        JSONObject user_info = user.getJSONObject("user_info");
                        msgContent.setNickname(JsonParser.getString(user_info, "nickname"));
                        msgContent.setAvatar(JsonParser.getString(user_info, "avatar"));

                        // 接受人用户
                        if (object.containsKey("accept_user")) {
                            JSONObject accept_user = object.getJSONObject("accept_user");
                            msgContent.setAccept_user_id(JsonParser.getString(accept_user, "id"));
                            msgContent.setAccept_user_easemob_id(JsonParser.getString(accept_user, "easemob_username"));

                            JSONObject accept_user_info = accept_user.getJSONObject("user_info");
                            msgContent.setAccept_user_nickname(JsonParser.getString(accept_user_info, "nickname"));
                            msgContent.setAccept_user_avatar(JsonParser.getString(accept_user_info, "avatar"));
                        }

                        // current_user_apply and effectted_apply fill the same apply fields. When
                        // both are present, effectted_apply runs second, so its id, media type,
                        // status and time win. The apply price comes only from current_user_apply.
                        if (object.containsKey("current_user_apply")) {
                            /**
                             * 当前登录用户应征赏金
                             */
                            JSONObject current_user_apply = object.getJSONObject("current_user_apply");
                            msgContent.setApply_id(JsonParser.getString(current_user_apply, "id"));
                            msgContent.setMedia_type(JsonParser.getInt(current_user_apply, "media_type"));
                            msgContent.setApply_status(JsonParser.getInt(current_user_apply, "status"));
                            msgContent.setApply_at(JsonParser.getLong(current_user_apply, "created_at"));
                            msgContent.setApply_price(JsonParser.getFloat(current_user_apply, "price"));
                        }

                        if (object.containsKey("effectted_apply")) {
                            /**
                             * 应征者用户
                             */
                            JSONObject effectted_apply = object.getJSONObject("effectted_apply");
                            msgContent.setApply_id(JsonParser.getString(effectted_apply, "id"));
                            msgContent.setMedia_type(JsonParser.getInt(effectted_apply, "media_type"));
                            msgContent.setApply_status(JsonParser.getInt(effectted_apply, "status"));
                            msgContent.setApply_at(JsonParser.getLong(effectted_apply, "created_at"));
                        }

                        messagelist.getList().add(msgContent);
                    }
                    break;
                default:
                    // On a non-200 status the list is left as it was and only the server message
                    // is stored.
                    messagelist.setMessage(JsonParser.getString(jsonObject, "message"));
                    break;
            }
        }

        return messagelist;
    }

    /**
     * True only when the parsed status equals 200. Any other value, including a missing status,
     * gives false.
     */
    public boolean isSuccess(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        return (JsonParser.getInt(jsonObject, JSON_STATUS) == 200) ? true : false;
    }

    /**
     * Any failure while parsing or reading is logged, and the exception's own message is returned
     * in place of the server message. That value can be null when the exception carries none.
     */
    public String getMsgContent(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            return JsonParser.getString(jsonObject, "message");
        } catch (Exception e) {
            Log.e("TreasureJsonParser", "msg=" + e.getMessage() + ", cause=" + e.getCause());
            return e.getMessage();
        }
    }

    /**
     * Only status 12 gives false. Every other status, including error codes other than 12, counts
     * as a valid token.
     */
    public boolean isTokenSuccess(String json) {
        JSONObject jsonObject = JSON.parseObject(json);

        // status 12: access token invalid
        return (JsonParser.getInt(jsonObject, JSON_STATUS) == 12) ? false : true;
    }

    /**
     * Parses a push payload with no status check, so content must be a JSON object. The
     * "apply_sataus" key is read with that spelling and only when present.
     */
    public PushContent pushContent(String content) {
        PushContent pushcontent = new PushContent();

        JSONObject jsonObject = JSON.parseObject(content);

        pushcontent.setReward_id(JsonParser.getString(jsonObject, "reward_id"));
        pushcontent.setMessage_type(JsonParser.getInt(jsonObject, "message_type"));
        pushcontent.setIs_owned(JsonParser.getBoolean(jsonObject, "is_owned"));
        pushcontent.setStatus(JsonParser.getInt(jsonObject, "status"));

        // 应征状态
        if (jsonObject.containsKey("apply_sataus")) {
            pushcontent.setApply_sataus(JsonParser.getInt(jsonObject, "apply_sataus"));
        }

        return pushcontent;
    }

}
