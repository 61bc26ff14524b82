/*
 * Static helpers that read one key from a fastjson JSONObject and turn an empty-string value into
 * the type's empty result: "", 0, 0.0, 0f or false. Any other value, including a missing key, is
 * passed to fastjson's own getter for that type. The object passed in must be non-null, because
 * getString is called on it first. That is why the beans require each nested object they read
 * through these helpers.
 */
package treasuremap.treasuremap.tools;

import com.alibaba.fastjson.JSONObject;

public class JsonParser {

    /**
     * {"k":""} gives "" through the check, {"k":"x"} gives "x", and for {} fastjson's getString
     * returns null.
     */
    public static String getString(JSONObject jsonObject ,String key){
        if (jsonObject.getString(key) != null && jsonObject.getString(key).isEmpty()) {
            return "";
        } else {
            return jsonObject.getString(key);
        }
    }

    /**
     * {"n":""} gives 0 through the check, {"n":7} gives 7 from getIntValue, and a missing key also
     * reads 0 through getIntValue.
     */
    public static int getInt(JSONObject jsonObject ,String key){
        if (jsonObject.getString(key) != null && jsonObject.getString(key).isEmpty()) {
            return 0;
        } else {
            return jsonObject.getIntValue(key);
        }
    }

    public static double getDouble(JSONObject jsonObject ,String key){
        if (jsonObject.getString(key) != null && jsonObject.getString(key).isEmpty()) {
            return 0;
        } else {
            return jsonObject.getDoubleValue(key);
        }
    }

    public static boolean getBoolean(JSONObject jsonObject ,String key){
        if (jsonObject.getString(key) != null && jsonObject.getString(key).isEmpty()) {
            return false;
        } else {
            return jsonObject.getBooleanValue(key);
        }
    }

    public static float getFloat(JSONObject jsonObject ,String key){
        if (jsonObject.getString(key) != null && jsonObject.getString(key).isEmpty()) {
            return 0;
        } else {
            return jsonObject.getFloatValue(key);
        }
    }


    /**
     * Used for timestamps such as deadline and pay_at, so an empty-string timestamp reads as 0,
     * the same as an absent one.
     */
    public static long getLong(JSONObject jsonObject ,String key){
        if (jsonObject.getString(key) != null && jsonObject.getString(key).isEmpty()) {
            return 0;
        } else {
            return jsonObject.getLongValue(key);
        }
    }

}
