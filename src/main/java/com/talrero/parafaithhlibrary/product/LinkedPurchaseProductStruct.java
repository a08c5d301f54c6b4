/*
 * Holds one linked purchase line as a flat record that ksoap2 can serialize into a SOAP request or
 * fill from a response. getProperty, getPropertyInfo and setProperty share a single index order
 * from 0 to 7: PurchaseLineId, LinkLineId, ProductId, ProductQuantity, CardNumber, Amount, Guid,
 * CardId. That order differs from both the field order and the constructor's parameter order.
 * getPropertyCount must agree with it. Adding a property means adding a case in all three switches
 * and raising the count.
 */
package com.talrero.parafaithhlibrary.product;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class LinkedPurchaseProductStruct implements KvmSerializable {
    Integer purchaseLineId;
    Integer productId;
    Integer quantity;
    Integer linkLineId;
    String cardNumber;
    String amount;
    String guid;
    Integer cardId;

    /**
     * Defaults give every property a non-null value: ids and quantity are 0, linkLineId and cardId
     * are -1, and the strings are empty.
     */
    public LinkedPurchaseProductStruct(){
        this.purchaseLineId = 0;
        this.productId = 0;
        this.quantity = 0;
        this.linkLineId = -1;
        this.cardNumber = "";
        this.amount = "";
        this.guid = "";
        this.cardId = -1;
    }

    /**
     * cardId comes fifth here, before the three strings, whereas its property index is 7.
     * Arguments are stored as given, so a null here becomes a null property.
     */
    public LinkedPurchaseProductStruct(Integer purchaseLineId, Integer productId, Integer quantity, Integer linkLineId, Integer cardId,
                                       String cardNumber, String amount, String guid){
        this.purchaseLineId = purchaseLineId;
        this.productId = productId;
        this.quantity = quantity;
        this.linkLineId = linkLineId;
        this.cardNumber = cardNumber;
        this.amount = amount;
        this.guid = guid;
        this.cardId = cardId;
    }


    public String getCardNumber() {
        return cardNumber;
    }

    public Integer getPurchaseLineId() {
        return purchaseLineId;
    }

    public Integer getProductId() {
        return productId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getLinkLineId() {
        return linkLineId;
    }

    /**
     * Returns the field serialized under the name "Amount", held as a string rather than a number.
     */
    public String getPurchaseAmount() {
        return amount;
    }

    public String getGuid() {
        return guid;
    }

    public Integer getCardId() {
        return cardId;
    }

    @Override
    public Object getProperty(int index) {
        // Index 1 maps to linkLineId, not productId, so the index order must be read from this
        // switch, not from the field list.
        switch (index) {
            case 0:
                return purchaseLineId;
            case 1:
                return linkLineId;
            case 2:
                return productId;
            case 3:
                return quantity;
            case 4:
                return cardNumber;
            case 5:
                return amount;
            case 6:
                return guid;
            case 7:
                return cardId;
        }
        // Any index outside 0 to 7 yields null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indices that the three switch methods handle (here 0 through 7,
        // so 8).
        return 8;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                // The names set in this switch are the element names used in SOAP. Index 3 is
                // named "ProductQuantity" even though the field is quantity.
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "PurchaseLineId";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "LinkLineId";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "ProductId";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "ProductQuantity";
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "CardNumber";
                break;
            case 5:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Amount";
                break;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Guid";
                break;
            case 7:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                // For an index outside 0 to 7 no case matches, and propertyInfo is left unchanged.
                propertyInfo.name = "CardId";
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // Each cast throws ClassCastException if value has the wrong type, while a null
                // value is stored as is. An index outside 0 to 7 changes nothing.
                purchaseLineId = (Integer) value;
                break;
            case 1:
                linkLineId = (Integer) value;
                break;
            case 2:
                productId = (Integer) value;
                break;
            case 3:
                quantity = (Integer) value;
                break;
            case 4:
                cardNumber = (String) value;
                break;
            case 5:
                amount = (String) value;
                break;
            case 6:
                guid = (String) value;
                break;
            case 7:
                cardId = (Integer) value;
                break;
        }
    }
}
