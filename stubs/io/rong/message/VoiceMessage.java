// Replacement for the chat SDK's io.rong.message.VoiceMessage: the app only tests messages against this
// type; the replacement server carries no such messages, so none is ever made.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 语音消息
 */
public class VoiceMessage extends MessageContent {
}
