package rego.printlib.printutil;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This is util class that presents some useful functions to contribute interfaces for print_common that what they needed.
 *
 */
public class Utils {
	/**
	 * Convert string hex to byte array
	 * @param s
	 * @return
	 */
	public static byte[] stringToHex(String s){
		// Each pair of hex digits becomes one byte, so "0A1B" gives {0x0A, 0x1B}. Values above 7F
		// wrap, so "FF" gives -1. With an odd length, the last substring throws.
		byte[] baKeyword=null;
		baKeyword=new byte[s.length()/2];
		for(int i=0;i<s.length();i+=2){
			String sub=s.substring(i,i+2);
			baKeyword[i/2]=(byte)Integer.parseInt(sub,16);
			
			System.out.println("mBuff["+(i/2)+"]"+"值为："+baKeyword[i/2]);
		}				
		return baKeyword;
	}
	/**
	 * Convert Byte to Hex-String
	 * @param b
	 * @return
	 */
	public static String byteToHexStr(Integer[] b) {
		StringBuffer mStringBuffer = new StringBuffer();
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				String hex = Integer.toHexString(b[i]);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				mStringBuffer.append(hex);
			}
		}
		return mStringBuffer.toString().toUpperCase().trim();
	}
	/**
	 * Convert byte to hex-string
	 * @param bs
	 * @param s
	 * @return
	 */
	public static String byte2HexStr1(byte[] bs,int s) {
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < s; i++) {
			int v = bs[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString().toUpperCase().trim();
	}
	/**
	 * Parse a byte to hex-string format
	 * @param b
	 * @param len
	 * @return
	 */
	public static String byte2HexStr(byte[] b, int len)
	{
	   String s = "";
	   StringBuilder sb = new StringBuilder("");
	   for (int n = 0; n < len; n++)
	   {
	    // 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制  
	    s = Integer.toHexString(b[n] & 0xFF);
	    /** 
	     * 每个字节由8个二进制位组成，
	     * 所以通过Integer.toHexString()函数得到的结果最多有两位，
	     * 如过字节的值小于0x10,则结果只有一位
	     * 所以一下代码对只有一位的结果进行了高位的0补齐  
	     */
	    sb.append((s.length()==1)? "0"+s : s);
	    sb.append(" ");
	   }   
	   return sb.toString().toUpperCase().trim();
	}
	/**
	 * Prefix the data with the Code 128 set B start code
	 * @param data
	 * @return
	 */
	public static String MakeCode128String(String data) {
		String szIncomingData="";
		
		szIncomingData += "{B";
		szIncomingData+=data;
		return szIncomingData;
	}
	/**
	 * Save a file named by fileName
	 * @param bitmap
	 * @param fileName
	 */
	public static void saveBitmap(Bitmap bitmap,String fileName) {
		File f = new File(
					Environment.getExternalStorageDirectory()+"/"+fileName);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Save hex data to a file
	 * @param bs
	 * @param fileName
	 */
	public static void saveHexFile(byte[] bs,String fileName) {
		File f = new File(
					Environment.getExternalStorageDirectory()+"/"+fileName);
		FileOutputStream fOs = null;
		try {
			f.createNewFile();
			fOs = new FileOutputStream(f);
			fOs.write(bs);
			fOs.flush();
			fOs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * To tell common functions whether the param was a part of category
     * @param nStart
     * @param nEnd
     * @param nParam
     * @param nDefault
     * @return
     */
	public static int FindParaValue(int nStart,int nEnd,int nParam,int nDefault){
		if((nParam>=nStart)&&(nParam<=nEnd)){
			return nParam;
		}
		else{
			return nDefault;
		}
	}
	
	public static void saveStringFile(String content,String fileName) {
		File f = new File(
					Environment.getExternalStorageDirectory()+"/"+fileName);
		FileOutputStream fOs = null;
		try {
			f.createNewFile();
			fOs = new FileOutputStream(f);
			// Uses the platform default charset.
			fOs.write(content.getBytes());
			fOs.flush();
			fOs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
