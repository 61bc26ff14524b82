/*
 * Parses the reply to a share request in its constructor, in the same order as the other reply
 * beans: status first, then either the five share fields or the server's message, never both.
 * Status 0 with the local error text marks an empty reply string rather than a server answer. The
 * getters and setters are plain field access, so a caller should read the share fields only after
 * seeing status 200.
 */
package treasuremap.treasuremap.rewards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import treasuremap.treasuremap.tools.JsonParser;

/**
 * Reply of shares.json: what a WeChat share of a reward needs, from the "share" object (WeChat
 * app id, link, title, description, thumbnail image url). Otherwise only status and message.
 */
public class ShareBean {
    private int status;
    private String message;
    private String appid;
    private String url;
    private String title;
    private String description;
    private String image;

    /**
     * resultJson must not be null, since isEmpty() is called on it before any parsing.
     */
    public ShareBean(String resultJson) {
        if (resultJson.isEmpty()) {
            this.setStatus(0);
            this.setMessage("解析错误");
            return;
        }
        JSONObject jsonObject = JSON.parseObject(resultJson);
        this.setStatus(JsonParser.getInt(jsonObject, "status"));
        // On 200 the message is never set and stays null.
        if (status == 200) {
            JSONObject shareObject = jsonObject.getJSONObject("share");
            this.setAppid(JsonParser.getString(shareObject, "appid"));
            this.setUrl(JsonParser.getString(shareObject, "url"));
            this.setTitle(JsonParser.getString(shareObject, "title"));
            this.setDescription(JsonParser.getString(shareObject, "description"));
            this.setImage(JsonParser.getString(shareObject, "image"));
        } else {
            // Any other status leaves all five share fields null.
            this.setMessage(JsonParser.getString(jsonObject, "message"));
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

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
