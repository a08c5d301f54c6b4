/*
 * Groups payment modes into ordered lists keyed by type: Cash, Credit Card, Debit Card or Others.
 * Modes come either from the GetPaymentModeList SOAP call, whose reply is parsed element by
 * element into PaymentModeDTO and LookupValuesDTO objects and filed through add, or from JSON made
 * earlier by getConvertedGsonString, which Gson turns back into the same map. The map is the only
 * state, and get, entrySet and iterator hand out its live contents rather than copies.
 */
package com.talrero.parafaithhlibrary.payment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

public class PaymentModesList {
    
    /**
     * Insertion-ordered, so keys come out in the order in which the first mode of each type was
     * added.
     */
    private LinkedHashMap<String, ArrayList<PaymentModeDTO>> pModesList = new LinkedHashMap<String, ArrayList<PaymentModeDTO>>();
    
    public static final String PAYMENT_MODE_CASH = "Cash";
    public static final String PAYMENT_MODE_CREDIT_CARD = "Credit Card";
    public static final String PAYMENT_MODE_DEBIT_CARD = "Debit Card";
    public static final String PAYMENT_MODE_OTHERS = "Others";

    public PaymentModesList() {}
    
    public PaymentModesList(Server server) throws Exception {
        try {
            // Requests the tablet channel's modes. The empty instance below is passed as a
            // separate mapping argument, keyed by its type name.
            PaymentModeParams paymentModeParams = new PaymentModeParams(PaymentModeDTO.PAYMENT_CHANNEL_TABLET);
            
            LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
            mapping.put("PaymentModeParams", new PaymentModeParams()); 
            
            LinkedHashMap<String, Object> fetchPaymentModeParams = new LinkedHashMap<String, Object>();
            fetchPaymentModeParams.put("paymentModeParams", paymentModeParams);
   
            SoapObject pModesSoapObject = ServerCallHandler.performGenericComplexParamsWSCall(server,
                                                                                                  "GetPaymentModeList",
                                                                                                  "http://vendor.example/GetPaymentModeList",
                                                                                                  fetchPaymentModeParams, mapping);

            // Each top-level property of the reply is one payment mode element.
            int count = pModesSoapObject.getPropertyCount();

            for (int pMIterator = 0; pMIterator < count; pMIterator++) {
                SoapObject elementObject = ((SoapObject) pModesSoapObject.getProperty(pMIterator));
                
                LookupValuesDTO paymentGateway = null;
                // The gateway is optional. Without a PaymentGateway property the mode keeps a null
                // gateway, and getPaymentGateway then reports an empty string.
                if(elementObject.hasProperty("PaymentGateway")) {
                    SoapObject paymentGatewayObject = (SoapObject) elementObject.getProperty("PaymentGateway");
                    paymentGateway = new LookupValuesDTO(Integer.parseInt(paymentGatewayObject.getPropertyAsString("LookupValueId")),
                                                         Integer.parseInt(paymentGatewayObject.getPropertyAsString("LookupId")),
                                                         paymentGatewayObject.getPropertyAsString("LookupName"),
                                                         paymentGatewayObject.getPropertyAsString("LookupValue"),
                                                         paymentGatewayObject.getPropertyAsString("Description"),
                                                         Boolean.valueOf(paymentGatewayObject.getPropertyAsString("SynchStatus")),
                                                         paymentGatewayObject.getPropertyAsString("Guid"),
                                                         Integer.parseInt(paymentGatewayObject.getPropertyAsString("SiteId")));
                }
                
                // Boolean.valueOf yields true only for the text true in any letter case, so any
                // other reply text sets the flag false. Non-numeric ids make parseInt throw, and
                // the catch below rewraps that.
                PaymentModeDTO paymentMode = new PaymentModeDTO(Integer.parseInt(elementObject.getPropertyAsString("PaymentModeId")),
        	        	elementObject.getPropertyAsString("PaymentMode"),
        	        	Boolean.valueOf(elementObject.getPropertyAsString("IsCash")),
        	        	Boolean.valueOf(elementObject.getPropertyAsString("IsDebitCard")),
        	        	Boolean.valueOf(elementObject.getPropertyAsString("IsCreditCard")),
        	        	Integer.parseInt(elementObject.getPropertyAsString("Gateway")),
        	        	Boolean.valueOf(elementObject.getPropertyAsString("ManagerApprovalRequired")),
        	        	paymentGateway);
                
                // Checks run cash, then credit, then debit, so the first match wins. A mode
                // flagged both IsCash and IsCreditCard is filed under Cash, and one with no flag
                // set goes under Others.
                String paymentModeType = PAYMENT_MODE_OTHERS;
                if(paymentMode.isCash()) {
                    paymentModeType = PAYMENT_MODE_CASH;
                } else if(paymentMode.isCreditCard()) {
                    paymentModeType = PAYMENT_MODE_CREDIT_CARD;
                } else if(paymentMode.isDebitCard()) {
                    paymentModeType = PAYMENT_MODE_DEBIT_CARD;
                }
                add(paymentModeType, paymentMode);
            } 
       } catch(Exception ex) {
           // Every failure, whether from the call, a cast or a parse, becomes a plain Exception
           // carrying only the original message text, not the original exception type.
           throw new Exception("Payment mode fetch failed. " + ex.getMessage());
       }
    }
    
    /**
     * Appends to the type's list, creating the list on first use. The Arrays.asList result is
     * copied into an ArrayList because that list alone is fixed-size and later appends would fail.
     * Duplicates are kept.
     */
    public void add(String paymentModeType, PaymentModeDTO paymentMode) {
        if(pModesList.containsKey(paymentModeType)) {
            ArrayList<PaymentModeDTO> valueList = pModesList.get(paymentModeType);
            valueList.add(paymentMode);
        } else {
            pModesList.put(paymentModeType, new ArrayList<PaymentModeDTO>(Arrays.asList(paymentMode)));
        }
    }
    
    public boolean containsKey(String key) {
        return pModesList.containsKey(key);
    }
    
    public ArrayList<PaymentModeDTO> get(String key) {
        return pModesList.get(key);
    }
    
    /**
     * Rebuilds the map from JSON made by getConvertedGsonString. The type token makes Gson create
     * a LinkedHashMap of PaymentModeDTO lists, and a null or empty string leaves the map null.
     */
    public PaymentModesList(String pModesGsonString) {
        this();
        Type paymentModeType = new TypeToken<LinkedHashMap<String, ArrayList<PaymentModeDTO>>>(){}.getType();
        GsonBuilder builder = new GsonBuilder();
	Gson gson = builder.create();
	pModesList = gson.fromJson(pModesGsonString, paymentModeType);
    }
    
    public String getConvertedGsonString() {
	if (pModesList == null) {
	    return "";
	} else {
	    GsonBuilder builder = new GsonBuilder();
	    Gson gson = builder.create();
	    return gson.toJson(pModesList);
	}
    }
    
    /**
     * Returns the map's live view, so changes made through it alter this object. This method and
     * iterator throw NullPointerException when the map is null.
     */
    public Set<Map.Entry<String, ArrayList<PaymentModeDTO>>> entrySet() {
        return pModesList.entrySet();
    }
    
    public Iterator<Map.Entry<String, ArrayList<PaymentModeDTO>>> iterator() {
        return pModesList.entrySet().iterator();
    }
    
    /**
     * Returns true only when the map is null, as after parsing an empty string. A map with no
     * entries gives false.
     */
    public boolean pModesListIsEmpty() {
        return pModesList == null;
    }
}
