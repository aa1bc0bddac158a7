/*
 * Holds one detail line of a bill, meaning the items kept in OutDjBean's detail list. It repeats
 * many of the bill's own fields (dates, invoice number, customer and area codes, settlement
 * person) and adds per-line values such as num, price, inprice, unit and innum. Every member is a
 * private field with a plain getter and setter. Nothing is computed, validated or converted, and
 * no field is filled in from another.
 */
package com.cylelor.hao.yasm.bluetoothprint.printutil;

import java.util.Date;

/**
 * Every numeric field is a Double except rebackBuy, so an unset quantity or price reads as null
 * rather than 0, while rebackBuy reads 0.
 */
public class OutdjMx {
	//id
	private String id;
	//单据类型
	private String billType;
	//导出参数区域===========================================start
	//开始时间
	private String startDate;
	//结束时间
    private String endDate;
    //导出参数区域===========================================end
    //登账日期
    private Date edate;
    //发票号码
    private String fph;
    //价税合计
    private Double zje;
    //购货客户id
    private String ghskhid;
    //客户名称
    private String merName;
    //客户编码
    private String mCode;
    /**
     * a6Code has only one accessor pair, while mCode and aCode each have two (getMCode/getmCode
     * and getACode/getaCode) that reach the same field.
     */
    private String a6Code;
    //所属ID
    private String qyid;
    //所属名称
    private String qymc;
    //区域编码
    private String areaCode;
    //供货收款户id
    private String meraCode;
    //供货收款户id
    private String aCode;
    //结算id
    private String jsryid;
    //结算人名称
    private String jsryxm;
    //入库时间
    private Date indate;
    //修改人
    private String edituser;
    //零售单明细id
    private String djid;
    //零售单明细id
    private String inmxid;
    //品次id
    private String pcpid;
    //商品id
    private String cpid;
    //品次名称
    private String pcpmc;
    //商品名称
    private String cpmc;
    //数量
    private Double num;
    //入库价
    private Double inprice;
    //零售明细
    private String scph;
    /**
     * scrq and yxq are java.util.Date objects, which can be changed in place; their getters return
     * the stored instance, so changing that instance changes this line's value. The same holds for
     * edate and indate.
     */
    private Date scrq;
    private Date yxq;
    private String bzdw;
    private Double bznum;
    /**
     * price and inprice are kept separately, and the shown code never derives one from the other
     * or from num.
     */
    private Double price;
    private String scqymc;
    private String scqybh;
    private String sccd;
    private String unit;
    
    /**
     * Null until set. It is kept apart from num and thnum, and no method here relates the three.
     */
    private Double innum; // 入库数量
    
    
    /**
     * img and jyimg also exist on OutDjBean, and nothing here keeps a line's values in step with
     * its bill's values.
     */
    private String img;
    private String jyimg; // 交易凭证号
    private Double buy;
    private Double bzyjnum;
    /**
     * Primitive int, so a new line reads 0 here; the shown code gives no meaning to 0 or to any
     * other value.
     */
    private int rebackBuy; // 买赠标志
    /**
     * Paired by name with bzyjnum, as rebackBuy is with buy, but each has its own field and
     * setter, so setting one leaves the other unchanged.
     */
    private Double rebackBzyjnum;
    private Double thnum; // 退货数量
    
    public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getJyimg() {
		return jyimg;
	}
	public void setJyimg(String jyimg) {
		this.jyimg = jyimg;
	}
	/**
	 * Returns null, not 0.0, when unset; unboxing the result into a double throws
	 * NullPointerException.
	 */
	public Double getBuy() {
		return buy;
	}
	public void setBuy(Double buy) {
		this.buy = buy;
	}
	public Double getBzyjnum() {
		return bzyjnum;
	}
	public void setBzyjnum(Double bzyjnum) {
		this.bzyjnum = bzyjnum;
	}
	
