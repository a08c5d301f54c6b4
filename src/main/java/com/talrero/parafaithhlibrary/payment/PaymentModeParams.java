/*
 * ksoap2 serializes it through the four KvmSerializable methods, all keyed on index 0.
 * getPropertyCount reports one property, getPropertyInfo names it PaymentChannel as a string, and
 * getProperty and setProperty read and write paymentChannel.
 */
package com.talrero.parafaithhlibrary.payment;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * ksoap2 struct sent as the "paymentModeParams" parameter of GetPaymentModeList. Its one property,
 * PaymentChannel, names the channel whose payment modes the server returns.
 */
public class PaymentModeParams implements KvmSerializable {
    String paymentChannel;

    /**
     * An instance made this way can serve as the complexTypeMapping entry, where only its class
     * counts.
     */
    public PaymentModeParams() {
        this.paymentChannel = "";
    }

    public PaymentModeParams(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    @Override
    public Object getProperty(int index) {
        if (index == 0) {
            return paymentChannel;
        }
        // Any index other than 0 yields null, and setProperty ignores it.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "PaymentChannel";
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        if (index == 0) {
            paymentChannel = (String) value;
        }
    }
}
