// Replacement (working) for the chat SDK's io.rong.message.TextMessage: a text message
// (object name RC:TxtMsg on the replacement server).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 文本消息
 */
public class TextMessage extends MessageContent {
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }
}
