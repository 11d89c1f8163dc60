/*
 * Pairs a message object with its class so a receiver can tell which setting it holds; toString
 * shows the class's simple name, or null when none is set.
 */
package com.calrovia.ble.push;

/**
 * A setting decoded from or destined for a band: its message class (e.g. AlarmClocksMessage)
 * and the message object.
 */
public class PushMessage {
	private Class<?> messageType;
	private Object message;

	public void setMessageType(Class<?> messageType) {
		this.messageType = messageType;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "PushMessage [messageType=" + (messageType == null ? null : messageType.getSimpleName()) + ", message=" + message + "]";
	}
}
