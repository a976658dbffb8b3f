package com.velrelor.entity;

import java.io.Serializable;

/**
 * Account parsed from the login, register and user-info answers; it travels in a Bundle.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String email;
	private int balance;
	private String mid;
	private String head;// 头像
	private String nickname;
	private String endTime;// VIP end time in epoch seconds, "x" without VIP
	private int returnCode;// 0 failure, 1 ok, -1 register answer without result
	private boolean vip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
