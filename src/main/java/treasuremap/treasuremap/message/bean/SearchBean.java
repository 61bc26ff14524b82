package treasuremap.treasuremap.message.bean;

/**
 * One search hit: what the row shows (avatar, nickname, manifesto) and the list item it came from.
 */
public class SearchBean {
    private String nickname;
    private String manifesto;
    private String avatar;
    private DB_MessageContent content;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getManifesto() {
        return manifesto;
    }

    public void setManifesto(String manifesto) {
        this.manifesto = manifesto;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public DB_MessageContent getContent() {
        return content;
    }

    public void setContent(DB_MessageContent content) {
        this.content = content;
    }
}
