// Stand-in for the posprinter SDK (Xprinter "printer-lib", not served): the bound service whose binder opens a
// Bluetooth SPP port on Android's Bluetooth API and writes to it. Tasks run in order on one worker thread; the
// callbacks come on the main thread.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PosprinterService extends Service {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder implements IMyBinder {
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private final Handler main = new Handler(Looper.getMainLooper());
        private BluetoothSocket socket;
        private String address;

        @Override
        public void ConnectBtPort(final String bluetoothAddress, final TaskCallback callback) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // the port to this printer is still open: nothing to do
                        if (socket == null || !socket.isConnected() || !bluetoothAddress.equals(address)) {
                            if (socket != null) {
                                socket.close();
                                socket = null;
                            }
                            BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress)
                                    .createRfcommSocketToServiceRecord(SPP_UUID);
                            s.connect();
                            socket = s;
                            address = bluetoothAddress;
                        }
                        report(callback, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        report(callback, false);
                    }
                }
            });
        }

        @Override
        public void WriteSendData(final TaskCallback callback, final ProcessData processData) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (socket == null) {
                            throw new IOException("no port open");
                        }
                        OutputStream out = socket.getOutputStream();
                        for (byte[] data : processData.processDataBeforeSend()) {
                            out.write(data);
                        }
                        out.flush();
                        report(callback, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        report(callback, false);
                    }
                }
            });
        }

        private void report(final TaskCallback callback, final boolean ok) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.OnSucceed();
                    } else {
                        callback.OnFailed();
                    }
                }
            });
        }
    }
}
