/*
 * Sends a page's command bytes as one file transfer over framed requests and replies.
 * FileStructer.GetCommand builds each request as a fixed 8-byte header, a command byte, a 3-byte
 * length, a mode byte, a copy of the length's middle byte and a 16-bit sum, followed by the data
 * except for command 32. GetReplyData reads into the shared mReadBuf until ParserReply can cut out
 * one whole reply. On a resumed job SendPage checks memory and clears space, then announces the
 * file length, retrying once after a clear on a format error. It then writes the buffer after a
 * command-32 header and polls up to eight memory replies.
 */
package rego.printlib.printcontentorganizer.pageprint;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printutil.Utils;

public class PageModulesDTV2 extends PageModules {
	
	/**
	 * One reply, its 16 framing bytes included, must fit in these 64 bytes; each GetReplyData call
	 * fills it again from index 0.
	 */
	private byte[] mReadBuf =new byte[64];

	public PageModulesDTV2(PortObjects portObject, ArrayList<byte[]> cmdBuffer){
		super(portObject, cmdBuffer);
	}
	
	/**
	 * Adds each read to mReadBuf and parses again after 200 ms while the reply is not complete.
	 * Returns null once a read returns nothing.
	 */
	private byte[] GetReplyData(){
		int readLen,curLen;
		byte[] Ret =null;
		curLen=0;
		while(true){
			byte[] part=new byte[mReadBuf.length-curLen];
			readLen=mPortObject.ReadFromPort(part, part.length);
			if(readLen<=0)return Ret;
			System.arraycopy(part,0,mReadBuf,curLen,readLen);
			curLen+=readLen;
			
			try{
				// A null result, from a header that does not match, also ends the loop, so the
				// caller gets null without further reads.
				Ret=FileStructer.ParserReply(mReadBuf, curLen);
				break;
			}catch(Exception e){
				try{
					Thread.sleep(200);
				}catch(InterruptedException ie){
					ie.printStackTrace();
				}
			}
		}
		return Ret;
	}
	
	// filelen:transmission total length
	// returns 0 on failure, otherwise the reply code plus one
	private int FileParpareSendTCP(int fileLen){
		int Ret=0;
		byte[] cmdData=null;
		byte[] replyData=null;
		// Payload: the length as 4 little-endian bytes, then six fields from the deprecated Date
		// getters, each cut to one byte (getYear counts from 1900, getMonth from 0), then the
		// seconds' high byte, which is 0 since seconds stay below 256.
		cmdData=new byte[11];
		//file length
		cmdData[0]=(byte) (fileLen & 0xff);
		cmdData[1]=(byte) ((fileLen>>8) & 0xff);
		cmdData[2]=(byte) ((fileLen>>16) & 0xff);
		cmdData[3]=(byte) ((fileLen>>24) & 0xff);
		Date curTime=new Date(System.currentTimeMillis());
		cmdData[4]=(byte) (curTime.getYear() & 0xff);
		cmdData[5]=(byte) (curTime.getMonth() & 0xff);
		cmdData[6]=(byte) (curTime.getDay() & 0xff);
		cmdData[7]=(byte) (curTime.getHours() & 0xff);
		cmdData[8]=(byte) (curTime.getMinutes() & 0xff);
		cmdData[9]=(byte) (curTime.getSeconds() & 0xff);
		cmdData[10]=(byte) ((curTime.getSeconds() >> 8)& 0xff);
		byte[] sendCMD=FileStructer.GetCommand((byte) 1,cmdData.length,0,cmdData);
		
		if(mPortObject.WriteToPort(sendCMD,0,sendCMD.length)==sendCMD.length){
			replyData=GetReplyData();
			if(replyData==null)return Ret;
			// A reply code outside 0x00 to 0x03 leaves 0, the same as a failed write or no reply.
			switch(replyData[0]){
			case 0x00://Accept-accept transmission
				Ret=1;
				break;
			case 0x01://Refused-currently not accept transmission
				Ret=2;
				break;
			case 0x02://Freespace no enough
				Ret=3;
				break;
			case 0x03:// format error
				Ret=4;
				break;
			}
		}
		
		return Ret;
	}
	
