/*
 * Sets the contract for payment gateways: subclasses implement doTransaction, which takes
 * name-value request pairs, and doReversal. They report through sendMessage, which posts a Message
 * to statusUpdater using the codes below, while getAlertBundle builds the title/message payload
 * for SHOW_ALERT.
 */
package com.talrero.parafaithhlibrary.payment.creditcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public abstract class CreditCardGateway {
    
    //messages
    public static final int UPDATE_STATUS = 1;
    public static final int SHOW_ALERT = 2;
    public static final int UPDATE_CARD_DETAILS = 3;
    public static final int HIDE_CARD_DETAILS_LYT = 4;
    public static final int PAYMENT_TRANSACTION_SUCCESSFULL = 5;
    
    public abstract void doTransaction(ArrayList<NameValuePair> nvps);
    public abstract void doReversal();
    
    protected Handler statusUpdater;
    
    /**
     * Does nothing while statusUpdater is null, so results go unseen until a Handler is assigned.
     */
    protected void sendMessage(int type, Object obj) {
        if(statusUpdater != null) {
            Message msg = new Message();
            msg.what = type;
            msg.obj = obj;
            statusUpdater.sendMessage(msg);
        }
    }
    
    protected Bundle getAlertBundle(String title, String message) {
	Bundle bundle = new Bundle();
	bundle.putString("title", title);
	bundle.putString("message", message);
	return bundle;
    }
}
