/*
 * Holds one message list entry: the entry, its owner, the accepted user and the application data,
 * each with a getter and setter and no other logic. MessageListAdapter sorts the entry by is_owned
 * and status and reads the time fields as seconds, multiplying by 1000 where milliseconds are
 * needed.
 */
package treasuremap.treasuremap.message.bean;

public class DB_MessageContent {
    private String reward_id;
    private float price;          // 红包金额
    private String manifesto;     // 宣言
    /**
     * In seconds. MessageListAdapter passes this to MyCounter, which counts down to it.
     */
    private long deadline;
    private String user_id;
    private String nickname;
    private String avatar;
    /**
     * The getter is is_owned(), not isIs_owned(), so callers use that name as it stands.
     */
    private boolean is_owned;       // true 我的红包, false 我的申请
    /**
     * MessageListAdapter handles 1, 2, 4 and 5 for owned entries and 2, 4 and 7 for applications.
     * Status 3 shows the entry as a chat for either owner, and any other value only logs an error.
     */
    private int status;           // 红包状态
    /**
     * The first conversation MessageListAdapter searches for the latest chat message.
     */
    private String easemob_username; // 环信账号

    private String accept_user_nickname;
    private String accept_user_avatar;
    /**
     * A non-null value makes an owned chat row show the accepted user's nickname and avatar
     * instead of the entry's own.
     */
    private String accept_user_id;
    /**
     * The fallback conversation searched when the easemob_username conversation has no messages.
     */
    private String accept_user_easemob_id;

    /**
     * MessageListAdapter multiplies it by 1000 and adds Constants.Reward_Expire_Time to show when
     * an expired entry ended.
     */
    private long pay_at; // 单位：秒

    private int apply_status;

    /**
     * Shown as the time of a chat row that has no messages yet.
     */
    private long apply_at; // 申请时间, 单位：秒

    private String apply_id;
    private int media_type;

    /**
     * Any value above 0 shows a badge capped at "99+" and replaces the row's content text.
     */
    private int unread_applies_count;
    private float apply_price; // 申请时填写的钱数
    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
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

    public boolean is_owned() {
        return is_owned;
    }

    public void setIs_owned(boolean is_owned) {
        this.is_owned = is_owned;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEasemob_username() {
        return easemob_username;
    }

    public void setEasemob_username(String easemob_username) {
        this.easemob_username = easemob_username;
    }

    public String getAccept_user_nickname() {
        return accept_user_nickname;
    }

    public void setAccept_user_nickname(String accept_user_nickname) {
        this.accept_user_nickname = accept_user_nickname;
    }

    public String getAccept_user_avatar() {
        return accept_user_avatar;
    }

    public void setAccept_user_avatar(String accept_user_avatar) {
        this.accept_user_avatar = accept_user_avatar;
    }

    public String getAccept_user_id() {
        return accept_user_id;
    }

    public void setAccept_user_id(String accept_user_id) {
        this.accept_user_id = accept_user_id;
    }

    public String getAccept_user_easemob_id() {
        return accept_user_easemob_id;
    }

    public void setAccept_user_easemob_id(String accept_user_easemob_id) {
        this.accept_user_easemob_id = accept_user_easemob_id;
    }

    public long getPay_at() {
        return pay_at;
    }

    public void setPay_at(long pay_at) {
        this.pay_at = pay_at;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public long getApply_at() {
        return apply_at;
    }

    public void setApply_at(long apply_at) {
        this.apply_at = apply_at;
    }

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public int getUnread_applies_count() {
        return unread_applies_count;
    }

    public void setUnread_applies_count(int unread_applies_count) {
        this.unread_applies_count = unread_applies_count;
    }

    public float getApply_price() {
        return apply_price;
    }

    public void setApply_price(float apply_price) {
        this.apply_price = apply_price;
    }
}
