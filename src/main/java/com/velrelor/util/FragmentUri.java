/*
 * Declares an enum of twenty-four named values with no fields or methods.
 */
package com.velrelor.util;

public enum FragmentUri {
	Recommend,
	Channel,
	Charts,
	Exclusive,
	Offline,
	Account,
	Comment,
	Collector,
	BookInfo,
	listInfo,
	Chapter,
	Register,
	ChangePassword,
	Search,
	FeedBack,
	Update,
	Paid,
	About,
	Timer,
	History,
	Notice,
	Clean,
	Vip,
	Booklib
}
