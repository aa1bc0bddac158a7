/*
 * Mutable holder for a document record. It holds ids, organisation and area codes, the settlement
 * person, dates, amounts, delivery contact fields and image references, plus the OutdjMx rows it
 * carries. It has only fields and plain get/set pairs, with no validation and no derived values,
 * so totals such as zje or zcb are whatever the caller sets and are not summed from the rows.
 * Boxed Double and Date fields start as null, while the int and double fields start at zero, so
 * only the boxed ones can tell unset apart from zero.
 */
package com.cylelor.utils.bean;

import java.util.Date;
import java.util.List;

public class OutDjBean {

	/**
	 * id
	 */
	private String id;
	/**
	 * 单据类型
	 */
	private String billType;
	/**
	 * 企业id
	 */
	private String qyid;
	/**
	 * 日期
	 */
	private Date edate;
	/**
	 * 客户名称
	 */
	private String ghskhid;

	/**
	 * 机构名称
	 */
	private String merName;

	/**
	 * 机构代码
	 */
	private String mCode;

	/**
	 * 机构旧代码
	 */
	private String meraCode;
	/**
	 * 小区代码
	 */
	private String areaCode;
	/**
	 * 实际管理单位代码
	 */
	private String aCode;

	/**
	 * 旧实际管理单位代码
	 */
	private String a6Code;

	/**
	 * 结算人员
	 */
	private String jsryid;

	/**
	 * 结算人姓名
	 */
	private String jsryxm;
	/**
	 * 入库时间
	 */
	private Date indate;
	/**
	 * 修改人员
	 */
	private String edituser;
	/**
	 * 开始日期
	 */
	private String startDate;
	/**
	 * 结束日期
	 */
	private String endDate;
	/**
	 * 数量成本总金额
	 */
	private Double zcb;

	/**
	 * 收货地址
	 */
	private String shdk;

	/**
	 * Boxed, so it is null until set; nothing here counts OutMxList to fill it.
	 */
	private Double mxcount;
	/**
	 * 发票号
	 */
	private String fph;

	/**
	 * 已付金额
	 */
	private Double jsje;

	/**
	 * 总金额
	 */
	private Double zje;

	/**
	 * 收货名称
	 */
	private String shmc;
	/**
	 * 收货联系人
	 */
	private String shlxr;
	/**
	 * 收货电话
	 */
	private String shdh;
	/**
	 * 签约树名称
	 */
	private String qymc;
	/**
	 * 市场
	 */
	private String shichangName;

	/**
	 * Primitive int, so an unset value reads as 0, the same as an explicit 0.
	 */
	private int gather;

	/**
	 * Like gather, this reads 0 when it was never set.
	 */
	private int sellorconsumer;
	
	
	public int getSellorconsumer() {
		return sellorconsumer;
	}

	public void setSellorconsumer(int sellorconsumer) {
		this.sellorconsumer = sellorconsumer;
	}

	/**
	 * Stored as a plain string; no path or format is checked here.
	 */
	private  String img;
	
	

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

	/**
	 * Declared after its accessors; field order has no effect on the getters and setters above.
	 */
	private  String jyimg;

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

	/**
	 * Returns the stored Date instance, so mutating it changes this bean's date.
	 */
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

	/**
	 * Kept as a String, so the allowed flag values are set by callers and not checked here.
	 */
	private String delflag;// 是否删除
	private String jsflag;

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
	
	
	/**
	 * Primitive double, unlike the boxed jsje and zje, so it reads 0.0 rather than null when never
	 * set.
	 */
	private double zrje;
	public double getZrje() {
		return zrje;
	}

	public void setZrje(double zrje) {
		this.zrje = zrje;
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

	/**
	 * getMCode/setMCode and getmCode/setmCode below all read and write the same mCode field. Under
	 * JavaBeans naming they expose two property names, MCode and mCode.
	 */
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

	/**
	 * As with mCode, getACode and getaCode both map to the single aCode field.
	 */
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

	/**
	 * These dates are plain Strings with no format enforced, unlike edate and indate, which are
	 * Date.
	 */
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

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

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

	private String[] idList;

	/**
	 * Returns the stored array itself, so changes made through the result alter this bean.
	 */
	public String[] getIdList() {
		return idList;
	}

	public void setIdList(String[] idList) {
		this.idList = idList;
	}

	private List<OutdjMx> OutMxList;

	public List<OutdjMx> getOutMxList() {
		// Returns the held list reference directly; it is null if never set, and edits to it show
		// up here.
		return OutMxList;
	}

	/**
	 * The field name is capitalised, so no this-qualifier is needed to tell it from the parameter.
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
