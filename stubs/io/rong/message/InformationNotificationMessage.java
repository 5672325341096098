// Replacement for the chat SDK's io.rong.message.InformationNotificationMessage: a small notice in
// a conversation. The app reads its text; the replacement server carries no such messages.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 小灰条提示消息
 */
public class InformationNotificationMessage extends MessageContent {
    private final String message;

    public InformationNotificationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
