/*
 * Sends a page's command bytes to a device in 300-byte blocks over a query-and-reply exchange, and
 * reports whether the device is ready. Each exchange writes a small fixed query or a header from
 * one of the byte-array fields, then reads a full 66-byte reply into the shared wifiRecived
 * buffer, which the check methods parse. SendPage first asks how many blocks the device holds. If
 * there are any, it closes that count with an end packet and asks again to pick a restart offset.
 * It then streams the remaining blocks, each followed by a reply whose free-space value decides
 * whether to go on, stop or wait through WaitForFullBuffer. GetPrinterStatus chains a status
 * query, the same wait and a paper query.
 */
package rego.printlib.printcontentorganizer.pageprint;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;

public class PageModulesDTV1 extends PageModules {
	private byte[] wifiEscape;
    private byte[] wifiSendBottom;
    private byte[] wifiQPacketNum;
    private byte[] wifiQMemory;
    private byte[] wifiQStatus;
    private byte[] wifiQPaper;
    private byte[] wifiRecived;
    private byte[] wifiSendHeader;
    private byte[] wifiSendEnd;
	
	/**
	 * Used both as the size of every data block but the last and as the free-space threshold in
	 * CheckBufferValue; block counts become byte offsets by multiplying by it.
	 */
	private static final int MemoryLack = 300;
	
	public PageModulesDTV1(PortObjects portObject, ArrayList<byte[]> cmdBuffer){
		super(portObject, cmdBuffer);
		
		// Bytes 1 and 3 stay zero from array creation; the same holds for byte 1 of the memory,
		// status and paper queries.
		wifiQPacketNum = new byte[4];//this is fixed value(big=0x1F,little=0x00)

	    wifiQPacketNum[0] = 0x1F;
	    wifiQPacketNum[2] = 0x14;

	    wifiQMemory =new byte[4];//this is fixed value(big=0x1F,little=0x00)
	    wifiQMemory[0] = 0x1F;
	    wifiQMemory[2] = 0x14;
	    wifiQMemory[3] = 0x01;

	    wifiQStatus =new byte[4];//this is fixed value(big=0x1F,little=0x00)
	    wifiQStatus[0] = 0x1F;
	    wifiQStatus[2] = 0x14;
	    wifiQStatus[3] = 0x02;

	    wifiQPaper =new byte[4];
	    wifiQPaper[0] = 0x1F;
	    wifiQPaper[2] = 0x15;
	    wifiQPaper[3] = 0x02;

	    // Every read asks for all 66 bytes, and each caller treats a shorter read as failure.
	    wifiRecived =new byte[66];

	    wifiSendHeader=new byte[7];
	    // Both arrays are empty, so writing them sends no bytes and the length check passes when
	    // WriteToPort reports 0.
	    wifiSendBottom= new byte[0];
	    wifiEscape= new byte[0];
	    wifiSendEnd=new byte[5];
	}
	
	
	/**
	 * Zeroes only the first 20 bytes; the parsers read no byte past index 4, so old values there
	 * cannot leak into a later check.
	 */
	private void clearRecvBuffer(){
		for (int i=0; i<20; i++) {
			wifiRecived[i]=0x00;
		}
	}
	/**
	 * Needs the reply to start 0x0F 0x01, then reads bytes 2 and 3 as a little-endian count, e.g.
	 * 0x2C 0x01 gives 44 + 1*256 = 300; any other prefix gives 0.
	 */
	private int checkPacketValue() {
		int Ret=0;
		
		if (wifiRecived[0]==0x0F && wifiRecived[1]==0x01) {
			int lowPart=wifiRecived[2] & 0x00FF;
			int highPart=(wifiRecived[3] & 0x00FF) * 256;
			Ret=lowPart+highPart;
		}
		
		return Ret;	
	}
	/**
	 * Same layout as checkPacketValue; e.g. 0xD0 0x07 gives 208 + 7*256 = 2000, the exact value
	 * WaitForFullBuffer waits for.
	 */
	private int CheckMemorySize() 
	{
		int memorysize = 0;
        if (wifiRecived[0] == 0x0F && wifiRecived[1] == 0x01)
        {
        	int lowPart=wifiRecived[2] & 0x00FF;
        	int highPart=(wifiRecived[3] & 0x00FF) * 256;
        	memorysize=lowPart+highPart;
        }
        
        return memorysize;
	}
	/**
	 * Type 0 needs 0x0F 0x01 0x00 at the start; type 1 needs 0x12 in byte 0; any other type gives
	 * false.
	 */
	private boolean CheckStatusValue(int type)
	{
    boolean ret=false;
		switch (type)
		{
			case 0: // query printer status
				if (wifiRecived[0] == 0x0F && wifiRecived[1] == 0x01 && wifiRecived[2] == 0x00)
            {
                ret = true;
            }
            break;
        case 1: // query printer paper status
        	if (wifiRecived[0] == 0x12)
        	{
        		ret = true;
        	}
        	break;
		}
	    return ret;
	}
	/**
	 * Returns 0 when ready, 1 when the buffer did not reach 2000, 2 when the status query fails
	 * or reports a bad status or the paper reply read fails, and 3 when the paper reply is not 0x12.
	 */
	public int GetPrinterStatus()
	{
		int ret = 0;
		int status = 0;

		clearRecvBuffer();
		mPortObject.WriteToPort(wifiQStatus, 0, wifiQStatus.length);
	    // query printer status
		if (mPortObject.ReadFromPort(wifiRecived, wifiRecived.length) != wifiRecived.length || !CheckStatusValue(0))
	    {
			status=2;
	    }
	    // Only 2 can be set here, so a failed status read returns before any buffer wait or paper
	    // query.
	    if (status == 2)
	    {
	    	return status;
	    }

	    if (WaitForFullBuffer())
	    {
	    	clearRecvBuffer();
	    	mPortObject.WriteToPort(wifiQPaper, 0, wifiQPaper.length);
	    	if (mPortObject.ReadFromPort(wifiRecived, wifiRecived.length) == wifiRecived.length)
	        {
	        	if (!CheckStatusValue(1))
	            {
	        		ret=3;
	            }
	        }
	        else
	        {
	        	ret=2;
	        }
	    }
	    else
	    {
	    	ret=1;
	    }

	    return ret;
	}
	/**
	 * The empty escape array makes this true when WriteToPort reports 0 bytes; SendPage ignores
	 * the result.
	 */
	private boolean EscapeFromProtocol(){
		clearRecvBuffer();
		return (mPortObject.WriteToPort(wifiEscape, 0, wifiEscape.length) == wifiEscape.length);
	}
	/**
	 * Reads the reply to a sent block without checking its prefix: byte 2 equal to 0 gives 1,
	 * otherwise bytes 3 and 4 are free space, e.g. 0x2C 0x01 = 300 gives 0 and 0x2B 0x01 = 299
	 * gives 2.
	 */
	private int CheckBufferValue() 
	{
		int lowPart = 0;
		int highPart = 0;
		int ret = 0;

	    if (wifiRecived[2] == 0x00)
	    {
	        ret = 1;
	    }
	    else
	    {
	    	lowPart=wifiRecived[3] & 0x00FF;
	    	highPart=(wifiRecived[4] & 0x00FF) * 256;
	    	
	        if ((lowPart + highPart) >= MemoryLack)
	        {
	            ret = 0;
	        }
	        else
	        {
	            ret = 2;
	        }
	    }

	    return ret;
	}

