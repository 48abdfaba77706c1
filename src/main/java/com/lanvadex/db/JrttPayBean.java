/*
 * Plain record of one stored purchase: setters fill it, and ZSwanCore's retry reads it back. The
 * retry checks orderId with the server and, once the order is paid, passes the goods fields,
 * payType and money to the purchase report.
 */
package com.lanvadex.db;

/**
 * A mini-program payment kept for the Toutiao purchase report until its order is paid.
 */
public class JrttPayBean {
	/**
	 * _id has a setter but no getter; among the shown members it is read only by toString.
	 */
	private int _id;
	/**
	 * orderId is the key both for the pay status request and for deleting the stored row after the
	 * report is sent.
	 */
	private String orderId;
	private String goodDes;
	private String goodName;
	private String goodId;
	private int goodNum;
	private String payType;
	/**
	 * money is an int and goes to the purchase report unchanged, next to the fixed currency RMB.
	 */
	private int money;
	private long createTime;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodDes() {
		return goodDes;
	}

	public void setGoodDes(String goodDes) {
		this.goodDes = goodDes;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Every field is printed, including _id and createTime, which no other shown code reads.
		return "JrttPayBean{_id=" + _id + ", orderId=" + orderId + ", goodDes=" + goodDes + ", goodName=" + goodName
				+ ", goodId=" + goodId + ", goodNum=" + goodNum + ", payType=" + payType + ", money=" + money
				+ ", createTime=" + createTime + "}";
	}
}
