package com.cylelor.hao.yasm.bluetoothprint.printutil;

import java.util.List;

/**
 * Abstraction interface to generate PrintData
 *
 */
public interface PrintDataMaker {
    /**
     * The paper width in mm: 58 picks the 58 mm writer, any other value the 80 mm one.
     */
    List<byte[]> getPrintData(int sizeType);
    /**
     * 按照指定编码将list<String>格式化为byteList
     */
    public List<byte[]> getDj(String baseUrl,String djId,String fph,int sizeType);
    /**
     * 按照指定编码将list<String>格式化为byteList
     */
    public List<byte[]> getDjLl(String llUrl,String djId,String fph,int sizeType);
    /***
     * 得到二维码图片保存的本地路径  --用于退货单
     */
    public String getQrStream(String url,String scene,String content,String username);
    /***
     * 得到二维码图片保存的本地路径  -- 用于零售单
     */
    public String getQrStreamTxt(String url, String content, int type);
}
