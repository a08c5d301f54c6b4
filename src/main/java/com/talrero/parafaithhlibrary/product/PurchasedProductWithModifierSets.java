/*
 * Describes a product picked from a combo category, with the quantity picked and the offered
 * modifier sets still to be chosen from; everything but the quantity is handed to
 * ProductWithModifier.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.util.ArrayList;

/**
 * A product chosen from a combo category, with the quantity chosen, before its modifiers are
 * picked. Its price is "0" through the ProductWithModifier constructor.
 */
public class PurchasedProductWithModifierSets extends ProductWithModifier {
    /**
     * How many of this product were picked from the combo category; nothing here checks it against
     * the category's allowance.
     */
    private int quantity;

    public PurchasedProductWithModifierSets(int productId, String productName, String productDescription, String productType,
                                            String displayGroup, ProductCategory category, String displayInPos,
                                            boolean isCardProduct, ArrayList<PurchasableModifierSet> modifierSetList, int quantity) {
        // The empty string is the one argument this class supplies itself; every other value is
        // passed through as received.
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos,
                isCardProduct, "", modifierSetList);
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }
}