	/**
	 * Uses command byte 1 like the prepare step but with a one-byte payload; reply 0x00 maps to 2
	 * and 0x01 to 1, and anything else, a failed write or no reply give 0.
	 */
	private int FileClearTCP(int clearType){
		int Ret=0;
		byte[] cmdData=new byte[1];
		cmdData[0]=(byte) (clearType&0xff);
		byte[] sendCMD=FileStructer.GetCommand((byte) 1,cmdData.length,0,cmdData);
		if(mPortObject.WriteToPort(sendCMD,0,sendCMD.length)==sendCMD.length){//send
			byte[] replyData=GetReplyData();
			if(replyData==null)return Ret;
			if(replyData[0]==0x00){//Success
				Ret=2;
			}else if(replyData[0]==0x01){//Failed
				Ret=1;
			}
		}
		return Ret;
	}
	
	/**
	 * Command 5; a null cmdData sends a frame with no data, and the raw reply data is returned,
	 * null on any failure.
	 */
	private byte[] QueryPrinterStatusTCP(byte[] cmdData){
		byte[] Ret=null;
		int dataLen=0;
		if(cmdData!=null)dataLen=cmdData.length;
		byte[] sendCmd=FileStructer.GetCommand((byte) 5,dataLen,0,cmdData);
		if(mPortObject.WriteToPort(sendCmd,0,sendCmd.length)==sendCmd.length){
			Ret=GetReplyData();
		}
		return Ret;
	}
	
	/**
	 * Returns 1 only when the reply data is exactly 28 bytes long.
	 */
	private int QueryHardwareTCP(byte[] displayBuf,byte[] paperBuf){
		int Ret=0;
		byte[] sendCmd=FileStructer.GetCommand((byte) 3,0,0,null);
		if(mPortObject.WriteToPort(sendCmd,0,sendCmd.length)==sendCmd.length){
			byte[] replyCmd=GetReplyData();
			if(replyCmd!=null&&replyCmd.length==28){
				for(int i=0;i<24;i++)displayBuf[i]=replyCmd[i];
				for(int i=24;i<28;i++)paperBuf[i]=replyCmd[i];
				
				Ret=1;
			}
		}
		return Ret;
	}
	
	/**
	 * With isSend false nothing is written and only the next reply is read, which SendPage uses to
	 * poll after the data goes out.
	 */
	private int QueryMemoryTCP(boolean isSend){
		int Ret=0;
		if(isSend){
			byte[] sendCMD=FileStructer.GetCommand((byte) 4,0,0,null);
			Ret=mPortObject.WriteToPort(sendCMD,0,sendCMD.length);
			if(Ret!=sendCMD.length)return 0;//err
		}
		byte[] replyData=GetReplyData();
		if(replyData==null)return 0;
		// an unknown reply code leaves the written length in Ret
		switch(replyData[0]){
		case 0x00:
			Ret=1;
			break;
		case 0x01:
			Ret=2;
			break;
		case 0x02:
			Ret=3;
			break;
		case 0x03:
			Ret=4;
			break;
		}
		return Ret;
	}
	// mode: written into the command header
	// sendOffset: first data byte covered by the checksum
	// sendLen: number of data bytes to send
	private int DirectSendData(byte[] fileData,int mode,int sendOffset,int sendLen){
		int Ret=0;
		byte[] sendCmd=FileStructer.GetCommand((byte) 32,sendLen,mode,fileData,sendOffset);
		if(mPortObject.WriteToPort(sendCmd,0,sendCmd.length)==sendCmd.length){
			mPortObject.WriteToPort(fileData,0,sendLen);
			Ret=1;
		}
		return Ret;
	}

