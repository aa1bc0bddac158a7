// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): builds the byte arrays of one send task,
// called on the SDK's worker thread just before sending.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