	/**
	 * Count goes out as two little-endian bytes, e.g. 513 becomes 0x01 0x02; the byte cast drops
	 * any part of the high byte above 255.
	 */
	private boolean makeBottomPacket(int bottompacketCnt)
	{
		wifiSendEnd[0] = 0x1F;
	    wifiSendEnd[1] = 0x00;
	    wifiSendEnd[2] = 0x13;

	    wifiSendEnd[3] = (byte) (bottompacketCnt % 256);
	    wifiSendEnd[4] = (byte)(bottompacketCnt / 256);

	    return true;
	}
	/**
	 * Size and packet number are each split low byte first, e.g. size 300 and packet 5 give 2C 01
	 * 05 00 after the three fixed bytes.
	 */
	private void makeBufferHeader(int BlockSize, int packetNum)
	{
		wifiSendHeader[0] = 0x1F;
	    wifiSendHeader[1] = 0x00;
	    wifiSendHeader[2] = 0x11;

	    wifiSendHeader[3] =(byte) (BlockSize % 256);
	    wifiSendHeader[4] =(byte) (BlockSize / 256);

	    wifiSendHeader[5] =(byte) (packetNum % 256);
	    wifiSendHeader[6] =(byte) (packetNum / 256);
	}
	/**
	 * Polls free memory once a second and returns true only on a reading of exactly 2000; a failed
	 * write or read, or a reading no larger than the last, ends with false. Readings 500, 900, 900
	 * give false on the third poll; a first reading of 0 stops at once.
	 */
	private boolean WaitForFullBuffer()
	{
		boolean ret = false;
		int curSize = 0;
		int preSize = 0;

	    while (true)
	    {
	    	clearRecvBuffer();

	    	if (mPortObject.WriteToPort(wifiQMemory, 0, wifiQMemory.length) != wifiQMemory.length)
	    	{
	            break;
	        }

	        if (mPortObject.ReadFromPort(wifiRecived, wifiRecived.length) != wifiRecived.length)
	        {
	            break;
	        }

	        // parsing memory size
	        curSize = CheckMemorySize();

	        if (curSize == 2000)
	        {
	            ret = true;
	            break;
	        }
	        if (curSize <= preSize)
	        {
	            break;
	        }
	        // wait for 1 sec, read buffer size again.
	        try{
	        	// An interrupt is only printed and the loop polls again.
	        	Thread.sleep(1000);
	        }catch(InterruptedException e){
	        	e.printStackTrace();
	        }
	        preSize = curSize;
	    }
	    	
	    return ret;
	}

