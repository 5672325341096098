/*
 * Stateless class with an empty constructor; its type is its sole content.
 */
package com.syrimex.hlstreet.event;

/**
 * 消息总数
 *
 */
public class MessageTotalCountEvent {
    public MessageTotalCountEvent() {
    }
}
