// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): the result callback of a port or send task,
// called on the main thread.
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