	@Override
	public int SendPage(int from) {
	    // from is a byte offset into the command data; it is kept as the resume point unless the
	    // device's block count replaces it.
	    int sentSizeForThisJob = from;
	    int packetNum = 0;
	    int lastPacket = 0;
	    int retValue = 0;
	    if(!mPortObject.IsConnected())return 1;
	    	
		if (from != 0){		
			EscapeFromProtocol();
		}

		clearRecvBuffer();
		//read num of packet
		retValue = 1;

	    // The do/while(false) lets each break skip the reset to 0, so any failed write or read
	    // returns 1.
	    do
	    {
	        if (mPortObject.WriteToPort(wifiQPacketNum, 0, wifiQPacketNum.length) != wifiQPacketNum.length)
	            {
		            break;
		        }
		        // read data from port
		        if (mPortObject.ReadFromPort(wifiRecived, wifiRecived.length) != wifiRecived.length)
		        {
		            break;
		        }
		        packetNum = checkPacketValue();
		        retValue = 0;
	    }while(false);
	    
	    if (retValue != 0) return retValue;
	    clearRecvBuffer();
	    
	    if (packetNum > 0) {
	    	// escape from this job, make 1F 00 13 <length> <length> packet
			if(makeBottomPacket(packetNum))
			{
				// This compares against -1 rather than the length, and the reply read after it is
				// thrown away.
				if (mPortObject.WriteToPort(wifiSendEnd, 0, wifiSendEnd.length) != -1){
					mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
			        clearRecvBuffer();

			        //now read,write num of packet.
			        retValue = 1;
			        do
			        {
			            // The write result is not checked here; only the length of the read
			            // decides.
			            mPortObject.WriteToPort(wifiQPacketNum, 0, wifiQPacketNum.length);

			            if (mPortObject.ReadFromPort(wifiRecived, wifiRecived.length) != wifiRecived.length )
			            {
			                break;
			            }

			            packetNum = checkPacketValue();
			            retValue = 0;
			        }while(false);
			        if (retValue != 0)
			        {
			            return retValue;
			        }
			        // A zero count keeps from as the resume point. Otherwise from = 3000 with 4
			        // blocks reported resumes at 1200, while 10 blocks gives 3000, not below from,
			        // so the job restarts at 0.
			        if(packetNum != 0)
			        {
			        	sentSizeForThisJob = packetNum * MemoryLack;
			        	if (sentSizeForThisJob >= from)
			                sentSizeForThisJob = 0;
			        }
					
				}
			}
		}
	 // calculate last packet.
	    lastPacket = (mCmdLen + MemoryLack - 1) / MemoryLack;
	    // Packets are numbered from 1 and lastPacket is the ceiling of mCmdLen/300. With mCmdLen
	    // 1000 it is 4, the last block is 1000 - 900 = 100 bytes, and a resume point of 600 starts
	    // at packet 3. With mCmdLen 0 no packet is sent and 0 is returned.
	    for (packetNum = sentSizeForThisJob / MemoryLack + 1; packetNum <= lastPacket; packetNum++)
	    {
	    	int blockSize = packetNum == lastPacket ? mCmdLen - (lastPacket - 1) * MemoryLack : MemoryLack;//only last packet have small length
	        retValue = 1;
	        do
	        {
	            makeBufferHeader(blockSize, packetNum);
	            // send 1F 00 11 to device
	            if (mPortObject.WriteToPort(wifiSendHeader, 0, wifiSendHeader.length) != wifiSendHeader.length)
	            {
	                break;
	            }

	            // send block data to device
	            if (mPortObject.WriteToPort(mCmdBuffer, (packetNum - 1) * MemoryLack, blockSize) != blockSize)
	            {
	                break;
	            }

	            if (mPortObject.WriteToPort(wifiSendBottom, 0, wifiSendBottom.length) != wifiSendBottom.length)
	            {
	                break;
	            }

	            // read data from port
	            clearRecvBuffer();
	            if (mPortObject.ReadFromPort(wifiRecived, wifiRecived.length) != wifiRecived.length)
	            {
	                break;
	            }

	            // Set before the switch so that enough free space leaves 0; a zero flag byte
	            // becomes 2, and low space waits, becoming 3 if the wait fails.
	            retValue = 0;
	            // check free buffer size
	            switch (CheckBufferValue())
	            {
	                case 0:
	                {
	                    // there are enough buffer, go on sending data.
	                    break;
	                }
	                case 1:
	                {
	                    retValue =  2;
	                    break;
	                }
	                case 2:
	                default:
	                {
	                    if (!WaitForFullBuffer())
	                    {
	                        retValue =  3;
	                        break;
	                    }
	                    break;
	                }
	            }
	        }while(false);
	        if (retValue != 0)
	        {
	            return retValue;
	        }
	    }
	    
		// Reached only after every block from the start point got a full reply and a go-on or
		// successful-wait result.
		return 0;
	}

}
