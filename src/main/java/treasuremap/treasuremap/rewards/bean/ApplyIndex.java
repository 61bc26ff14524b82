/*
 * Turns one JSON reply string into flat fields in a single pass of the constructor; the getters
 * then only hand them back, and the constructor writes every field through the setters. Status is
 * set first and decides the rest: 0 with a local error text for an empty reply, the server's
 * message for any other non-200, and applicant fields only on a 200 that carries an apply object.
 * A caller should check getStatus() before reading the applicant.
 */
package treasuremap.treasuremap.rewards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import treasuremap.treasuremap.tools.JsonParser;

/**
 * Reply of rewards/{id}/applies.json: the next applicant the owner decides on. On status 200 the
 * "apply" object holds the apply id and media type, and its "user" the applicant's profile
 * (user_info nickname, avatar, age, sex); otherwise only status and message are set.
 */
public class ApplyIndex {
    private int status;
    private String message;
    private String id;
    private int media_type;     // 1 图片, 2 视频
    private String nickname;
    private String avatar;
    private int age;
    private int sex;            // 1 男, 2 女

    /**
     * resultJson must not be null: isEmpty() is called on it before anything else, so only the
     * empty string gets the local error text instead of a parse.
     */
    public ApplyIndex(String resultJson) {
        if (resultJson.isEmpty()) {
            this.setStatus(0);
            this.setMessage("解析错误");
            return;
        }
        JSONObject jsonObject = JSON.parseObject(resultJson);
        this.setStatus(JsonParser.getInt(jsonObject, "status"));
        // On a non-200 reply only status and message are set; id stays null and the numbers stay
        // 0.
        if (status != 200) {
            this.setMessage(JsonParser.getString(jsonObject, "message"));
            return;
        }
        JSONObject applyObject = jsonObject.getJSONObject("apply");
        if (applyObject == null) {
            // 200 without an applicant is treated like "nobody left".
            this.setStatus(0);
            this.setMessage(JsonParser.getString(jsonObject, "message"));
            return;
        }
        this.setId(JsonParser.getString(applyObject, "id"));
        this.setMedia_type(JsonParser.getInt(applyObject, "media_type"));
        // Without user or user_info the profile keeps its field defaults: null nickname and
        // avatar, and 0 for age and sex, which is neither of the two sex codes.
        JSONObject userObject = applyObject.getJSONObject("user");
        if (userObject != null) {
            JSONObject userInfoObject = userObject.getJSONObject("user_info");
            if (userInfoObject != null) {
                this.setNickname(JsonParser.getString(userInfoObject, "nickname"));
                this.setAvatar(JsonParser.getString(userInfoObject, "avatar"));
                this.setAge(JsonParser.getInt(userInfoObject, "age"));
                this.setSex(JsonParser.getInt(userInfoObject, "sex"));
            }
        }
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
