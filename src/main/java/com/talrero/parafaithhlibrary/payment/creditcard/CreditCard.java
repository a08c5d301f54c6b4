/*
 * Reports card-payment progress to a UI Handler: sendMessage posts a Message carrying one of the
 * codes below plus a payload, and getAlertBundle builds the title/message Bundle for SHOW_ALERT.
 */
package com.talrero.parafaithhlibrary.payment.creditcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CreditCard {
    
    //messages
    public static final int UPDATE_STATUS = 1;
    public static final int SHOW_ALERT = 2;
    public static final int UPDATE_CARD_DETAILS = 3;
    public static final int HIDE_CARD_DETAILS_LYT = 4;
    public static final int PAYMENT_TRANSACTION_SUCCESSFUL = 5;

    protected Handler statusUpdater;

    /**
     * Drops the message silently when no Handler is set, and this class never assigns one.
     */
    protected void sendMessage(int type, Object obj) {
        if (statusUpdater != null) {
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
