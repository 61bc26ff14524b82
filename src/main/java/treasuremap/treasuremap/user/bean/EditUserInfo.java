/*
 * Holds the fields one profile edit sends, as a plain data holder with no checks: the setters
 * store values as given and the getters return them. The three tag lists split the tag changes
 * into names to add (strings), Tag objects to edit, and Integer values to remove.
 */
package treasuremap.treasuremap.user.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import treasuremap.treasuremap.login.bean.Tag;

/**
 * The changes one user_update request sends. Unset strings stay null and unset numbers 0, so the
 * request leaves them out; the tag lists start empty.
 */
public class EditUserInfo {
    /**
     * Password and confirmation are kept side by side, and both are sent as given.
     */
    private String payment_password;
    private String payment_password_confirmation;
    private String captcha;
    private String nickname;
    private File avatar;
    private String signature;
    private String birthday;
    private int age;
    private int sex;
    private String job;
    private int income;
    /**
     * The lists start empty rather than null, so callers can add to them at once through the
     * getters.
     */
    private List<String> add_tag = new ArrayList<String>();
    private List<Tag> edit_tag = new ArrayList<Tag>();
    private List<Integer> remove_tag = new ArrayList<Integer>();

    public String getPayment_password() {
        return payment_password;
    }

    public void setPayment_password(String payment_password) {
        this.payment_password = payment_password;
    }

    public String getPayment_password_confirmation() {
        return payment_password_confirmation;
    }

    public void setPayment_password_confirmation(String payment_password_confirmation) {
        this.payment_password_confirmation = payment_password_confirmation;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public File getAvatar() {
        return avatar;
    }

    public void setAvatar(File avatar) {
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

    /**
     * Returns the live list, so additions made through it go into the request directly.
     */
    public List<String> getAdd_tag() {
        return add_tag;
    }

    /**
     * Stores the caller's list as given, so later changes to that list show up here. Passing null
     * replaces the empty default.
     */
    public void setAdd_tag(List<String> add_tag) {
        this.add_tag = add_tag;
    }

    public List<Tag> getEdit_tag() {
        return edit_tag;
    }

    public void setEdit_tag(List<Tag> edit_tag) {
        this.edit_tag = edit_tag;
    }

    public List<Integer> getRemove_tag() {
        return remove_tag;
    }

    public void setRemove_tag(List<Integer> remove_tag) {
        this.remove_tag = remove_tag;
    }
}
