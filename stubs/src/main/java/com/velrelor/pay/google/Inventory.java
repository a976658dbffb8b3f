package com.velrelor.pay.google;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play billing, which is not rebuilt: the owned purchases, always none.
 */
public class Inventory {

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>();
	}
}
