package rego.printlib.printcontentorganizer.pageprint;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;

/**
 * One page ready to go to a port: the queued command arrays joined into mCmdBuffer. The queue is
 * emptied, so the next page starts from nothing, and the page can be sent again with SendPage.
 */
public abstract class PageModules {
	protected PortObjects mPortObject;
	protected byte[] mCmdBuffer;
	protected int mCmdLen;

	public PageModules(PortObjects portObject, ArrayList<byte[]> cmdBuffer) {
		mPortObject = portObject;
		mCmdLen = 0;
		for (byte[] cmd : cmdBuffer) {
			mCmdLen += cmd.length;
		}
		mCmdBuffer = new byte[mCmdLen];
		int pos = 0;
		for (byte[] cmd : cmdBuffer) {
			System.arraycopy(cmd, 0, mCmdBuffer, pos, cmd.length);
			pos += cmd.length;
		}
		cmdBuffer.clear();
	}

	/**
	 * @param from where in the page to start
	 */
	public abstract int SendPage(int from);
}
