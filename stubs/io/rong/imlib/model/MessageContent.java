// Replacement (working) for the chat SDK's io.rong.imlib.model.MessageContent: the base of every
// message body (io.rong.message.*).
package io.rong.imlib.model;

/**
 * 消息内容的基类
 */
public abstract class MessageContent {
}
