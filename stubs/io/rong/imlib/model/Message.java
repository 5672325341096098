// Replacement (working) for the chat SDK's io.rong.imlib.model.Message: one chat message kept by the
// client (sent by me or received through the replacement server's rong/poll).
package io.rong.imlib.model;

/**
 * 一条消息。私聊里 targetId 总是对方的用户 id（收到的消息即发送者）
 */
public class Message {

    /**
     * 消息方向：我发出的 / 我收到的
     */
    public enum MessageDirection {
        SEND, RECEIVE
    }

    private final long messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageDirection messageDirection;
    private final MessageContent content;
    private final long sentTime;

    public Message(long messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageDirection messageDirection, MessageContent content, long sentTime) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.messageDirection = messageDirection;
        this.content = content;
        this.sentTime = sentTime;
    }

    public long getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
