/*
 * Represents a purchased combo: a PurchasedProduct that also keeps the purchased component
 * products, each with its modifiers, and the purchased combo categories. Both lists are stored as
 * given and returned as the same references; the no-argument constructor leaves both null.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.PurchasedComboCategory;

import java.util.ArrayList;

public class PurchasedFnBComboProduct extends PurchasedProduct {
    private ArrayList<PurchasedComboCategory> comboCategories;
    private ArrayList<PurchasedProductWithModifier> comboProducts;

    public PurchasedFnBComboProduct(){
        super();
        comboCategories = null;
        comboProducts = null;
    }
    public PurchasedFnBComboProduct(int productId, String productName, String productDescription, String productType,
                                    int displayGroupId, String displayGroup, int productQuantity, double productPurchasePrice,
                                    double productPurchaseTax, double productTotalAmount, ArrayList<PurchasedProductWithModifier> comboProductList, ArrayList<PurchasedComboCategory> comboCategoryList){
        // A literal null is passed for the last PurchasedProduct constructor argument.
        super(productId, productName, productDescription, productType, displayGroupId, displayGroup, productQuantity, productPurchasePrice,
                productPurchaseTax, productTotalAmount, null);

        this.comboProducts = comboProductList;
        this.comboCategories = comboCategoryList;
    }

    public ArrayList<PurchasedProductWithModifier> getComboProducts() {
        return comboProducts;
    }

    /**
     * Returns the categories list, or null after the no-argument constructor.
     */
    public ArrayList<PurchasedComboCategory> getComboCategoryProducts() {
        return comboCategories;
    }


}
