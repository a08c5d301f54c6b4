/*
 * Extends a plain category with a single total that a combo allows across all products picked from
 * it.
 */
package com.talrero.parafaithhlibrary.product.category;

/**
 * A category a combo lets the customer choose from, with how many of its products the combo
 * allows in all.
 */
public class ComboProductCategory extends ProductCategory {
    /**
     * Fixed at construction; PurchasedComboCategory tracks how much of it is used, separately.
     */
    private int purchasableQuantity;

    public ComboProductCategory(int categoryId, String categoryName, int purchasableQuantity) {
        super(categoryId, categoryName);
        this.purchasableQuantity = purchasableQuantity;
    }

    public int getPurchasableQuantity() {
        return purchasableQuantity;
    }
}
