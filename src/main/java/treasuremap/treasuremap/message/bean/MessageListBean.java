package treasuremap.treasuremap.message.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of rewards/my.json: the user's own rewards and the rewards the user applied to. The list
 * is never null, so a fresh instance can be shown before any reply arrives.
 */
public class MessageListBean {
    private int status;
    private String message;
    private List<DB_MessageContent> list = new ArrayList<DB_MessageContent>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DB_MessageContent> getList() {
        return list;
    }
}
