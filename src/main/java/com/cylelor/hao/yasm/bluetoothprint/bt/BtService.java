/*
 * Owns one RFCOMM link to a receipt printer. connect opens the socket on a new thread and
 * publishes it under the object lock, and write and stop take the same lock, so a send never
 * overlaps a close. The state moves from 0 to 2 on connect and from 2 to 3 on success. It goes
 * back to 0 on failure, on stop or after a failed write.
 */
package com.cylelor.hao.yasm.bluetoothprint.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 小票打印机的蓝牙串口（SPP）连接
 * 状态: 0 未连接, 2 连接中, 3 已连接
 */
public class BtService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	/**
	 * volatile so getState can read it from other threads without the lock.
	 */
	private volatile int mState = 0;
	private BluetoothSocket mSocket;
	private OutputStream mOut;

	public BtService(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
	}

	public int getState() {
		return mState;
	}

	/**
	 * 在后台线程连接；连接中再次调用时忽略
	 */
	public synchronized void connect(final BluetoothDevice device) {
		if (mState == 2) {
			return;
		}
		// A call while connected (3) first drops the current link.
		stop();
		mState = 2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					if (mAdapter != null) {
						mAdapter.cancelDiscovery();// 搜索会拖慢连接
					}
					socket.connect();
					// The lock makes the cancel check and the publish one step against stop().
					synchronized (BtService.this) {
						if (mState != 2) {// stop() 已取消
							close(socket);
							return;
						}
						mSocket = socket;
						mOut = socket.getOutputStream();
						mState = 3;
					}
				} catch (Exception e) {
					e.printStackTrace();
					close(socket);
					// A failed connect shows only as state 0; callers learn of it through
					// getState.
					mState = 0;
				}
			}
		}, "BtService-connect").start();
	}

	/**
	 * 未连接或写失败时抛出 IOException，写失败后回到未连接状态
	 */
	public synchronized void write(byte[] data) throws IOException {
		if (mState != 3) {
			throw new IOException("not connected");
		}
		try {
			mOut.write(data);
			mOut.flush();
		} catch (IOException e) {
			// The broken socket is closed so the next connect starts fresh.
			stop();
			throw e;
		}
	}

	public synchronized void stop() {
		close(mSocket);
		mSocket = null;
		mOut = null;
		mState = 0;
	}

	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