	public int getRebackBuy() {
		return rebackBuy;
	}
	public void setRebackBuy(int rebackBuy) {
		this.rebackBuy = rebackBuy;
	}
	public Double getRebackBzyjnum() {
		return rebackBzyjnum;
	}
	public void setRebackBzyjnum(Double rebackBzyjnum) {
		this.rebackBzyjnum = rebackBzyjnum;
	}
	
	
	public Double getThnum() {
		return thnum;
	}
	public void setThnum(Double thnum) {
		this.thnum = thnum;
	}
	public String getQyid() {
		return qyid;
	}
	public void setQyid(String qyid) {
		this.qyid = qyid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBillType() {
		return billType;
	}
	public void setBillType(String billType) {
		this.billType = billType;
	}
	public Date getEdate() {
		return edate;
	}
	public void setEdate(Date edate) {
		this.edate = edate;
	}
	public String getFph() {
		return fph;
	}
	public void setFph(String fph) {
		this.fph = fph;
	}
	public Double getZje() {
		return zje;
	}
	public void setZje(Double zje) {
		this.zje = zje;
	}
	public String getGhskhid() {
		return ghskhid;
	}
	public void setGhskhid(String ghskhid) {
		this.ghskhid = ghskhid;
	}
	
	public String getMCode() {
		return mCode;
	}
	public void setMCode(String mCode) {
		this.mCode = mCode;
	}
	public String getMerName() {
		return merName;
	}
	public void setMerName(String merName) {
		this.merName = merName;
	}
	public String getMeraCode() {
		return meraCode;
	}
	public void setMeraCode(String meraCode) {
		this.meraCode = meraCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getACode() {
		return aCode;
	}
	public void setACode(String aCode) {
		this.aCode = aCode;
	}
	public String getA6Code() {
		return a6Code;
	}
	public void setA6Code(String a6Code) {
		this.a6Code = a6Code;
	}
	public String getJsryid() {
		return jsryid;
	}
	public void setJsryid(String jsryid) {
		this.jsryid = jsryid;
	}
	public String getJsryxm() {
		return jsryxm;
	}
	public void setJsryxm(String jsryxm) {
		this.jsryxm = jsryxm;
	}
	public Date getIndate() {
		return indate;
	}
	public void setIndate(Date indate) {
		this.indate = indate;
	}
	public String getEdituser() {
		return edituser;
	}
	public void setEdituser(String edituser) {
		this.edituser = edituser;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * Second accessor pair on mCode, with the same effect as getMCode/setMCode.
	 */
	public String getmCode() {
		return mCode;
	}
	public void setmCode(String mCode) {
		this.mCode = mCode;
	}
	/**
	 * Second accessor pair on aCode, with the same effect as getACode/setACode.
	 */
	public String getaCode() {
		return aCode;
	}
	public void setaCode(String aCode) {
		this.aCode = aCode;
	}
	public String getQymc() {
		return qymc;
	}
	public void setQymc(String qymc) {
		this.qymc = qymc;
	}
	public String getDjid() {
		return djid;
	}
	public void setDjid(String djid) {
		this.djid = djid;
	}
	public String getInmxid() {
		return inmxid;
	}
	public void setInmxid(String inmxid) {
		this.inmxid = inmxid;
	}
	public String getPcpid() {
		return pcpid;
	}
	public void setPcpid(String pcpid) {
		this.pcpid = pcpid;
	}
	public String getCpid() {
		return cpid;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public String getPcpmc() {
		return pcpmc;
	}
	public void setPcpmc(String pcpmc) {
		this.pcpmc = pcpmc;
	}
	public String getCpmc() {
		return cpmc;
	}
	public void setCpmc(String cpmc) {
		this.cpmc = cpmc;
	}
	public Double getNum() {
		return num;
	}
	public void setNum(Double num) {
		this.num = num;
	}
	public Double getInprice() {
		return inprice;
	}
	public void setInprice(Double inprice) {
		this.inprice = inprice;
	}
	/**
	 * Any line total must be computed by the caller: for example, num 3.0 times price 2.5 gives
	 * 7.5. zje is stored separately, and neither setNum nor setPrice updates it.
	 */
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getScph() {
		return scph;
	}
	public void setScph(String scph) {
		this.scph = scph;
	}
	public Date getScrq() {
		return scrq;
	}
	public void setScrq(Date scrq) {
		this.scrq = scrq;
	}
	public Date getYxq() {
		return yxq;
	}
	public void setYxq(Date yxq) {
		this.yxq = yxq;
	}
	public String getBzdw() {
		return bzdw;
	}
	public void setBzdw(String bzdw) {
		this.bzdw = bzdw;
	}
	public Double getBznum() {
		return bznum;
	}
	public void setBznum(Double bznum) {
		this.bznum = bznum;
	}
	public String getScqymc() {
		return scqymc;
	}
	public void setScqymc(String scqymc) {
		this.scqymc = scqymc;
	}
	public String getScqybh() {
		return scqybh;
	}
	public void setScqybh(String scqybh) {
		this.scqybh = scqybh;
	}
	public String getSccd() {
		return sccd;
	}
	public void setSccd(String sccd) {
		this.sccd = sccd;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * Returns the stored innum as is. It is not derived from num, bznum or thnum, so it is null
	 * until setInnum is called.
	 */
	public Double getInnum() {
		return innum;
	}
	public void setInnum(Double innum) {
		this.innum = innum;
	}

}
