package com.cylelor.hao.yasm.bluetoothprint.printutil;

import java.util.List;

/**
 * Abstraction interface to generate PrintData
 *
 */
public interface PrintDataMaker {
    /**
     * Orders here are looked up by an int id, while the bill beans carry String ids, so callers
     * convert before calling.
     */
    List<byte[]> getPrintData(int orderId);
    /**
     * 按照指定编码将list<String>格式化为byteList
     */
    public List<byte[]> getDj(String msg,String qrUrl,String type,int countOfPrints);
    /**
     * 按照指定编码将list<String>格式化为byteList
     */
    public List<byte[]> getDjLl(String msg,String qrUrl,String type,int countOfPrints);
    /***
     * 得到二维码图片保存的本地路径  --用于退货单
     */
    public String getQrStream(String id,String inurl,String type,String shichangName);
    /***
     * 得到二维码图片保存的本地路径  -- 用于零售单
     */
    public String getQrStreamTxt(String msg, String type, int countOfPrints);
}
