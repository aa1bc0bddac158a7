/*
 * Connects to a bonded Bluetooth device over an RFCOMM socket using the serial port profile UUID
 * and serves the PortObjects open, close, write and read calls through it. OpenPort resolves the
 * name to an address, connects, and stores the socket streams in the inherited mInputStream and
 * mOutputStream, which the read and write methods use, while mPortOpened tracks the state. The
 * adapter sits in a static field that is fetched on first need and shared by all instances.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothPort extends PortObjects {
    private BluetoothSocket mSocket;
    private BluetoothDevice mDevice;
    /**
     * Stays null on a device without Bluetooth, which GetBTDevicesMAC checks.
     */
    private static BluetoothAdapter mBluetoothAdapter = null;
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public BluetoothPort(){
        mPortOpened = false;
        getLocalAdapter();
    }

    @Override
    public boolean IsConnected(){       
        return mPortOpened;
    }

    /**
     * True only when an adapter exists and is switched on; while the field is null, each call
     * tries to fetch it again.
     */
    private static boolean getLocalAdapter(){
        if (mBluetoothAdapter==null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(mBluetoothAdapter==null||!mBluetoothAdapter.isEnabled()){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Returns 1 when connected or already open, and 0 for an unknown name, a missing or disabled
     * adapter, a malformed address or a failed connect. The finally block cancels discovery before
     * the connect attempt, even when the lookup failed.
     */
    @Override
    public int OpenPort(String portName){
        if(mPortOpened){
            return 1;
        }
        try {
            String address = GetBTDevicesMAC(portName);
            if(address==null){
                throw new IOException();
            }
            if(!getLocalAdapter()){
                throw new IOException();
            }
            mDevice = mBluetoothAdapter.getRemoteDevice(address);
            mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IllegalArgumentException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }finally{
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        try {
            // connect() blocks until the link is up or throws; the streams are taken and the port
            // marked open only after it succeeds.
            mSocket.connect();
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
            mPortOpened = true;
            return 1;
        } catch (IOException e) {

        }
        return 0;

    }

    /**
     * Closing a port that is not open returns 1; if close throws, the port stays marked open and 0
     * is returned.
     */
    @Override
    public int ClosePort(){
        if(mPortOpened){
            try {
                mSocket.close();
                mPortOpened = false;
            } catch (IOException e) {
                return 0;
            }
        }
        return 1;
    }


    /**
     * Returns length when the stream accepts the bytes and 0 on an IOException.
     */
    @Override
    public int WriteToPort(byte[] bytes,int start,int length){
        try {
            mOutputStream.write(bytes, start, length);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return length;
    }

    /**
     * Polls available() up to 10 times, 100 ms apart, and gives up with 0 after about one second
     * of silence; otherwise it reads into buffer from offset 0, up to len bytes.
     */
    @Override
    public int ReadFromPort(byte[] buffer,int len){
        try {
            int available = 0,count=0;
            do {
                available = mInputStream.available();
                if (available == 0 && count < 10) {
                    count++;
                    Thread.sleep(100);
                }else {
                    break;
                }
            } while (true);
            if (available == 0) {
                return 0;
            }
            int retLen = 0,singleLen;
            // The first pass always leaves the loop, because retLen then equals singleLen, so this
            // is a single read whose count, or -1 at end of stream, is returned.
            do{
                singleLen = mInputStream.read(buffer,retLen,len-retLen);
                retLen += singleLen;
                if(retLen==singleLen)
                    break;
            } while (true);
            return retLen;
        } catch (IOException e) {
            return 0;
        }catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        }

    }

	@Override
    public int ReadFromPort(byte[] buffer){
    	try {
    		int available = 0,count=0;
            do {
                available = mInputStream.available();
                if (available == 0 && count < 10) {
                	count++;
                    Thread.sleep(100);
                }else {
                    break;
                }
            } while (true);           
            if (available == 0) {
                return 0;
            }
            // Same 1 s wait, then a single read of up to buffer.length bytes.
            return mInputStream.read(buffer,0,buffer.length);
        } catch (IOException e) {
        	return 0;
        }catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the address of the first bonded device whose name or address equals devName ignoring
     * case, or null when none matches, none is bonded or there is no adapter. The set's iteration
     * order decides between devices that share a name, and devName must not be null.
     */
    public String GetBTDevicesMAC(String devName) {
        if (mBluetoothAdapter == null){
            return null;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0){
            Iterator<BluetoothDevice> localIterator = pairedDevices.iterator();
            while (true)
            {
                if(!localIterator.hasNext()){
                    return null;
                }
                BluetoothDevice localBluetoothDevice = localIterator.next();
                if(devName.equalsIgnoreCase(localBluetoothDevice.getName()) || localBluetoothDevice.getAddress().equalsIgnoreCase(devName)){
                    return localBluetoothDevice.getAddress();
                }
            }
        }
        return null;
    }

    /**
     * Reads the default adapter directly and builds one "name,address;" entry per bonded device. A
     * null name is appended as the text null, and the list is empty when there is no adapter.
     */
    public static ArrayList<String> GetBoundDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<String> list = new ArrayList<String>();
        if (adapter != null) {            
            for (BluetoothDevice device : adapter.getBondedDevices()) {
            	StringBuffer sb = new StringBuffer();
            	sb.append(device.getName());
            	sb.append(",");
            	sb.append(device.getAddress());
            	sb.append(";");
                list.add(sb.toString());
            }
        }
        return list;
    }    
}
