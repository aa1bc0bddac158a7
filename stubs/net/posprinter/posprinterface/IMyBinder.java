// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): the binder PosprinterService hands out.
package net.posprinter.posprinterface;

public interface IMyBinder {
    /** Opens a Bluetooth serial (SPP) port to the printer with this address. */
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    /** Writes each array processData builds, in order, to the open port. */
    void WriteSendData(TaskCallback callback, ProcessData processData);
}
