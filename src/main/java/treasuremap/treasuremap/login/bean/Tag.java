package treasuremap.treasuremap.login.bean;

/**
 * One of the user's tags: the server id (0 for a tag not saved yet) and its text.
 */
public class Tag {
    private int id;
    private String content;

    public Tag() {
    }

    public Tag(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
