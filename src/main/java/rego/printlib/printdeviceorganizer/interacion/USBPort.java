/*
 * Drives a USB printer through Android's USB host API. OpenPort finds an attached device whose
 * vendor and product IDs pass the list check and requires that permission was already granted. It
 * then opens the device, claims an interface and stores its IN and OUT endpoints in fields.
 * WriteToPort and both ReadFromPort variants use those fields, so OpenPort must succeed first.
 * ClosePort releases the interfaces and the connection, and checkSysConfig separately edits a
 * system permissions file to declare the USB host feature.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;

public class USBPort extends PortObjects {
	private String  mRootPath = null;
	/**
	 * Set to true once a feature line has been written and never reset, so later checkSysConfig
	 * calls also report 1.
	 */
	private boolean mChangeFile=false;
	private final String HANDHELD_CORE="handheld_core_hardware.xml";
	private final String TABLET_CORE="tablet_core_hardware.xml";
	private final String USB_FEATURE_HOST="<feature name=\"android.hardware.usb.host\"/>";
	private UsbManager mManager=null;
	private UsbDevice mDevice=null;
	private UsbDeviceConnection mConnection;
	private UsbEndpoint end_in;
	private UsbEndpoint end_out;
	/**
	 * Passed to claimInterface, where true lets Android detach a kernel driver that holds the
	 * interface.
	 */
	private boolean mforceClaim = true;
	
	public USBPort() {
		super();
	}
	public int checkSysConfig(){
		mRootPath = android.os.Environment.getRootDirectory()+"/etc/permissions";
		// 0 means the feature line was already present, 1 that it was added, and 2 that no
		// permissions file was writable or the edit failed. mRootPath must be set here before
		// checkPrimaryUSBStatus runs.
		return (checkPrimaryUSBStatus()
				?(mChangeFile?1:0)
				:2);
	}

	
	private boolean checkPrimaryUSBStatus(){
		File permissionFile = null;
		File fileHandheld = new File(mRootPath,HANDHELD_CORE);
		File fileTablet = new File(mRootPath, TABLET_CORE);
		boolean bCanWrite = false;

		//首先检查/etc/permission/下的文件权限是否已经为读写权限
		if(fileHandheld.canRead()){
			if(fileHandheld.canWrite()){
				permissionFile = fileHandheld;
				bCanWrite = true;
			}
		}
		// The tablet file is checked second, so when both files are writable it is the one edited.
		if(fileTablet.canRead()){
			if(fileTablet.canWrite()){
				permissionFile = fileTablet;
				bCanWrite = true;
			}
		}
		
		if(!bCanWrite){
			return false;
		}
		
		try{
			FileInputStream fileInStream = new FileInputStream(permissionFile);
			InputStreamReader inputReader = new InputStreamReader(fileInStream);
			BufferedReader bufRead = new BufferedReader(inputReader);
			char[] buf = new char[fileInStream.available()];
			bufRead.read(buf,0,buf.length);
			String strContent=new String(buf);

			if(strContent.indexOf(USB_FEATURE_HOST)==-1){
				int lastTagEnd=-1;
				StringBuffer newStr;
				String newString;
				lastTagEnd = strContent.lastIndexOf("/>");
				newStr = new StringBuffer(strContent);
				
				newString = "\n"+"    "+USB_FEATURE_HOST+"\n";
				// The new line goes right after the last "/>" in the file; if there is none,
				// lastTagEnd is -1 and the text lands at offset 1.
				newStr.insert(lastTagEnd+2,newString);
				
				// Opening with append set to false truncates the file, so the whole edited text
				// replaces it.
				FileOutputStream fileout = new FileOutputStream(permissionFile,false);
				byte[] bytes = newStr.toString().getBytes();
				fileout.write(bytes);
				fileout.flush();
				fileout.close();
				
				mChangeFile = true;
			}
			return true;
		}catch(FileNotFoundException e){
			Log.d("USBPRINT","FileNotFoundException Error message: "+e.getMessage());
		}catch(IOException e){
			Log.d("USBPRINT","IOException Error message: "+e.getMessage());
		}catch(NullPointerException e){
			Log.d("USBPRINT","NullPointerException Error message: "+e.getMessage());
		}catch(Throwable e){
		}
		return false;
	}
	
	private boolean checkValidPrinterDevice(){
		HashMap<String,UsbDevice> deviceList = mManager.getDeviceList();
		if(!deviceList.isEmpty()){
			// Takes the first device in map iteration order whose IDs getValidUSB accepts, and
			// stores it in mDevice for the later steps.
			for(UsbDevice device : deviceList.values()){
				if(PrintDeviceLists.getValidUSB(device.getVendorId(),device.getProductId())){
					mDevice = device;
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean hasPrintPermission(){
		if(!mManager.hasPermission(mDevice)){
			return false;
		}
		return true;
	}
	
	private boolean openConnection(){
		if(mDevice == null){
			return false;
		}
		int nCount;
		nCount = mDevice.getInterfaceCount();
		
		// The loop keeps the last IN and the last OUT endpoint of each interface. The device is
		// opened after the first scan, so if openDevice succeeds the endpoints and the claimed
		// interface are those of interface 0.
		for(int i=0;i<nCount;i++){
			UsbInterface usbInterface = mDevice.getInterface(i);
			int countEndpoint = usbInterface.getEndpointCount();
			//remember the in and out endpoints of this interface
			for (int j = 0; j < countEndpoint; j++){
				UsbEndpoint ep = usbInterface.getEndpoint(j);
				if (ep.getDirection() == UsbConstants.USB_DIR_IN)
				{
					end_in = ep;
				}
				if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
				{
					end_out = ep;
				}
			}

			mConnection = mManager.openDevice(mDevice);
			if(mConnection != null){
				mConnection.claimInterface(usbInterface, mforceClaim);
				mPortOpened = true;
				return true;
			}
		}
		return false;
	}
	
	private boolean closeConnection(){
		if((mConnection!=null)&&(mPortOpened)){
			// Every interface is released, not only the claimed one. The method returns true
			// whether or not anything was open, so ClosePort always returns 1.
			int nCount = mDevice.getInterfaceCount();
			for(int i=0; i< nCount; ++i){
				UsbInterface usbInterface = mDevice.getInterface(i);
				//释放用来接口
				mConnection.releaseInterface(usbInterface);
			}
			mConnection.close();
			mPortOpened = false;
		}
		return true;
	}
	
	public byte[] subBytes(byte[] bytes,int nStartIndex,int nLength){
		// Copies bytes[nStartIndex] through bytes[nStartIndex+nLength-1]; a range past the end of
		// either array throws ArrayIndexOutOfBoundsException.
		byte[] rtnBytes = new byte[nLength];
		for(int index=nStartIndex;index< nStartIndex+nLength;++index){
			rtnBytes[index-nStartIndex] = bytes[index];
		}
		return rtnBytes;
	}
	
	public boolean IsConnected(){
		return mPortOpened;
	}
	
	/**
	 * portName is ignored. PrintModuleAdapter.mContext must be set. Permission is checked but never
	 * requested. Returns 1 on success, otherwise 0.
	 */
	public int OpenPort(String portName){
		//获取USBManager
		mManager = (UsbManager) PrintModuleAdapter.mContext.getSystemService(Context.USB_SERVICE);
		if(mManager == null){
			return 0;
		}
		
		if(!checkValidPrinterDevice()){
			return 0;
		}
		else if(!hasPrintPermission()){
			return 0;
		}
		else{
			if(openConnection()){
				mPortOpened = true;
				return 1;
			}
			else{
				return 0;
			}
		}
	}
	
	public int ClosePort(){
		return (closeConnection()?1:0);
	}
	
	/**
	 * Sends the data in blocks of at most 50 bytes with a 1000 ms timeout each. Stops at the first
	 * transfer that moves no bytes. Returns the count of bytes sent: a start of 10 and a size of
	 * 120 give blocks of 50, 50 and 20, and a return of 120.
	 */
	public int WriteToPort(byte[] pBuff, int nStartIndex, int nSize){
		int nFirstIndex = nStartIndex;
		byte[] block;
		int nLength = 50;
		int iRet=0;
		// send in blocks of at most 50 bytes
		do{
			// With nSize 0, one zero-length transfer is still made before the loop checks the
			// count.
			nLength = (nSize > 50)?50:nSize;
			block = subBytes(pBuff,nStartIndex,nLength);
			iRet = mConnection.bulkTransfer(end_out, block, nLength, 1000);
			if(iRet<=0){
				break;
			}
			// Advancing by iRet rather than nLength makes a short transfer resend its unsent tail
			// in the next block.
			nSize -= iRet;
			nStartIndex += iRet;
		}while(nSize!=0);
		
		return nStartIndex - nFirstIndex;
	}
	
	public int ReadFromPort(byte[] pBuff, int nSize){
		byte bytes[] = new byte[nSize];
		// The control transfer's reply is written into pBuff, and the bulk reads below then
		// overwrite it from index 0.
		mConnection.controlTransfer(0xC0, 3, nSize, 0x00, pBuff, nSize, 1000);
		try {
			Thread.sleep(100);
			
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		int nReadLen = 0;
		int memPointer=0;
		int iRet=0;
		// Only a result of -1 or reaching nSize ends this loop.
		do{
			iRet = mConnection.bulkTransfer(end_in, bytes, nSize - nReadLen, 1000);
			if(iRet==(-1)){
				nReadLen = memPointer;
				break;
			}
			// Each read asks for the bytes still missing and is appended at memPointer. Reads of 4
			// and then 6 bytes fill pBuff[0..3], then pBuff[4..9].
			for(int index=memPointer;index<(nReadLen+iRet);++index){
				pBuff[index] = bytes[index-memPointer];
			}
			nReadLen +=iRet;
			memPointer = nReadLen;
			if(nReadLen==nSize) break;
		}while(true);

		return nReadLen;
	}
	
	public int ReadFromPort(byte[] pBuff){
		int nReadLen = 0;
		byte[] bytes = new byte[pBuff.length];
		mConnection.controlTransfer(0xC0, 3, pBuff.length, 0x00, pBuff, pBuff.length, 1000);
        try {
			Thread.sleep(100);
			
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A single bulk read of up to pBuff.length bytes; on -1 the copy loop is skipped and -1 is
        // returned.
        nReadLen = mConnection.bulkTransfer(end_in, bytes, bytes.length, 1000);

        for(int i=0;i<nReadLen;++i){
			pBuff[i] = bytes[i];
		}
		return nReadLen;
	}
}
