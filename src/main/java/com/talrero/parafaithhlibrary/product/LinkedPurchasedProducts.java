/*
 * Provides a PurchasedProduct subtype for linked purchases; it adds no state of its own.
 */
package com.talrero.parafaithhlibrary.product;

public class LinkedPurchasedProducts extends PurchasedProduct{
    public LinkedPurchasedProducts(int productId, String productName, String productType, int productQuantity,
                                   double productPurchasePrice, double productPurchaseTax, double productTotalAmount,
                                   int lineId, int parentLineId){
        // Forwards all nine arguments unchanged, including lineId and parentLineId.
        super(productId, productName, productType, productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount, lineId, parentLineId);
    }
}
