// Replacement (working) for the chat SDK's draft entity (io.rong.database): the unsent text of one
// conversation, kept in ConversationDatabase through DraftDao (greenDAO 1.x).
package io.rong.database;

/**
 * 会话草稿：id 为对方 id，type 为会话类型名（ConversationType 的 name）
 */
public class Draft {
    private String id;
    private String type;
    private String content;

    public Draft() {
    }

    public Draft(String id, String type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
