package treasuremap.treasuremap.login.bean;

/**
 * Result of parsing a user reply (login, joint login, user show and update). The user is set only
 * on status 200; otherwise message holds the server's text.
 */
public class Login {
    private int status;
    private String message;
    private User user;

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
