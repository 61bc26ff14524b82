/*
 * Holds the reward id, message type, ownership flag, status and application status of one message,
 * with a getter and setter for each and no other logic.
 */
package treasuremap.treasuremap.message.bean;

public class PushContent {
    private String reward_id;
    private int message_type;
    private boolean is_owned;
    private int status;
    /**
     * The field and its accessors are spelled "sataus", and callers must use that spelling.
     */
    private int apply_sataus;

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    /**
     * Named is_owned() rather than isIs_owned(), the same way as DB_MessageContent.
     */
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

    public int getApply_sataus() {
        return apply_sataus;
    }

    public void setApply_sataus(int apply_sataus) {
        this.apply_sataus = apply_sataus;
    }
}
