/*
 * Plain data holder for the logged-in user with no logic of its own: every field is set and read
 * through a matching setter and getter. The fields fall into three groups: account data (id to
 * last_sign_in_at), profile data (nickname to photos) and the chat login pair. The field and
 * accessor names keep their underscores and spellings as they stand. A caller renaming one must
 * rename its pair too.
 */
package treasuremap.treasuremap.login.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the server sends it (user plus user_info and easemob) and as the
 * preferences keep it. Tags and photos start as empty lists, so they can be appended to at once.
 */
public class User {
    /**
     * The id is a String, not a number, so ids must be compared with equals(), not ==.
     */
    private String id;
    private String phone;
    /**
     * The money fields here and below (balance, rewards_price, effectted_applies_price) are
     * floats, which keep about seven significant digits. An amount such as 12345.67 is therefore
     * held only approximately.
     */
    private float balance;
    private boolean has_payment_password;
    private String access_token;
    private boolean is_new_user;
    private String last_sign_in_at;

    private String nickname;
    private String avatar;
    private String signature;
    /**
     * birthday and age are stored separately and nothing here keeps them in step. Setting one
     * leaves the other unchanged.
     */
    private String birthday;
    private int age;
    private String constellation;
    private int sex;              // 1 男, 2 女
    private String job;
    private int income;           // 收入档次 1..5
    private int rewards_count;
    private int effectted_applies_count;
    private float rewards_price;
    private float effectted_applies_price;
    /**
     * Both lists are created here, so a new User returns empty lists, never null, until setTags or
     * setPhotos passes in something else.
     */
    private List<Tag> tags = new ArrayList<Tag>();
    /**
     * Each entry is one photo held as a string. The order is the order in which entries were added
     * or handed in.
     */
    private List<String> photos = new ArrayList<String>();

    /**
     * These two are needed for the chat login and are stored next to the profile, so they travel
     * wherever this object goes.
     */
    private String easemob_username;
    private String easemob_password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isHas_payment_password() {
        return has_payment_password;
    }

    public void setHas_payment_password(boolean has_payment_password) {
        this.has_payment_password = has_payment_password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public boolean is_new_user() {
        return is_new_user;
    }

    public void setIs_new_user(boolean is_new_user) {
        this.is_new_user = is_new_user;
    }

    public String getLast_sign_in_at() {
        return last_sign_in_at;
    }

    public void setLast_sign_in_at(String last_sign_in_at) {
        this.last_sign_in_at = last_sign_in_at;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getRewards_count() {
        return rewards_count;
    }

    public void setRewards_count(int rewards_count) {
        this.rewards_count = rewards_count;
    }

    public int getEffectted_applies_count() {
        return effectted_applies_count;
    }

    public void setEffectted_applies_count(int effectted_applies_count) {
        this.effectted_applies_count = effectted_applies_count;
    }

    public float getRewards_price() {
        return rewards_price;
    }

    public void setRewards_price(float rewards_price) {
        this.rewards_price = rewards_price;
    }

    public float getEffectted_applies_price() {
        return effectted_applies_price;
    }

    public void setEffectted_applies_price(float effectted_applies_price) {
        this.effectted_applies_price = effectted_applies_price;
    }

    public List<Tag> getTags() {
        // Returns the live list, not a copy: adding or removing through it changes this User.
        return tags;
    }

    public void setTags(List<Tag> tags) {
        // Keeps the caller's reference. Later changes to that list show up here, and passing null
        // makes getTags return null.
        this.tags = tags;
    }

    public List<String> getPhotos() {
        // Like getTags, this returns the list itself, so edits by the caller go straight into this
        // User.
        return photos;
    }

    public void setPhotos(List<String> photos) {
        // Stores the reference as given, with the same sharing and null behaviour as setTags.
        this.photos = photos;
    }

    public String getEasemob_username() {
        return easemob_username;
    }

    public void setEasemob_username(String easemob_username) {
        this.easemob_username = easemob_username;
    }

    public String getEasemob_password() {
        return easemob_password;
    }

    public void setEasemob_password(String easemob_password) {
        this.easemob_password = easemob_password;
    }
}
