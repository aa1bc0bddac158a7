/*
 * Wraps one read from a Bluetooth stream, keeping the raw buffer, its valid byte count and that
 * span decoded as a string.
 */
package com.cylelor.hao.yasm.bluetoothprint.bt;

public class BtMsgReadEvent {
	public String message;// 格式化后的消息内容
	public byte[] buffer;// 原始消息内容
	public int bytes;

	public BtMsgReadEvent(int bytes, byte[] buffer) {
		this.buffer = buffer;
		this.bytes = bytes;
		message=new String(buffer, 0, bytes);
	}
}
