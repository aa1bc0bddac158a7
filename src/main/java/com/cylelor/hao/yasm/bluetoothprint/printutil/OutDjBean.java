/*
 * Holds one bill's header data, its start and end date strings and its list of OutdjMx detail
 * lines as private fields, each reached through a plain getter and setter. No method computes,
 * checks or converts anything: each setter stores its argument as given and each getter returns
 * the stored value. The detail list and the id array are kept by reference, so this object and
 * whoever passed them in share the same instances.
 */
package com.cylelor.hao.yasm.bluetoothprint.printutil;

import java.util.Date;
import java.util.List;

/**
 * Fields left unset keep Java defaults: null for every object and Double field, 0 for the int
 * fields gather and sellorconsumer, and 0.0 for zrje.
 */
public class OutDjBean {
	//ID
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
    //总价
    private Double zje;
    //购货客户id
    private String ghskhid;
    //客户名称
    private String merName;
    /**
     * mCode has two accessor pairs, getMCode/setMCode and getmCode/setmCode, which both read and
     * write this one field, so a value set through either spelling is seen through the other.
     */
    private String mCode;
    //客户编码
    private String aCode;
    //客户DK编码
    private String a6Code;
    //所属ID
    private String qyid;
    //所属名称
    private String qymc;
    //收货电话
    private String shdh;
    //收货联系人
    private String shlxr;
    //供货收款户id
    private String meraCode;
    //区域编码
    private String areaCode;
    
    /**
     * Unlike zje, which is a Double and stays null until set, zrje is a primitive double, so a new
     * object reads 0.0 here and the field can never hold null.
     */
    private double zrje;
    
    public double getZrje() {
		return zrje;
	}
	public void setZrje(double zrje) {
		this.zrje = zrje;
	}
	//结算id
    private String jsryid;
    //结算人名称
    private String jsryxm;
    //入库时间
    private Date indate;
    //修改人
    private String edituser;
    //删除标志
    private String delflag;
    //明细id集合
    private String[] idList;
    //明细列表
    private List<OutdjMx> OutMxList;
    //商户名称
    private String shmc;
    //商户名称
    private String shdk;
    //零售单返利标志
 	private String jsflag;
    //累积补差金额
 	private Double zcb;
 	
 	//零售单结算金额
 	private Double jsje;
 	//明细数
 	private Double mxcount;
 	
 	private String img; //买单信息

 	/**
 	 * Primitive int that starts at 0; the shown code gives no meaning to 0 or to any other value.
 	 */
 	private int gather;
 	
 	private String jyimg; // 交易凭证号
 	
 	/**
 	 * Because this is a primitive int, a new object starts at 0, which under the flag's own
 	 * convention means the salesperson information is printed until 1 is set.
 	 */
 	private int sellorconsumer; // 打印导购员信息标识 0是打印 1是不打印
 	
    //打印市场名字
    private String shichangName;
 	
	public int getSellorconsumer() {
 		return sellorconsumer;
 	}
 	public void setSellorconsumer(int sellorconsumer) {
 		this.sellorconsumer = sellorconsumer;
 	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getJyimg() {
		return jyimg;
	}
	
	public int getGather() {
		return gather;
	}
	
	public void setGather(int gather) {
		this.gather = gather;
	}
	public void setJyimg(String jyimg) {
		this.jyimg = jyimg;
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
	/**
	 * Returns null, not 0, when no total has been set, so unboxing the result into a double throws
	 * NullPointerException.
	 */
	public Double getZje() {
		return zje;
	}
	public String getJsflag() {
		return jsflag;
	}
	public void setJsflag(String jsflag) {
		this.jsflag = jsflag;
	}
	public Double getJsje() {
		return jsje;
	}
	public void setJsje(Double jsje) {
		this.jsje = jsje;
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
	public Double getZcb() {
		return zcb;
	}
	public void setZcb(Double zcb) {
		this.zcb = zcb;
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
	public String getDelflag() {
		return delflag;
	}
	public void setDelflag(String delflag) {
		this.delflag = delflag;
	}
	/**
	 * Returns the stored array itself, so changes the caller makes to its elements show up in this
	 * object.
	 */
	public String[] getIdList() {
		return idList;
	}
	public void setIdList(String[] idList) {
		this.idList = idList;
	}
	public List<OutdjMx> getOutMxList() {
		return OutMxList;
	}
	/**
	 * Stores the given list reference, not a copy. The field is spelled OutMxList with a capital
	 * O, so it does not clash with the parameter and the assignment needs no this.
	 */
	public void setOutMxList(List<OutdjMx> outMxList) {
		OutMxList = outMxList;
	}
	public String getShdk() {
		return shdk;
	}
	public void setShdk(String shdk) {
		this.shdk = shdk;
	}
	/**
	 * mxcount is a Double, not an int, and is null until set; nothing here keeps it equal to the
	 * size of the detail list.
	 */
	public Double getMxcount() {
		return mxcount;
	}
	public void setMxcount(Double mxcount) {
		this.mxcount = mxcount;
	}
	public String getShmc() {
		return shmc;
	}
	public void setShmc(String shmc) {
		this.shmc = shmc;
	}
	public String getShlxr() {
		return shlxr;
	}
	public void setShlxr(String shlxr) {
		this.shlxr = shlxr;
	}
	public String getShdh() {
		return shdh;
	}
	public void setShdh(String shdh) {
		this.shdh = shdh;
	}
	public String getQymc() {
		return qymc;
	}
	public void setQymc(String qymc) {
		this.qymc = qymc;
	}
	public String getShichangName() {
		return shichangName;
	}
	public void setShichangName(String shichangName) {
		this.shichangName = shichangName;
	}

}
