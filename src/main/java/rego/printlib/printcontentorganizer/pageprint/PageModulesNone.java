package rego.printlib.printcontentorganizer.pageprint;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;

/**
 * Writes the page to the port as it is, with no transfer protocol.
 */
public class PageModulesNone extends PageModules {

	public PageModulesNone(PortObjects portObject, ArrayList<byte[]> cmdBuffer) {
		super(portObject, cmdBuffer);
	}

	/**
	 * Sends the whole page in one write; from is not used (GetBuffer2 passes the transfer mode in
	 * it). Returns the number of bytes written, 1 for an empty page, 0 on failure.
	 */
	@Override
	public int SendPage(int from) {
		if (mCmdLen == 0) {
			return 1;
		}
		return mPortObject.WriteToPort(mCmdBuffer, 0, mCmdLen);
	}
}
