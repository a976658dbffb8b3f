/*
 * Lists the payment methods that a purchase can choose between.
 */
package com.velrelor.entity;

public enum PayWay {
	ALIPAY,
	GOOGLEPAY// 支付类型,支付宝，谷歌钱包
}
