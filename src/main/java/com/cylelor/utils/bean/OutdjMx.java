/*
 * Mutable holder for one row of a document; OutDjBean keeps these rows in its OutMxList, and each
 * row carries djid for its document id. Besides product, batch, packaging, quantity, price and
 * manufacturer data, it repeats many header fields such as codes, settlement person and dates.
 * This class does not copy those from the header, so each row carries its own values. It has only
 * fields and get/set pairs: nothing derives zje from num and price or checks the dates.
 */
package com.cylelor.utils.bean;

import java.util.Date;

public class OutdjMx {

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
	 * 机构代码
	 */
	private String mCode;

	/**
	 * 机构名称
	 */
	private String merName;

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
	 * 票号
	 */
	private String fph;

	/**
	 * 签约树名称
	 */
	private String qymc;

	/**
	 * 单据id
	 */
	private String djid;

	/**
	 * 入库明细id
	 */
	private String inmxid;

	/**
	 * 产品大类id
	 */
	private String pcpid;
	/**
	 * 产品id
	 */
	private String cpid;
	/**
	 * 产品总大类
	 */
	private String pcpmc;
	/**
	 * 产品名称
	 */
	private String cpmc;
	/**
	 * 数量
	 */
	private Double num;
	/**
	 * 原库存成本价
	 */
	private Double inprice;

	/**
	 * 售价
	 */
	private Double price;

	/**
	 * 生产批号
	 */
	private String scph;

	/**
	 * 生产日期
	 */
	private Date scrq;

	/**
	 * 有效期
	 */
	private Date yxq;

	/**
	 * 包装单位
	 */
	private String bzdw;
	/**
	 * 包装数量
	 */
	private Double bznum;

	/**
	 * 生产企业
	 */
	private String scqymc;
	/**
	 * 生产企业编码
	 */
	private String scqybh;
	/**
	 * 产地
	 */
	private String sccd;
	/**
	 * 单位
	 */
	private String unit;

	/**
	 * Boxed and uncommented; nothing in this class computes it from num and price, so it stays
	 * null until set.
	 */
	private Double zje;

	/**
	 * Boxed like num, so null means never set rather than zero.
	 */
	private Double thnum;

	/**
	 * Another boxed quantity, independent of num; no relation between the two is enforced here.
	 */
	private Double innum;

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

	/**
	 * Returns the stored Date object, so a caller that mutates it changes this row.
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
	 * getMCode/setMCode and getmCode/setmCode all use the one mCode field. JavaBeans naming sees
	 * them as two properties, MCode and mCode, so either name binds to it.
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
	 * Same pattern as mCode: getACode and getaCode both map to the aCode field.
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
	 * Start and end dates are Strings with no format checked, unlike the Date fields edate,
	 * indate, scrq and yxq.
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

	/**
	 * num, inprice and price are independent boxed values; this class does no arithmetic on them.
	 */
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

	/**
	 * Production and expiry dates are stored as given; nothing checks that yxq falls after scrq.
	 */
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

	/**
	 * Boxed package count, stored apart from num; this class does no conversion between package
	 * and unit quantities.
	 */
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

	public Double getInnum() {
		return innum;
	}

	public void setInnum(Double innum) {
		this.innum = innum;
	}

	/**
	 * rebackBuy is a primitive int that defaults to 0, while buy and the two bzyjnum counts are
	 * boxed Doubles that default to null.
	 */
	private int rebackBuy;
	private Double buy;
	private Double rebackBzyjnum;
	private Double bzyjnum;

	public Double getBuy() {
		return buy;
	}

	public void setBuy(Double buy) {
		this.buy = buy;
	}

	/**
	 * Returns 0 when never set, so an unset value cannot be told apart from an explicit 0.
	 */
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

	public Double getBzyjnum() {
		return bzyjnum;
	}

	public void setBzyjnum(Double bzyjnum) {
		this.bzyjnum = bzyjnum;
	}

	public String getNtype() {
		return ntype;
	}

	public void setNtype(String ntype) {
		this.ntype = ntype;
	}

	/**
	 * Declared after its accessors; the placement has no effect, and it is an ordinary String
	 * field that defaults to null.
	 */
	private String ntype;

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
	 * Image fields are plain Strings; no path, URL or encoding is validated here.
	 */
	private  String img;

	/**
	 * Mirrors the jyimg field of OutDjBean; nothing here copies one into the other.
	 */
	private  String jyimg;

}
