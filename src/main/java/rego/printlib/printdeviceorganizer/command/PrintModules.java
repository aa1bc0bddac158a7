package rego.printlib.printdeviceorganizer.command;

import android.text.format.Time;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import rego.printlib.export.preDefiniation;
import rego.printlib.export.regoPrinter;
import rego.printlib.printcontentorganizer.ascii.PrintTextCmds;
import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printcontentorganizer.pageprint.PageModules;
import rego.printlib.printcontentorganizer.pageprint.PageModulesDTV1;
import rego.printlib.printcontentorganizer.pageprint.PageModulesDTV2;
import rego.printlib.printcontentorganizer.pageprint.PageModulesNone;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.USBPort;
import rego.printlib.printutil.Utils;
import rego.printlib.printutil.XMLParser;

/**
 * Prepare all commands according to different mode.
 */
   public class PrintModules {

	private class PrintConfigure{
		public int mPrintWidth;
		public String mPageMode;
		public String mPaperSource;
		public String mInterface;
		public String mGraphic;
		public String mCheck;
		public String mStretch;
		
		public PrintConfigure(){
			XMLParser parser = new XMLParser();
			
			parser.SetParserType(XMLParser.ParserType.PT_CONFIG);
			
			// Reads this printer's section of the configuration by mPrintName, so the outer
			// constructor must set mPrintName before building this object. A missing or
			// non-numeric "pagewidth" makes parseInt throw and the PrintModules constructor fails.
			mPrintWidth = Integer.parseInt(parser.GetXMLText(mPrintName, "pagewidth"));
			mPageMode = parser.GetXMLText(mPrintName, "pagemode");
			mPaperSource = parser.GetXMLText(mPrintName, "paper");
			mInterface = parser.GetXMLText(mPrintName, "interface");
			mGraphic = parser.GetXMLText(mPrintName, "praphic");
			mCheck = parser.GetXMLText(mPrintName, "check");
			mStretch = parser.GetXMLText(mPrintName, "stretch");
		}
		
		/**
		 * All GetSupport checks are substring tests on the raw configured text, so "v2" matches
		 * any entry that contains "v2".
		 */
		public boolean GetSupportPageMode(String mode){
			return mPageMode.contains(mode);
		}
		
		public boolean GetSupportPaperSource(String paper){
			return mPaperSource.contains(paper);
		}
		
		public boolean GetSupportInterface(String interFace){
			return mInterface.contains(interFace);
		}
		
		public boolean GetSupportGraphic(String graphic){
			return mGraphic.contains(graphic);
		}
		
		public boolean GetSupportCheck(String check){
			return mCheck.contains(check);
		}
	}
	private String mPrintName;
	private PortObjects mPortObjects;
	private PrintTextCmds mPrintTextCmds;
	private PrintConfigure mPrintConfigure;
	private ArrayList<byte[]> mBtCmdList;
	private int state = 2;
	private boolean labelStarted = false;

	 public boolean photo = false;
	 String[] portCheck;
	 String check = null;
	
	/**
	 * Constructor
	 *
	 * @param strPrintName printer type name
	 */
	public PrintModules(String strPrintName) {
		mPrintName = strPrintName;
		mPortObjects = null;
		mPrintTextCmds = new PrintTextCmds();
		mPrintConfigure = new PrintConfigure();
		mBtCmdList = null;
	}

	/**
	 * protocol interface public function for getting printer type name
	 *
	 * @return String printer type name
	 */
	public String getPrintName() {
		return mPrintName;
	}

	/**
	 * protocol interface public function for getting string buffer
	 *
	 * @param strContent 需要编码的字符串
	 * @param encodeName 编码类型
	 * @return byte[] 数据包
	 */
	public byte[] GetStringBuffer(String strContent, String encodeName) {
		if (strContent == null || encodeName == null) {
			return null;
		}

		try {
			return strContent.getBytes(encodeName);
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * protocol private function for getting different type of network
     *
	 * @param strPath printer path or address
	 * @return int port type: 0 bluetooth, 1 ethernet, 2 usb, 3 serial
     */
	private int DeviceTypeFromName(String strPath) {
		if (strPath.contains("/dev") || strPath.contains("/DEV")) {
            return 3;
        }
        else if (strPath.contains("usb") || strPath.contains("USB")) {
            return 2;
        }
        else {
            int nPointCount = 0;
            int nColonCount = 0;

            for (int i = 0; i < strPath.length(); i++) {
                if (strPath.charAt(i) == '.') {
                    nPointCount++;
                }

                if (strPath.charAt(i) == ':') {
                    nColonCount++;
                }
            }

            if (nPointCount == 3 && nColonCount == 1) {
                return 1;
            }
            else {
                return 0;
            }
        }
	}

	/**
	 * protocol interface public  for connect to a device by path or address
     *
	 * @param strPath printer address of path
	 * @return int result
     */
	public int ConnectDevice(String strPath) {
		// "path;...;value" splits into the port path (first part) and the check value (last part),
		// e.g. "a;b;c" gives path "a" and check "c". Both GetPrinterV3 and GetPrinterV4 read this
		// value.
		if (strPath.contains(";")){
			portCheck = strPath.split(";");
			strPath = portCheck[0];
			check = portCheck[portCheck.length - 1];
		}
		int nPortType = DeviceTypeFromName(strPath);
		switch (nPortType) {
		case 0: {
			if (mPrintConfigure.GetSupportInterface("bluetooth")==true){
				mPortObjects = new BluetoothPort();
			}
			
			break;
			}
			case 1: {
				if (mPrintConfigure.GetSupportInterface("ethernet")==true){
					mPortObjects = new EthernetPort();
				}
				break;
				}
			case 2: {
				if (mPrintConfigure.GetSupportInterface("usb")==true){
					mPortObjects = new USBPort();
				}
				break;
				}
			case 3: {
				if (mPrintConfigure.GetSupportInterface("serial")==true){
					mPortObjects = new SerialPort();
				}
				break;
				}
			default: {
				mPortObjects = null;
				break;
				}
		}
		
		// Stays 0 when no port object exists, so an interface the configuration does not list
		// reports a failed connect.
		int nRet = 0;
		if (mPortObjects != null)
		{
			nRet=mPortObjects.OpenPort(strPath);
		}
		
		
		// Verification runs only after a successful open. v2 and v4 are skipped once
		// regoPrinter.verify is set, and only v2 sets it. v3 runs on every connect. A failed check
		// closes the port and returns 0.
		if (nRet == 1){
			if (mPrintConfigure.GetSupportCheck("v2")){
				if (!regoPrinter.verify){
					if (GetPrinterV2() == false){
						mPortObjects.ClosePort();
						return 0;
					}else {
						regoPrinter.verify = true;
					}
				}
			}
			else if (mPrintConfigure.GetSupportCheck("v3")){
				if (GetPrinterV3(check) == false){
					mPortObjects.ClosePort();
					return 0;
				}
			}else if (mPrintConfigure.GetSupportCheck("v4")){
				if (!regoPrinter.verify){
					if (GetPrinterV4(check) == false){
						mPortObjects.ClosePort();
						return 0;
					}
				}
			}
		}
		
		return nRet;
	}


	/**
	 * protocol interface public  for closing printer connect connection
     *
	 * @return int result
     */
	public int CloseDevice() {
		// Clearing the reference makes every later send or query return its no-port result.
		if (mPortObjects != null) {
			int nRet = mPortObjects.ClosePort();
			mPortObjects = null;
			return nRet;
		}

		return 0;
	}

	/**
	 * protocol interface public  get printer command bytes array by special configure
     *
	 * @param strKey command of key
	 * @param pintDatas command of args
	 * @param strCmdExpand command of extend content, such as: String or Instruction
	 * @param strEncoding encoding type
	 * @return int result
     */
	public int SendCommand(String strKey, Integer[] pintDatas, String strCmdExpand, String strEncoding) {

		// mBtCmdList exists only after a setPageStart, so that call must come first.
		if (mPortObjects == null) {
			return 0;
		}

				int nRet = 0;
				if (strKey != null) {
					byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, strKey, pintDatas, strCmdExpand, strEncoding);
					if (curCmd != null) {
						mBtCmdList.add(curCmd);
						nRet = 1;
					}
				}
				else {
					// Raw text is queued encoded as given, but this branch returns 0 even when the
					// bytes were added.
					try {
						byte[] curCmd = strCmdExpand.getBytes(strEncoding);
						mBtCmdList.add(curCmd);
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				return nRet;
	}

	/**
	 * protocol interface public  get printer command bytes array by special configure
	 *
	 * @param strKey command of key
	 * @param strDatas command of args
	 * @param strCmdExpand command of extend content, such as: String or Instruction
	 * @return int result
	 */
	public int SendCommand(String strKey, ArrayList<String> strDatas, String strCmdExpand) {

		if (mPortObjects == null) {
			return 0;
		}

		int nRet = 0;
		if (strKey != null) {
			byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, strKey, strDatas, strCmdExpand);
			if (curCmd != null) {
				mBtCmdList.add(curCmd);
				nRet = 1;
			}
		}

		return nRet;
	}


	/**
	 * protocol interface public for starting the page
	 *
	 * @param nWidth page width
	 * @param nHeight page height
	 * @param nX start axis x
	 * @param nY start axis y
	 * @return int result
	 */
	public int setPageStart(int nWidth, int nHeight, int nX, int nY) {
		// Splits each value into a low byte and a high byte, e.g. nX = 300 gives 44 and 1. Values
		// of 65536 or more do not fit the two bytes.
		if (nWidth == 0 | nHeight == 0){
			return 0;
		}

		Integer[] num = new Integer[8];
		num[0] = nX%256;
		num[1] = nX==0 ? 0 : nX/256;
		num[2] = nY%256;
		num[3] = nY==0 ? 0:nY/256;
		num[4] = nWidth%256;
		num[5] = nWidth/256;
		num[6] = nHeight%256;
		num[7] = nHeight/256;

		if (mBtCmdList == null) {
			mBtCmdList = new ArrayList<byte[]>();
		}
		byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartpage", num, null, null);
		if (curCmd != null) {
			mBtCmdList.add(curCmd);
		}

		return 1;
	}

	 public PrintDrawGraphic m_graPrint = null;

	/**
	 * protocol interface public for starting the page
	 *
	 * @param bGraphic true to draw the page as graphic
	 * @param nWidth page width
	 * @param nHeight page height
	 * @param nX start axis x
	 * @param nY start axis y
	 * @return int result
	 */
	public int setPageStart(boolean bGraphic, int nWidth, int nHeight, int nX, int nY) {
		// Any graphic canvas from a previous page is dropped, so setPageEnd only renders one
		// started in this call.
		m_graPrint = null;
		if (mBtCmdList == null) {
			mBtCmdList = new ArrayList<byte[]>();
		}
		// Height 0 selects plain text mode. labelStarted stays false, so setPageEnd sends no
		// "labelend".
		if (nHeight == 0) {
			labelStarted = false;


            byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartascii", null, null, null);
            if (curCmd != null) {
                mBtCmdList.add(curCmd);
            }
		}
		else if (bGraphic)
        {

			labelStarted = true;

            byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartascii", null, null, null);
            if (curCmd != null) {
                mBtCmdList.add(curCmd);
            }

			float xStretch = 1.0f;
			float yStretch = 1.0f;
			// Stretch is configured as "x,y", e.g. "1.5,1.0". Both parts must parse as floats.
			if(mPrintConfigure.mStretch != null){
			String xyValue[] = mPrintConfigure.mStretch.split(",");
			 xStretch = Float.parseFloat(xyValue[0])	;
			 yStretch = Float.parseFloat(xyValue[1])	;
				
			}
			m_graPrint = PrintDrawGraphic.GetInterfaceObject(nWidth, nHeight,xStretch,yStretch);
        }
        else {
			labelStarted = true;
			Integer[] num;
			// This model takes four arguments in the order x, height, y, width. Other models take
			// only width and height.
			if (mPrintName.equalsIgnoreCase("RG-MLP80A")){
				num = new Integer[4];
				num[0] = nX;
				num[1] = nHeight;
				num[2] = nY;
				num[3] = nWidth;
			}else {
				num = new Integer[2];
				num[0] = nWidth;
				num[1] = nHeight;

			}

			byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartpage", num, null, null);
			if (curCmd != null) {
				mBtCmdList.add(curCmd);
			}
		}

		return 1;
	}

	/**
	 * protocol interface public for finishing the page according to different transfer mode
	 *
	 * @param nMode transfer mode
	 * @return int result
	 */
	public int setPageEnd(preDefiniation.TransferMode nMode) {
		// Requires a setPageStart first and an open port; otherwise returns 0.
		if (mBtCmdList == null || mPortObjects == null || mPortObjects.IsConnected() == false) {
			return 0;
		}

		if (m_graPrint != null) {
			byte[] btCmd = null;
            int v = 1;

            // v1, or no listed graphic version, keeps v = 1. Otherwise the first match in the
            // order v2, v3, v4, v5, v6, v9 wins.
            if (!mPrintConfigure.GetSupportGraphic("v1"))
            {
                if (mPrintConfigure.GetSupportGraphic("v2"))
                {
                    v = 2;
                }
                else if (mPrintConfigure.GetSupportGraphic("v3"))
                {
                    v = 3;
                }
                else if (mPrintConfigure.GetSupportGraphic("v4"))
                {
                    v = 4;
                }
                else if (mPrintConfigure.GetSupportGraphic("v5"))
                {
                    v = 5;
                }
                else if (mPrintConfigure.GetSupportGraphic("v6"))
                {
                    v = 6;
                } else if (mPrintConfigure.GetSupportGraphic("v9"))
                {
                    v = 9;
                }
            }


			// photo forces the buffered path for one page and is then reset.
			if (photo)
			{
                btCmd = m_graPrint.GetBuffer1(v);
				photo = false;
			}else{
				// Version 5 writes straight to the port through GetBuffer2 and adds nothing to
				// mBtCmdList.
				if (v == 5){
					m_graPrint.GetBuffer2(v, mPortObjects, nMode.getValue());
				}else
				{
					btCmd = m_graPrint.GetBuffer1(v);
				}
			}


			if (btCmd != null) {
				mBtCmdList.add(btCmd);
			}

		}

        byte[] curCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelend", null, null, null);
        if(labelStarted) {

            if (curCmd != null) {
                mBtCmdList.add(curCmd);
            }
        }

		// The chosen page object is kept in pm so setPageSend can send the same commands again.
		// Unknown modes behave as TM_NONE.
		switch (nMode) {
		case TM_NONE: {
			pm = new PageModulesNone(mPortObjects, mBtCmdList);
			break;
			}
		case TM_DT_V1: {
			pm = new PageModulesDTV1(mPortObjects, mBtCmdList);
			break;
			}
		case TM_DT_V2: {
			pm = new PageModulesDTV2(mPortObjects, mBtCmdList);
			break;
			}
			default: {
			pm = new PageModulesNone(mPortObjects, mBtCmdList);
			break;
			}
		}


		int nIndex = 0;

		int nRet = pm.SendPage(nIndex);

		// DT-V1 answers 0 when the page went through, the other modes answer 0 on failure
		return ((pm instanceof PageModulesDTV1) == (nRet == 0)) ? 1 : 0;
	}

	PageModules pm = null;
	/**
	 * protocol interface public for sending the current page object again.
	 *
	 *
	 * @return int result
	 */
	public int setPageSend() {
		int nIndex = 0;
		// Requires a prior setPageEnd, because pm is only assigned there.
		int nRet = pm.SendPage(nIndex);
		
		return ((pm instanceof PageModulesDTV1) == (nRet == 0)) ? 1 : 0;
	}

	/**
	 * protocol private for verifying printer and connected device
	 *
	 * @return boolean verification result
	 */
	private boolean GetPrinterV2() {
		PrintPort printPort = new PrintPort();
		byte[] Btcodev2 = printPort.GetEncipherCodeV2();
		byte[] btRecv = new byte[16];
		byte[] clearRecv1 = new byte[256];
		byte[] clearRecv0 = new byte[8];
		byte[] clearRecv = new byte[8];

		boolean bResult = true;
		try {
			// Drains pending input first so stale bytes are not taken as the reply.
			mPortObjects.ReadFromPort(clearRecv1);
			mPortObjects.WriteToPort(Btcodev2, 0, Btcodev2.length);
			Log.d("REGOLIB",Utils.byte2HexStr(Btcodev2,Btcodev2.length));

			Thread.sleep(100);

			// Fewer than 8 reply bytes fails the check. The reply is deciphered twice. The first 4
			// code bytes must then appear reversed in positions 7 down to 4.
			if (mPortObjects.ReadFromPort(btRecv, 8) < 8) {
				return false;
			}
			printPort._Decipher(btRecv, clearRecv0);
			printPort._Decipher(clearRecv0, clearRecv);
			for (int i = 0; i < 4; i++) {
				
					if (printPort.m_btCode[i] != clearRecv[7 - i]) {
						return false;

					}
			}
            
		}
		catch (InterruptedException e) {
			bResult = false;
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e) {
			bResult = false;
			e.printStackTrace();
		}

		return bResult;
	}

	
	/**
	 * protocol private for verifying printer and connected device
     *
	 * @return boolean verification result
     */
	private boolean GetPrinterV1() {
		PrintPort printPort = new PrintPort();
		byte[] Btcodev1 = printPort.GetEncipherCodeV1();
		byte[] btRecv = new byte[8];
		byte[] clearRecv = new byte[8];

		boolean bResult = true;

		try {
			mPortObjects.WriteToPort(Btcodev1, 0, Btcodev1.length);
			Thread.sleep(100);
			
			if (mPortObjects.ReadFromPort(btRecv, 8) != 8) {
				return false;
			}

			printPort._Decipher(btRecv, clearRecv);

			for (int i = 0; i < 4; i++) {
				
					if (printPort.m_btCode[i] != clearRecv[7 - i]) {
						
						return false;
					}
			}
		}
		catch (InterruptedException e) {
			bResult = false;
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e) {
			bResult = false;
			e.printStackTrace();
		}

		return bResult;
	}
	

	
	/**
	 * Get data according to port type
     *
	 * @param btData byte array of data
	 * @param lTimeOut printer feedback time out
	 * @return int data length
     */
	public int directReceive(byte[] btData, long lTimeOut) {
		if (mPortObjects == null) {
			return 0;
		}

		int nLen = 0;
		byte[] btRecv = new byte[btData.length];
		// Polls lTimeOut / 10 times with no pause between reads, e.g. 1000 gives 100 reads. A
		// timeout under 10 reads nothing and returns 0. Each read is appended after the bytes
		// already received.
		for (int i = 0; i < lTimeOut / 10; i++) {
			int nRead = Math.min(mPortObjects.ReadFromPort(btRecv, btData.length - nLen), btData.length - nLen);
			if (nRead > 0) {
				System.arraycopy(btRecv, 0, btData, nLen, nRead);
				nLen += nRead;
			}
			if (nLen == btData.length) {
				break;
			}
		}

		return nLen;
	}

	
	/**
	 * query printer status
     *
	 * @param nSelect  query type: 2, 3 or 4
	 * @return int result
     */
	public int makeQueryPrinterStatus(int nSelect) {
			// Returns 1 when there is no port, for an unknown nSelect, and whenever no reply is
			// decoded.
			if (mPortObjects == null) {
				return 1;
			}
			byte[] data = new byte[256];

			byte []modeStartCmd={0x1D,0x1A,0x1B,0x1C,0x1D,0x4D,0x4F,0x44,0x45,0x00};
			byte []queryCmd={0x1d,(byte)0x84,0x02};
			byte []modeEndCmd={0x1D,0x1A,0x1B,0x1C,0x1D,0x4D,0x4F,0x44,0x45,0x02};
			

			byte []normalReply={0x31,0x31,0x36,0x30,0x30,0x30,0x00};	//正常

			int iRet=0;
			
			mPortObjects.ReadFromPort(data); // 将socket缓冲区中的数据清理掉

			try{
				mPortObjects.WriteToPort(modeStartCmd, 0, 10);

				Thread.sleep(1000);
				mPortObjects.ReadFromPort(data,10);
				Log.d("read",new String(data,"gb2312")+"-----clearRecv1");
			switch (nSelect) {
				case 2:
				queryCmd[2]=0x02;
				iRet = mPortObjects.WriteToPort(queryCmd, 0, 3);
				Thread.sleep(1000);
				Log.d("read",new String(data,"gb2312")+"-----clearRecv2");
				if (iRet > 0)
				{
					byte []reply=new byte[12];
					iRet = mPortObjects.ReadFromPort(reply, 12);
					if (iRet >= 7) {
						Log.d("read",iRet+"-----iRet");

						// Compares the last 7 bytes read with normalReply, working backwards. Only a
						// mismatch at position 5 is reported, as that byte's digit value, e.g. '3'
						// gives 3. All other differences give 0.
						for (int i =6; i >=0; i--) {
							iRet--;
							if (normalReply[i] != reply[iRet] && i == 5) {
								return (reply[iRet] - 0x30);
							}
						}
						return 0;
					}
				}




				break;
				case 3:
				queryCmd[2]=0x03;
				iRet = mPortObjects.WriteToPort(queryCmd, 0, 3);
				Thread.sleep(1000);
				Log.d("read",new String(data,"gb2312")+"-----clearRecv2");
				if (iRet > 0)
				{
					byte []reply=new byte[2];
					iRet = mPortObjects.ReadFromPort(reply, 2);
					if(iRet>=2){
						int mstatus=reply[0] * 256+reply[1];
						Log.d("read",(mstatus&0xFF)+"-------sedai -----");
						// Two reply bytes are read unsigned, high byte first, e.g. 0x01, 0x2C
						// gives 300.
						return ((reply[0]&0xFF) * 256)+(reply[1]&0xFF);
					}
				}

				break;
				case 4:
				queryCmd[2]=0x04;
				iRet = mPortObjects.WriteToPort(queryCmd, 0, 3);

				Thread.sleep(1000);
				Log.d("read",new String(data,"gb2312")+"-----clearRecv2");
				if (iRet > 0)
				{
					byte []reply=new byte[4];
					iRet = mPortObjects.ReadFromPort(reply, 4);
					if (iRet >= 4) {
						int counter=0;
						// If any of the 4 bytes is non-zero, they are echoed back and returned
						// big-endian, e.g. 00 00 01 00 gives 256. A first byte of 0x80 or more
						// gives a negative int. All zero returns 0.
						for (int i =0; i < 4; i++) {
							if (reply[i] != 0x0)
							{
								byte []echoCmd={0x1D,(byte) 0x84,0x06,reply[0],reply[1],reply[2],reply[3]};

								mPortObjects.WriteToPort(echoCmd, 0, 7);

								for(int m=0;m<4;m++){
									int byteValue=(reply[m]&0xFF)<<((3-m)*8);
									counter=counter+byteValue;
								}
								return counter;
							}
						}
						return 0;
					}
				}
				break;
				default:
					return 1;
			}
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (InterruptedException e){
				e.printStackTrace();
			}
			finally {
				// Runs on every exit path, including the early returns above.
				mPortObjects.WriteToPort(modeEndCmd, 0, 10);
			}
			
			return 1;
	}

	public int makeQueryPrinterStatus() {

		if (mPortObjects == null) {
			return 1;
		}
		byte[] dataRecv = new byte[256];
		mPortObjects.ReadFromPort(dataRecv); // 将socket缓冲区中的数据清理掉

		byte[] btData      = mPrintTextCmds.GetCommandBuffer(mPrintName, "status", null, null, null);
		byte[] dataRecvBuf = mPrintTextCmds.GetCommandBuffer(mPrintName, "statusreply", null, null, null);
		
		if (btData == null || dataRecvBuf == null) {
			return 1;
		}

		byte[] dataRecvTemp = new byte[dataRecvBuf.length * 2];
		// Send enquire ascii
		int nLen = mPortObjects.WriteToPort(btData, 0, btData.length);
		if (nLen > 0) {
			nLen = mPortObjects.ReadFromPort(dataRecvTemp, dataRecvBuf.length);

			// A mismatching reply byte equal to 114 returns 3. Other mismatches are ignored and
			// still return 0.
			if (nLen >= dataRecvBuf.length) {
				Log.d("read",dataRecvTemp[0]+"-----dataRecv[0]");
				for (int i = 0; i < dataRecvBuf.length; i++) {
					if (dataRecvBuf[i] != dataRecvTemp[i] ) {
						if(dataRecvTemp[i] == 114)
							return 3;
					}
				}
				return 0;
			}
		}
		return 1;
	}

	/**
	 * query printer status(rego)
     *
	 * @param bWaitOnly false to send a new id query first, true to only wait for the reply
	 * @param nDelay millisecond
     */
	public int makeQueryStatus(boolean bWaitOnly, int nDelay) {
		byte[] btData = null;
		byte[] dataRecv = new byte[14];
		byte[] clearRecv = new byte[14];


		int nTotal = 0;
		String strSend = "";
		String strRecv = "";
		if (mPortObjects == null) {
			return 1;
		}
		
		if ( bWaitOnly == false ) {
			Random rand = new Random(); //随机数
			Time t = new Time();
			t.setToNow();
			// Four random printable ASCII codes in the range 32..126. They are kept in the field
			// so a later call with bWaitOnly = true waits for the same id.
			cmdParas = new Integer[4];
			cmdParas[0] = 32 + rand.nextInt(95);
			cmdParas[1] = 32 + rand.nextInt(95);
			cmdParas[2] = 32 + rand.nextInt(95);
			cmdParas[3] = 32 + rand.nextInt(95);

			btData = mPrintTextCmds.GetCommandBuffer(mPrintName, "id", cmdParas, null, null);
			if (btData != null) {
				state = mPortObjects.WriteToPort(btData, 0, btData.length);
				if (state <= 0) {
					state = 0;
					return state;
				}
			}

		}

		// Send enquire ascii
		strSend = "5534" + cmdParas[0] + cmdParas[1] + cmdParas[2] + cmdParas[3];
		// The expected reply is text, because each received byte is appended as its decimal value.
		// For example, ids 65, 66, 67, 68 match a reply containing bytes 55, 34, 65, 66, 67, 68.
		for (int i = 0; i < nDelay / 500; i++) {

			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				state = 4;
			}

			int nlen = mPortObjects.ReadFromPort(dataRecv, 14);
			if (nlen != 0) {
				// clearRecv grows to hold every byte received so far
				clearRecv = Arrays.copyOf(clearRecv, Math.max(clearRecv.length, nTotal + nlen));
				int nIndex = 0;
				for (int j = nTotal; j < nlen + nTotal; j++) {
					clearRecv[j] = dataRecv[nIndex];
					strRecv = strRecv + dataRecv[nIndex];
					nIndex++;
				}

			}

			nTotal += nlen;

			// 判断数据长度
			if (nTotal > 6) {
				if (strRecv.contains(strSend)) { // 结果
					state = 2;
					return state;
				}
			}
		}
		state = 1;

		return state;
	}
	 Integer[] cmdParas;

	/**
	 * query printer status
     *
	 * @param nId1 first id byte
	 * @param nId2 second id byte
	 * @param nId3 third id byte
	 * @param nId4 fourth id byte
     */
	public int makeQueryStatus(int nId1, int nId2, int nId3, int nId4) {
		if (mPortObjects == null) {
			return 1;
		}
		// This local shadows the cmdParas field, so this query does not change the id awaited by
		// makeQueryStatus(boolean, int).
		Integer[] cmdParas = new Integer[4];
		cmdParas[0] = nId1;
		cmdParas[1] = nId2;
		cmdParas[2] = nId3;
		cmdParas[3] = nId4;
		byte[] btData = mPrintTextCmds.GetCommandBuffer(mPrintName, "id", cmdParas, null, null);

		String strResult = "5534" + cmdParas[0] + cmdParas[1] + cmdParas[2] + cmdParas[3];

		if (btData != null) {
			String strRecv = "";
			byte[] dataRecv = new byte[14];

			// The input is drained only when the previous query did not end with a match (state
			// 2).
			if (state != 2) {
				mPortObjects.ReadFromPort(dataRecv); // 将socket缓冲区中的数据清理掉
			}
			
			state = mPortObjects.WriteToPort(btData, 0, btData.length);
			if (state > 0) {
				// Only 7 bytes are read, but all 14 are appended, so unused slots add "0"
				// characters to strRecv.
				state = mPortObjects.ReadFromPort(dataRecv, 7);
				for (int i = 0; i < 14; i++) {
					strRecv = strRecv + dataRecv[i];
				}
				Log.d("read",strRecv+"-----"+strResult);
				if (strRecv.contains(strResult)) { // 结果
					state = 2;
					return state;
				}
				
				// With no id match, the plain status result (0, 1 or 3) becomes the state.
				state = this.makeQueryPrinterStatus();
			}
			else {
				state = 1;
			}

			return state;
		}
		state = 1;
		return state;
	}
	
	/**
	 * Sending commands according to the data buffer and its size.
     *
	 * @param command
	 * @param offset
	 * @param size
	 * @return int result
     */
	public int DirectData(byte[] command, int offset, int size) {
		// Returns 0 once CloseDevice has cleared the port, as the other senders do.
		if (mPortObjects == null) {
			return 0;
		}
		return mPortObjects.WriteToPort(command, offset, size);
	}

	
	private boolean GetPrinterV3(String mString) {
		PrintPort printPort = new PrintPort();
		byte[] Btcodev1={0x1b,0x76};
		byte[] btRecv = new byte[48];
		byte[] clearRecv = new byte[9];

		boolean bResult = false;

		// Runs only when a separate check value was given, meaning it does not end with the path.
		// Otherwise the result is false.
		if (mString != null && !mString.endsWith(portCheck[0])) {
			byte[] mByte = Utils.stringToHex(mString);
			try {
				mPortObjects.WriteToPort(Btcodev1, 0, 2);
				Thread.sleep(100);

				// only a complete reply is compared
				if (mPortObjects.ReadFromPort(btRecv, 48) != 48) {
					return false;
				}

				printPort._Decipher1(mByte, clearRecv);

				for (int i = 47; i > 38; i--) {
					if (btRecv[i - 1] != clearRecv[i - 39]) {
						return false;
					}
				}
				bResult = true;
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		return bResult;
	}

	private boolean GetPrinterV4(String mString) {
		PrintPort printPort = new PrintPort();
        byte[] BtcodeV4={0x1b, 0x40, 0x1d, (byte)0x80, 0x01};
		byte[] btRecv = new byte[17];
		byte[] clearRecv = new byte[12];

		boolean bResult = true;

		// A missing or empty check value fails without writing to the printer.
		if (mString == null || mString.equals("")) {
			return false;
		}

		byte[] mByte = Utils.stringToHex(mString);
		try {
			mPortObjects.WriteToPort(BtcodeV4, 0, 5);
			Thread.sleep(100);

			if (mPortObjects.ReadFromPort(btRecv, 17) != 17) {
				return false;
			}

			printPort._Decipher1(mByte, clearRecv);

			// Only the first 12 of the 17 reply bytes are compared with the deciphered check
			// value.
			for (int i = 0; i < 12; i++) {
				if (btRecv[i] != clearRecv[i]) {
					bResult = false;
					break;
				}
			}
		}
		catch (InterruptedException e) {
			bResult = false;
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e) {
			bResult = false;
			e.printStackTrace();
		}

		return bResult;
	}

	public int directSend(byte[] buffer) {

		return 0;
	}
}
