/*
 * Turns a server's JSON reply describing one reward into flat fields. These cover the reward's
 * price, text, radii and flags, plus its user's id, nickname and avatar. The reply-level "status"
 * goes into status, while the reward object's own "status" goes into flag, so neither overwrites
 * the other. For a 200 reply the constructor walks reward, then reward.user, then user.user_info
 * in that order. Any other status stores only "message", and an empty input string sets status 0
 * and a fixed error message.
 */
package treasuremap.treasuremap.rewards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import treasuremap.treasuremap.tools.JsonParser;

public class RewardId {
    private String id;
    private String user_id;
    private String nickname;
    private String avatar;
    private long pay_at;
    private long deadline;
    /**
     * The getter for this field is is_owned(), while its setter is setIs_owned.
     */
    private boolean is_owned;
    private int status;
    private int available_radius;
    private int unavailable_radius;
    private String manifesto;
    private float price;
    private String message;
    /**
     * Holds the "status" key of the nested reward object, which is distinct from the reply-level
     * status field.
     */
    private int flag;

    public long getPay_at() {
        return pay_at;
    }

    public void setPay_at(long pay_at) {
        this.pay_at = pay_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public RewardId() {
    }

    public RewardId(String resultJson) {
        // resultJson must be non-null; only the empty string skips parsing.
        if (resultJson.isEmpty()) {
            this.setStatus(0);
            this.setMessage("解析错误");
        } else {
            JSONObject jsonObject = JSON.parseObject(resultJson);
            this.setStatus(JsonParser.getInt(jsonObject, "status"));
            if (status == 200) {
                JSONObject rewardObject = jsonObject.getJSONObject("reward");
                this.setId(JsonParser.getString(rewardObject, "id"));
                this.setPrice(JsonParser.getFloat(rewardObject, "price"));
                this.setManifesto(JsonParser.getString(rewardObject, "manifesto"));
                this.setAvailable_radius(JsonParser.getInt(rewardObject, "available_radius"));
                this.setUnavailable_radius(JsonParser.getInt(rewardObject, "unavailable_radius"));
                // Same key name as the reply-level status, but read from rewardObject, so it lands
                // in flag.
                this.setFlag(JsonParser.getInt(rewardObject,"status"));
                // Through JsonParser, an empty-string value gives false, as a missing key does
                // through fastjson's getBooleanValue.
                this.setIs_owned(JsonParser.getBoolean(rewardObject, "is_owned"));
                // deadline and pay_at are optional in the reply. When the key is absent, the field
                // keeps 0, so 0 means not provided.
                if (rewardObject.containsKey("deadline")){
                    this.setDeadline(JsonParser.getLong(rewardObject, "deadline"));
                }
                if (rewardObject.containsKey("pay_at")){
                    this.setPay_at(JsonParser.getLong(rewardObject, "pay_at"));
                }
                // A 200 reply must include reward.user.user_info, since each level is read from
                // the object obtained just before it.
                JSONObject userObject = rewardObject.getJSONObject("user");
                this.setUser_id(JsonParser.getString(userObject, "id"));
                JSONObject userInfoObject = userObject.getJSONObject("user_info");
                this.setNickname(JsonParser.getString(userInfoObject, "nickname"));
                this.setAvatar(JsonParser.getString(userInfoObject, "avatar"));
            } else {
                this.setMessage(JsonParser.getString(jsonObject, "message"));
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getManifesto() {
        return manifesto;
    }

    public void setManifesto(String manifesto) {
        this.manifesto = manifesto;
    }

    public int getAvailable_radius() {
        return available_radius;
    }

    public void setAvailable_radius(int available_radius) {
        this.available_radius = available_radius;
    }
    public int getUnavailable_radius() {
        return unavailable_radius;
    }

    public void setUnavailable_radius(int unavailable_radius) {
        this.unavailable_radius = unavailable_radius;
    }

    public boolean is_owned() {
        return is_owned;
    }

    public void setIs_owned(boolean is_owned) {
        this.is_owned = is_owned;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
