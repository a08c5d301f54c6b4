/*
 * Records what was bought from one combo category: the allowance inherited from
 * ComboProductCategory, a running selected quantity and the products picked. The quantity is the
 * only field with a setter, so callers adjust it as picks change, while the selections list is
 * shared by reference.
 */
package com.talrero.parafaithhlibrary.product.category;

import com.talrero.parafaithhlibrary.product.PurchasedProductWithModifier;

import java.util.ArrayList;

/**
 * A combo category as bought: the products chosen from it and the total quantity chosen, which
 * the order screen keeps within the allowance.
 */
public class PurchasedComboCategory extends ComboProductCategory {
    /**
     * Not derived from comboCategorySelections: adding to that list leaves this unchanged, so both
     * must be updated together.
     */
    private int selectedQuantity;
    private ArrayList<PurchasedProductWithModifier> comboCategorySelections;

    public PurchasedComboCategory(int categoryId, String categoryName, int purchasableQuantity, int selectedQuantity,
                                  ArrayList<PurchasedProductWithModifier> comboCategorySelections) {
        super(categoryId, categoryName, purchasableQuantity);
        this.selectedQuantity = selectedQuantity;
        this.comboCategorySelections = comboCategorySelections;
    }

    /**
     * Returns the stored list itself, so edits through it change this category.
     */
    public ArrayList<PurchasedProductWithModifier> getComboCategorySelections() {
        return comboCategorySelections;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }
}
