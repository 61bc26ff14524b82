package treasuremap.treasuremap.map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import apiserver.ApiServer;

/** Another user of the backend, who signs in and hides rewards over its HTTP API from their own phone. */
public final class Backend {
    public final String phone, id, token;

    private Backend(String phone, String id, String token) {
        this.phone = phone;
        this.id = id;
        this.token = token;
    }

    /** Signs up, takes the name 用户 + the phone's last 4 digits, the payment password 123456 and yuan in the wallet. */
    public static Backend user(String phone, long yuan) throws Exception {
        return user(phone, yuan, "123456");
    }

    /** The same with that payment password, or none when null. */
    public static Backend user(String phone, long yuan, String password) throws Exception {
        call("PUT", "sessions/sms_captcha.json", null, "phone", phone);
        JSONObject user = call("POST", "sessions/sign_in.json", null, "phone", phone,
                "captcha", ApiServer.lastSmsCode(phone)).getJSONObject("user");
        Backend b = new Backend(phone, user.getString("id"), user.getString("access_token"));
        call("PUT", "users/" + b.id + ".json", b.token, "user_info[nickname]", "用户" + phone.substring(7),
                "user[payment_password]", password, "user[payment_password_confirmation]", password);
        ApiServer.deposit(phone, yuan);
        return b;
    }

    /** Hides a reward paid from the wallet; returns its id. */
    public String hide(double lat, double lng, int yuan, String manifesto) throws Exception {
        return call("POST", "rewards.json", token, "reward[latitude]", "" + lat, "reward[longitude]", "" + lng,
                "reward[location]", "here", "reward[price]", "" + yuan, "reward[manifesto]", manifesto,
                "payment_channel", "2", "payment_password", "123456").getJSONObject("reward").getString("id");
    }

    /** Applies to a reward with a photo taken at lat, lng; returns the apply's id. */
    public String apply(String rewardId, double lat, double lng) throws Exception {
        return multipart("POST", "rewards/" + rewardId + "/applies.json", "apply[image]", "JPEG",
                "apply[media_type]", "1", "apply[latitude]", "" + lat, "apply[longitude]", "" + lng)
                .getJSONObject("apply").getString("id");
    }

    /** The owner's decision on an apply: 2 skip, 3 pass, 4 report. */
    public void decide(String rewardId, String applyId, int operate) throws Exception {
        call("PUT", "rewards/" + rewardId + "/applies/" + applyId + ".json", token, "apply[operate]", "" + operate);
    }

    public void avatar(byte[] image) throws Exception {
        multipart("PUT", "users/" + id + ".json", "user_info[avatar]", new String(image, "ISO-8859-1"));
    }

    private JSONObject multipart(String method, String path, String file, String data, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--tm\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                    .append(fields[i + 1]).append("\r\n");
        }
        body.append("--tm\r\nContent-Disposition: form-data; name=\"").append(file)
                .append("\"; filename=\"a.jpg\"\r\n\r\n").append(data).append("\r\n--tm--\r\n");
        return send(method, path, token, "multipart/form-data; boundary=tm", body.toString().getBytes("ISO-8859-1"));
    }

    /** Sends form fields (name, value, ...; a null value is left out) and returns the reply, which must succeed. */
    public static JSONObject call(String method, String path, String token, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                body.append('&').append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        return send(method, path, token, "application/x-www-form-urlencoded", body.substring(1).getBytes("UTF-8"));
    }

    private static JSONObject send(String method, String path, String token, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://m.sample-host.example/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("user-access-token", token);
        c.setRequestProperty("Content-Type", type);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        JSONObject reply = JSON.parseObject(c.getInputStream(), JSONObject.class);
        if (reply.getIntValue("status") != 200) throw new IllegalStateException(path + ": " + reply);
        return reply;
    }
}
