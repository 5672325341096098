/*
 * Stateless class with an empty constructor; an instance carries only its type.
 */
package com.syrimex.hlstreet.event;

public class MessageThreeEvent {
    public MessageThreeEvent() {
    }
}
