package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to one printer. OpenPort returns 1 once the port is open; WriteToPort returns the
 * number of bytes written and ReadFromPort the number read, 0 on failure.
 */
public abstract class PortObjects {
	protected boolean mPortOpened;
	protected InputStream mInputStream;
	protected OutputStream mOutputStream;

	public abstract boolean IsConnected();

	public abstract int OpenPort(String portName);

	public abstract int ClosePort();

	public abstract int WriteToPort(byte[] bytes, int start, int length);

	public abstract int ReadFromPort(byte[] buffer, int len);

	/**
	 * Reads whatever is waiting, to clear it before a query.
	 */
	public abstract int ReadFromPort(byte[] buffer);
}
