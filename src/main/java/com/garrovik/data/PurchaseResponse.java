/*
 * Holds a purchase reply: whether an in-app payment should be offered, read from
 * offer_in_app_payment, and a premium expiration date stored as a long.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaseResponse implements Serializable {

	private static final long serialVersionUID = 1529681074253631030L;

	@SerializedName("offer_in_app_payment")
	private boolean offerInAppPayment;
	
	private long premiumExpirationDate;

	public void setOfferInAppPayment(boolean value) {
		offerInAppPayment = value;
	}
	
	public boolean getOfferInAppPayment() {
		return offerInAppPayment;
	}

	public void setPremiumExpirationDate(long date) {
		premiumExpirationDate = date;
	}
	
	public long getPremiumExpirationDate() {
		return premiumExpirationDate;
	}
}