	@Override
	public int SendPage(int from) {
		int retValue=0;

	    //region 2 query memory
	    // region 3 clear free space
	    if (from != 0)
	    {
		  	// Memory code 1 means nothing needs clearing; any other code leads to a clear, and a
		  	// clear result of 0 or 1 ends the job with 0.
		  	retValue = QueryMemoryTCP(true);
		  	if(retValue==0)return 0;
		    if (retValue != 1)
		    {
			    	retValue = FileClearTCP(0);
			    	if(retValue==0||retValue==1)return 0;
		    }
	    }

	    // region 4 parpare send file
	    retValue = FileParpareSendTCP(mCmdLen);
	    // Prepare result 1 goes on; 0, 2 (refused) and 3 (no space) return 0, and 4 (format error)
	    // clears and prepares once more.
	    if(retValue==0)return 0;
	    if (retValue == 2)
	    {
	        return 0;
	    }
	    if (retValue == 3)
	    {
	        return 0;
	    }

	    if (retValue == 4)//parrpare err
	    {
	    		retValue = FileClearTCP(0);
	        if (retValue == 0||retValue == 1)
	        {
	            return 0;
	        }
	        if (retValue == 2)// SUCCESS
	        {
	        	retValue= FileParpareSendTCP(mCmdLen);
	            if (retValue != 1)
	            {
	                //err
	                return 0;
	            }
	        }
	    }

	    // region 5 send file
	    retValue = DirectSendData(mCmdBuffer,1,0,mCmdLen);
		
	    // A failed data header returns 1, unlike the earlier steps, which return 0.
	    if (retValue !=1 )
	    {
	        return 1;
	    }

	    // region 6 query meme
	    for (int i = 0; i < 8; i++)
	    {
	    		// Code 3 keeps polling and code 4 ends with mCmdLen returned; codes 0 to 2,
	    		// including an unknown reply code, return 0. Eight replies of code 3 return 3.
	    		retValue =QueryMemoryTCP(false);
	    		if(retValue==0||retValue==1||retValue==2)return 0;
	    		if(retValue==3)continue;
	    		if(retValue==4){
	    			retValue=mCmdLen;
	    			break;
	    	    }
	    }

	    return retValue;
	}
	/**
	 * Static framing helpers shared by the request builders and GetReplyData.
	 */
	protected static class FileStructer{
		private final static byte[] HEADER=Utils.stringToHex("5AA525255750531A");
		private final static int mHeadLen=8;
		/**
		 * 16 framing bytes: 8 header, command, 3 length bytes, mode, a copied length byte and 2
		 * sum bytes.
		 */
		private static final int mPackLen=mHeadLen+8;
		
		/**
		 * Returns the whole frame with the data after byte 16; the sum adds the first 14 bytes and
		 * every data byte and is stored low byte first. For command 32 the data is summed but not
		 * copied, leaving zeros; e.g. 11 data bytes give a 27-byte array.
		 */
		public static byte[] GetCommand(byte Cmd,int DataLen,int PackLen,byte[] Data){
			byte[] Ret=new byte[DataLen+mPackLen];
			
			for(int i=0;i<HEADER.length;i++)Ret[i]=HEADER[i];
			
			Ret[mHeadLen]=Cmd;
			Ret[mHeadLen+1]=(byte) (DataLen&0xff);
			Ret[mHeadLen+2]=(byte) ((DataLen>>8)&0xff);
			Ret[mHeadLen+3]=(byte) ((DataLen>>16)&0xff);
			Ret[mHeadLen+4]=(byte) (PackLen&0xff);
			Ret[mHeadLen+5]=Ret[mHeadLen+2];
			
			int sumVal=0;
			for(int i=0;i<mHeadLen+6;i++){
				sumVal=sumVal+(Ret[i] & 0xff);
			}
			for(int i=0;i<DataLen;i++){
				sumVal=sumVal+(Data[i] & 0xff);
				if(Cmd!=32)Ret[mPackLen+i]=Data[i];
			}
			Ret[mHeadLen+6]=(byte) (sumVal&0xff);
			Ret[mHeadLen+7]=(byte) ((sumVal>>8)&0xff);
			
			Log.d("REGOLIB","Send: "+Utils.byte2HexStr(Ret, mPackLen+DataLen));
			
			return Ret;
		}
		
