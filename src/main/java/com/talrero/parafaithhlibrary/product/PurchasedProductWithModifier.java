/*
 * Keeps a bought product together with the modifiers chosen for it; every product field goes up to
 * PurchasedProduct, and only the modifier list lives here.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasedModifierSet;

import java.util.ArrayList;

/**
 * A product as bought, with the modifiers chosen for it. The list is null when none were chosen.
 */
public class PurchasedProductWithModifier extends PurchasedProduct {
    /**
     * Each PurchasedModifierSet holds a single selected modifier, so several picks from one
     * offered set take several entries.
     */
    private ArrayList<PurchasedModifierSet> modifierSetList;

    public PurchasedProductWithModifier(int productId, String productName, String productDescription, String productType,
                                        int displayGroupId, String displayGroup, ProductCategory category, int productQuantity,
                                        double productPurchasePrice, double productPurchaseTax, double productTotalAmount,
                                        ArrayList<PurchasedModifierSet> modifierSetList) {
        // Category is passed last here, although it sits before the quantity in this constructor's
        // own list; keep that order when adding parameters.
        super(productId, productName, productDescription, productType, displayGroupId, displayGroup, productQuantity,
                productPurchasePrice, productPurchaseTax, productTotalAmount, category);
        // Stored as given, not copied.
        this.modifierSetList = modifierSetList;
    }

    /**
     * Returns the stored list itself, so edits through it change this product. It may be null.
     */
    public ArrayList<PurchasedModifierSet> getModifierSetList() {
        return modifierSetList;
    }
}
