/*
 * Typed wrapper over the app's default SharedPreferences, plus storage of a whole User profile and
 * of one-time hint flags. Every save method opens its own editor and commits it at once, returning
 * whether the write succeeded, so each call is a separate synchronous write. saveUserContent
 * flattens a User into fixed keys, storing list fields as a count key plus indexed keys.
 * getUserContent rebuilds the User from the same keys. The hint methods pair an isFirst check,
 * which is true until set, with a notFirst call that stores false.
 */
package treasuremap.treasuremap.common;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import treasuremap.treasuremap.login.bean.Tag;
import treasuremap.treasuremap.login.bean.User;

public class TreasureSharedpreferences {

    private final SharedPreferences sharedPreferences;

    /**
     * Relies on TreasureApplication.getInstance() already returning the application when this
     * object is built.
     */
    public TreasureSharedpreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TreasureApplication.getInstance());
    }

    public boolean saveString(String key, String value) {
        // commit() writes synchronously and reports success as a boolean, unlike apply().
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean saveInt(String key, int value) {
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    public int getIntValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public boolean saveFloat(String key, float value) {
        return sharedPreferences.edit().putFloat(key, value).commit();
    }

    public float getFloatValue(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public boolean saveBoolean(String key, boolean value) {
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean saveLong(String key, long value) {
        return sharedPreferences.edit().putLong(key, value).commit();
    }

    public long getLongValue(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Every value is stored as its toString() text whatever its type in the ContentValues, so it
     * must be read back with getStringValue; all entries share one editor and a single commit.
     */
    public boolean saveContentValues(ContentValues contentValues) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<Map.Entry<String, Object>> set = contentValues.valueSet();
        for (Map.Entry<String, Object> entry : set) {
            editor.putString(entry.getKey(), entry.getValue().toString());
        }
        return editor.commit();
    }

    /**
     * USER_SAVED is set to 1 last, after every field and list entry has been written.
     */
    public void saveUserContent(User user){
        saveString("user_id", user.getId());
        saveString("user_phone", user.getPhone());
        saveFloat("user_balance", user.getBalance());
        saveBoolean("user_has_password", user.isHas_payment_password());

        saveString("user_access_token", user.getAccess_token());
        saveString("user_nickname", user.getNickname());
        saveString("user_avatar", user.getAvatar());
        saveString("user_signature", user.getSignature());
        saveString("user_birthday", user.getBirthday());
        saveInt("user_age", user.getAge());
        saveString("user_constellation", user.getConstellation());
        saveInt("user_sex", user.getSex());
        saveString("user_job", user.getJob());
        saveInt("user_income", user.getIncome());
        saveBoolean("user_is_new", user.is_new_user());
        saveString("user_last_sign_in_at", user.getLast_sign_in_at());
        saveInt("user_rewards_count", user.getRewards_count());
        saveInt("user_effectted_applies_count", user.getEffectted_applies_count());
        saveFloat("user_rewards_price", user.getRewards_price());
        saveFloat("user_effectted_applies_price", user.getEffectted_applies_price());
        saveString("user_easemob_username", user.getEasemob_username());
        saveString("user_easemob_password", user.getEasemob_password());

        // Lists are stored as a count plus indexed keys, e.g. tags {7:"a", 9:"b"} give
        // user_tags_count=2, user_tags_id_0=7, user_tags_0="a", user_tags_id_1=9, user_tags_1="b";
        // keys left from an earlier, longer list stay stored, but the count limits what
        // getUserContent reads back.
        saveInt("user_tags_count", user.getTags().size());
        for(int i=0;i<user.getTags().size();i++){
            saveInt("user_tags_id_"+i, user.getTags().get(i).getId());
            saveString("user_tags_"+i, user.getTags().get(i).getContent());
        }
        saveInt("user_photos_count", user.getPhotos().size());
        for(int i=0;i<user.getPhotos().size();i++){
            saveString("user_photos_"+i, user.getPhotos().get(i));
        }

        saveInt(Constants.USER_SAVED,1);
    }

    public User getUserContent(){
        User user = null;
        // An empty or missing access token counts as no saved user, and the method then returns
        // null.
        if(getStringValue("user_access_token","").equals("")){

        }else{
            user = new User();
            user.setId(getStringValue("user_id", ""));
            user.setPhone(getStringValue("user_phone", ""));
            user.setBalance(getFloatValue("user_balance", 0));
            user.setHas_payment_password(getBooleanValue("user_has_password",false));
            user.setAccess_token(getStringValue("user_access_token",""));
            user.setNickname(getStringValue("user_nickname", ""));
            user.setAvatar(getStringValue("user_avatar", ""));
            user.setSignature(getStringValue("user_signature", ""));
            user.setBirthday(getStringValue("user_birthday", ""));
            user.setAge(getIntValue("user_age", 0));
            user.setConstellation(getStringValue("user_constellation", ""));
            // Sex defaults to 1 when absent, while the other numeric fields default to 0.
            user.setSex(getIntValue("user_sex", 1));
            user.setJob(getStringValue("user_job", ""));
            user.setIncome(getIntValue("user_income", 0));
            user.setIs_new_user(getBooleanValue("user_is_new",false));
            user.setLast_sign_in_at(getStringValue("user_last_sign_in_at", ""));
            user.setRewards_count(getIntValue("user_rewards_count",0));
            user.setEffectted_applies_count(getIntValue("user_effectted_applies_count", 0));
            user.setRewards_price(getFloatValue("user_rewards_price", 0));
            user.setEffectted_applies_price(getFloatValue("user_effectted_applies_price", 0));
            user.setEasemob_username(getStringValue("user_easemob_username", ""));
            user.setEasemob_password(getStringValue("user_easemob_password", ""));

            // The loop bound re-reads the stored count on each pass; with a count of 0 or no count
            // key, no tags are added.
            for(int i=0;i<getIntValue("user_tags_count", 0);i++){
                Tag tag = new Tag();
                tag.setId(getIntValue("user_tags_id_"+i,0));
                tag.setContent(getStringValue("user_tags_"+i, ""));
                user.getTags().add(tag);
            }
            for(int i=0;i<getIntValue("user_photos_count", 0);i++){
                user.getPhotos().add(getStringValue("user_photos_"+i, ""));
            }
        }

        return user;
    }

    /**
     * Changes only the stored flag; a User built earlier by getUserContent keeps its old value.
     */
    public void saveHasPsd(boolean flag){
        saveBoolean("user_has_password", flag);
    }

    public void updateBalance(float balance){
        saveFloat("user_balance", balance);
    }

    /**
     * Returns true until notFirstSend stores false; the other three hint pairs work the same way
     * with their own keys.
     */
    public boolean isFirstSend(){
        return getBooleanValue("hint_first_send",true);
    }

    public void notFirstSend(){
        saveBoolean("hint_first_send", false);
    }

    public boolean isFirstOpen(){
        return getBooleanValue("hint_first_open",true);
    }

    public void notFirstOpen(){
        saveBoolean("hint_first_open", false);
    }

    public boolean isFirstVideo(){
        return getBooleanValue("hint_first_video",true);
    }

    public void notFirstVideo(){
        saveBoolean("hint_first_video", false);
    }

    public boolean isFirstSelect(){
        return getBooleanValue("hint_first_select",true);
    }

    public void notFirstSelect(){
        saveBoolean("hint_first_select", false);
    }
}
