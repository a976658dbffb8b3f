/*
 * Plain holder for one purchase record. Only name, type, createtime and productid can be read
 * back; id, order, aid, cid, gid, cash and currency can only be set, and no method here checks or
 * converts any value.
 */
package com.velrelor.entity;

/**
 * One purchase record of the user.
 */
public class BuyRecordInfo {
	private int id;
	private String name;
	private String order;
	private int aid;
	private int cid;
	private int gid;
	private int type;// 1 version, 2 category, 3 single book
	private int cash;
	private String currency;
	private String createtime;// epoch seconds as text
	private String productid;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	/**
	 * The result is 0 when setType was never called, which is none of the three kinds noted on the
	 * field.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}
}
