// Stand-in for the chat SDK's io.rong.notification.PushNotificationMessage: the type of the push
// listener's argument. There is no push channel here (messages come by polling the replacement
// server), so none is ever made.
package io.rong.notification;

/**
 * 推送消息
 */
public class PushNotificationMessage {
}
