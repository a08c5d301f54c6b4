/*
 * Describes one payment mode: its id, name, cash/debit/credit flags, gateway number,
 * manager-approval flag and an optional gateway lookup entry. The constructor fixes all of these,
 * and getters expose them.
 */
package com.talrero.parafaithhlibrary.payment;

import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

public class PaymentModeDTO {
    
    public static final String PAYMENT_CHANNEL_TABLET = "TABLET_PAYMENT";
    
    private int paymentModeId, gateway;
    private String paymentMode;
    private boolean isCash, isDebitCard, isCreditCard, managerApprovalRequired;
    private LookupValuesDTO paymentGateway;

    public PaymentModeDTO(int paymentModeId,
			String paymentMode,
	        	        boolean isCash,
				boolean isDebitCard,
				boolean isCreditCard,
			        int gateway,
			        boolean managerApprovalRequired,
			        LookupValuesDTO paymentGateway) {
        this.paymentModeId = paymentModeId;
	// Stores the literal text anyType{} as an empty name and keeps any other text as is. A null
	// name throws NullPointerException at this comparison.
	if(paymentMode.compareTo("anyType{}") == 0){
		this.paymentMode = "";
	} else {
		this.paymentMode = paymentMode;
	}
        this.isCash = isCash;
        this.isDebitCard = isDebitCard;
        this.isCreditCard = isCreditCard;
        this.managerApprovalRequired = managerApprovalRequired;
        this.gateway = gateway;
        this.paymentGateway = paymentGateway;
	}

    public int getGateway() {
	return gateway;
    }

    public int getPaymentModeId() {
        return paymentModeId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public boolean isCash() {
        return isCash;
    }

    public boolean isDebitCard() {
        return isDebitCard;
    }

    public boolean isCreditCard() {
        return isCreditCard;
    }

    public boolean isManagerApprovalRequired() {
        return managerApprovalRequired;
    }
    
    /**
     * Gives the gateway lookup's value text, so a mode built without a gateway entry reads as an
     * empty string instead of failing on null.
     */
    public String getPaymentGateway() {
        if(paymentGateway == null) return "";
        return paymentGateway.getLookupValue();
    }
}
