package rego.printlib.printdeviceorganizer.interacion;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serial printer on a device file such as /dev/ttyS1. The line settings (baud rate) are those the
 * tty already has.
 */
public class SerialPort extends PortObjects {
	public SerialPort() {
		mPortOpened = false;
	}

	@Override
	public boolean IsConnected() {
		return mPortOpened;
	}

	@Override
	public int OpenPort(String portName) {
		if (mPortOpened) {
			return 1;
		}
		try {
			mOutputStream = new FileOutputStream(portName);
			mInputStream = new FileInputStream(portName);
			mPortOpened = true;
			return 1;
		} catch (IOException e) {
			ClosePort();
		}
		return 0;
	}

	@Override
	public int ClosePort() {
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mOutputStream != null) {
				mOutputStream.close();
			}
		} catch (IOException e) {
			return 0;
		} finally {
			mPortOpened = false;
		}
		return 1;
	}

	@Override
	public int WriteToPort(byte[] bytes, int start, int length) {
		try {
			mOutputStream.write(bytes, start, length);
			mOutputStream.flush();
		} catch (IOException e) {
			return 0;
		}
		return length;
	}

	@Override
	public int ReadFromPort(byte[] buffer, int len) {
		try {
			// Waits up to 1 s for data, then takes one read of at most len bytes.
			for (int count = 0; mInputStream.available() == 0; count++) {
				if (count == 10) {
					return 0;
				}
				Thread.sleep(100);
			}
			int n = mInputStream.read(buffer, 0, Math.min(len, buffer.length));
			return n < 0 ? 0 : n;
		} catch (IOException e) {
			return 0;
		} catch (InterruptedException e) {
			return 0;
		}
	}

	@Override
	public int ReadFromPort(byte[] buffer) {
		return ReadFromPort(buffer, buffer.length);
	}
}