		/**
		 * Returns the 16-byte header alone; its sum adds Data from dDataOffset up to DataLen, not
		 * DataLen bytes after the offset, so offset 0 covers the whole buffer.
		 */
		public static byte[] GetCommand(byte Cmd,int DataLen,int PackLen,byte[] Data,int dDataOffset){
			byte[] Ret=new byte[mPackLen];

			for(int i=0;i<HEADER.length;i++)Ret[i]=HEADER[i];
			
			Ret[mHeadLen]=Cmd;
			Ret[mHeadLen+1]=(byte) (DataLen&0xff);
			Ret[mHeadLen+2]=(byte) ((DataLen>>8)&0xff);
			Ret[mHeadLen+3]=(byte) ((DataLen>>16)&0xff);
			Ret[mHeadLen+4]=(byte) (PackLen&0xff);
			Ret[mHeadLen+5]=Ret[mHeadLen+2];
			
			int sumVal=0;
			for(int i=0;i<mHeadLen+6;i++){
				sumVal=sumVal+(Ret[i] & 0xff);
			}
			for(int i=dDataOffset;i<DataLen;i++){
				sumVal=sumVal+(Data[i] & 0xff);
				if(Cmd!=32)Ret[mPackLen+i]=Data[i];
			}
			Ret[mHeadLen+6]=(byte) (sumVal&0xff);
			Ret[mHeadLen+7]=(byte) ((sumVal>>8)&0xff);
			
			Log.d("REGOLIB","Send: "+Utils.byte2HexStr(Ret, mPackLen));;

			return Ret;
		}
		
		/**
		 * Throws while the frame and its data have not all arrived, so the caller reads on.
		 * Returns null when the header does not match.
		 */
		public static byte[] ParserReply(byte[] ReplyData,int totalLen)throws Exception{
			byte[] Ret=null;
			
			int retLen=0,dataLen=0;
			ArrayList<byte[]> retData=new ArrayList<byte[]>();
			Log.d("REGOLIB","Recv: "+Utils.byte2HexStr(ReplyData, totalLen));
			try{
				if(totalLen<mPackLen)throw(new Exception());
				for(int i=0;i<mHeadLen;i++){
					
					if(HEADER[i]!=ReplyData[i])throw(new Exception());
				}
				// The data length is 24-bit little-endian at bytes 9 to 11; e.g. totalLen 20 with
				// length 4 gives 16 + 4 = 20, so 4 bytes are returned.
				retLen=ReplyData[mHeadLen+1] & 0xFF | (ReplyData[mHeadLen+2] & 0xFF) << 8 | (ReplyData[mHeadLen+3] & 0xFF) << 16;
				if(totalLen<mPackLen+retLen)throw(new Exception());
				Ret=new byte[retLen];
				for(int i=mPackLen,j=0;i<mPackLen+retLen;i++,j++)Ret[j]=ReplyData[i];
				retData.add(Ret);
				dataLen+=retLen;
			}catch(Throwable T){
				// A short frame is thrown again so GetReplyData reads on; a header mismatch with
				// at least 16 bytes is swallowed and null is returned.
				if(totalLen<mPackLen+retLen)throw new Exception(T);
			}
			
			if(retData.size()>1){
				Ret=new byte[dataLen];
				for(int i=0,k=0;i<retData.size();i++){
					byte[] jArray=retData.get(i);
					for(int j=0;j<jArray.length;j++){
						Ret[k++]=jArray[j];
					}
				}
			}
			
			return Ret;
		}
	}
}
