// Replacement for the chat SDK's io.rong.message.RichContentMessage: the app only tests messages against this
// type; the replacement server carries no such messages, so none is ever made.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 图文消息
 */
public class RichContentMessage extends MessageContent {
}
