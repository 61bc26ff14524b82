package treasuremap.treasuremap.login.bean;

/**
 * Reply of connections/new.json: what the WeChat authorisation request needs (app id, scope and
 * the state to send back), or the server's message when status is not 200.
 */
public class ConnectionsNew {
    private int status;
    private String message;
    private String appid;
    private String scope;
    private String state;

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

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
