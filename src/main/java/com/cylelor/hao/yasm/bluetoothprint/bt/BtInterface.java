/*
 * Declares the callbacks that receive Bluetooth broadcast intents, covering bonding, pairing,
 * adapter state changes and device discovery events.
 */
package com.cylelor.hao.yasm.bluetoothprint.bt;

import android.content.Intent;

/**
 * service 广播消息接口
 * 
 * 
 */
public interface BtInterface {
	public void btBondStatusChange(Intent intent);
	public void btPairingRequest(Intent intent);
	public void btStatusChanged(Intent intent);

	public void btStartDiscovery(Intent intent);
	public void btFinishDiscovery(Intent intent);
	public void btFoundDevice(Intent intent);
	
}
