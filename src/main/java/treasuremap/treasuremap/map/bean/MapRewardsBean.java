/*
 * Holds one reward read from a JSON object: price, message, visibility radii, coordinates,
 * deadline and payment info, the owning user with nickname and avatar, and the current user's
 * claim if one exists. The parsing constructor fills the flat fields first, then the nested user
 * and user_info objects, then the optional current_user_apply object. The rest of the class is
 * plain getters and setters. RewardPagerAdapter relies on isAvailable to order pages and on getId
 * to index them.
 */
package treasuremap.treasuremap.map.bean;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import treasuremap.treasuremap.tools.JsonParser;

public class MapRewardsBean {
    private String id; //悬赏ID
    /**
     * The amount parsed from "price" as a float.
     */
    private float price;
    private String manifesto; //宣言
    private int available_radius; //可见范围
    private int unavailable_radius; //最小可见范围
    private double longitude; //经度
    private double latitude; //纬度
    private String location; //指定位置
    private boolean available; //是否可见
    private boolean is_owned; //是否我的悬赏
    private long apply_at; //领取时间（无则0）
    private String apply_id; //领取ID（无则为空）
    private int apply_media_type; //领取的宝藏类型
    private String apply_user_id; //领取用户ID（无则为空）

    private long deadline; //截止到时间
    private int status; //宝藏状态
    private long pay_at; //支付时间

    /**
     * The owner's id taken from the nested "user" object, not the reward's own id.
     */
    private String user_id;
    private String easemob_username;
    private String nickname; //用户昵称
    private String avatar; //用户头像

    public MapRewardsBean() { }

    /**
     * The flat fields are read first so that getId, getUser_id and getNickname already hold values
     * when the apply block below logs a failure.
     */
    public MapRewardsBean(String data) {
        JSONObject json = JSON.parseObject(data);

        this.setId( JsonParser.getString(json, "id") );
        this.setPrice(JsonParser.getFloat(json, "price"));
        this.setManifesto(JsonParser.getString(json, "manifesto"));
        this.setAvailable_radius( JsonParser.getInt(json, "available_radius") );
        this.setUnavailable_radius( JsonParser.getInt(json, "unavailable_radius") );
        this.setLongitude( JsonParser.getDouble(json, "longitude") );
        this.setLatitude( JsonParser.getDouble(json, "latitude") );
        this.setLocation( JsonParser.getString(json, "location") );
        this.setAvailable( JsonParser.getBoolean(json, "available") );
        this.setIs_owned( JsonParser.getBoolean(json, "is_owned") );
        this.setDeadline( JsonParser.getLong(json, "deadline") );
        this.setStatus( JsonParser.getInt(json, "status") );
        this.setPay_at( JsonParser.getLong(json, "pay_at") );
        
        // user and user_info are dereferenced without a null check, so the JSON must contain both
        // nested objects.
        JSONObject user = json.getJSONObject("user");
        this.setUser_id( JsonParser.getString(user, "id") );
        this.setEasemob_username( JsonParser.getString(user, "easemob_username"));
        JSONObject info = user.getJSONObject("user_info");
        this.setNickname( JsonParser.getString(info, "nickname") );
        this.setAvatar( JsonParser.getString(info, "avatar") );

        // Only the claim block is guarded. If it throws, the error is logged and any claim fields
        // not yet set keep their defaults, while everything parsed above stays set.
        try {
            JSONObject apply = json.getJSONObject("current_user_apply");
            // With no current_user_apply, apply_id and apply_user_id stay null and apply_at and
            // apply_media_type stay 0.
            if(apply != null) {
                this.setApply_id(JsonParser.getString(apply, "id"));
                this.setApply_at(JsonParser.getLong(apply, "created_at"));
                this.setApply_media_type(JsonParser.getInt(apply, "media_type"));
                // The claiming user's id comes from a user object nested inside the apply object.
                this.setApply_user_id(JsonParser.getString(apply.getJSONObject("user"), "id"));
            }
        } catch (Exception e) {
            Log.e("MapRewardBean", "current_user_apply parse exception, errmsg=" + e.getMessage() + ", reward_id=" + getId() + ", user_id=" + getUser_id() + ", nickname=" + getNickname());
        }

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

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * RewardPagerAdapter places rewards where this is true before those where it is false.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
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

    /**
     * The getter keeps the field's name rather than an isXxx form.
     */
    public boolean is_owned() {
        return is_owned;
    }

    public void setIs_owned(boolean is_owned) {
        this.is_owned = is_owned;
    }

    /**
     * Used as the key in RewardPagerAdapter's id-to-position table.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApply_user_id() {
        return apply_user_id;
    }

    public void setApply_user_id(String apply_user_id) {
        this.apply_user_id = apply_user_id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getEasemob_username() {
        return easemob_username;
    }

    public void setEasemob_username(String easemob_username) {
        this.easemob_username = easemob_username;
    }

    public long getPay_at() {
        return pay_at;
    }

    public void setPay_at(long pay_at) {
        this.pay_at = pay_at;
    }

    /**
     * Taken from the apply object's "created_at"; 0 when there is no claim.
     */
    public long getApply_at() {
        return apply_at;
    }

    public void setApply_at(long apply_at) {
        this.apply_at = apply_at;
    }

    /**
     * 0 when there is no claim.
     */
    public int getApply_media_type() {
        return apply_media_type;
    }

    public void setApply_media_type(int apply_media_type) {
        this.apply_media_type = apply_media_type;
    }

    /**
     * null when there is no claim.
     */
    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }
}
