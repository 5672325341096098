// Replacement (working) for the chat SDK's io.rong.imlib.model.Conversation: one row of the local
// conversation list, with the conversation types and notification states the app uses.
package io.rong.imlib.model;

/**
 * 会话：会话列表里的一行（对方、最后一条消息、未读数）
 */
public class Conversation {

    /**
     * 会话类型。getName() 是 rong://&lt;包名&gt;/conversation/&lt;name&gt; 里的路径段
     */
    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 会话的消息提醒状态：免打扰 / 提醒
     */
    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final MessageContent latestMessage;
    private final int unreadMessageCount;

    public Conversation(ConversationType conversationType, String targetId, MessageContent latestMessage,
                        int unreadMessageCount) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
