/*
 * Represents a Product that also carries a list of purchasable modifier sets;
 * ComboProductWithModifier builds on it. The list reference is stored as passed, and both the
 * getter and the setter work with that same list object. The no-argument constructor leaves it
 * null. The two constructors mirror Product's short form (price "0") and full form (price, tax,
 * colours and displayGroupId).
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.util.ArrayList;

public class ProductWithModifier extends Product {
    private ArrayList<PurchasableModifierSet> modifierSetList;

    public ProductWithModifier(){
        super();
        this.modifierSetList = null;
    }

    public ProductWithModifier(int productId, String productName, String productDescription, String productType,
                                String displayGroup, ProductCategory category, String displayInPos,
                               boolean isCardProduct, String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList) {
        // Goes through Product's short chain, so the price becomes "0" and tax, colours and
        // displayGroupId keep their defaults.
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos,
                isCardProduct, productImageFileName);
        this.modifierSetList = modifierSetList;
    }

    public ProductWithModifier(int productId, String productName, String productDescription, String productType,
                               String productPrice, double productTax, String buttonColor, String textColor,
                               int displayGroupId, String displayGroup, ProductCategory category, String displayInPos,
                               boolean isCardProduct, String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList) {
        // Sets the given price, tax, colours and displayGroupId as well as the modifier sets.
        super(productId, productName, productDescription, productType, productPrice, productTax, buttonColor,
                textColor, displayGroupId, displayGroup, category, displayInPos, isCardProduct, productImageFileName);
        this.modifierSetList = modifierSetList;
    }

    public ArrayList<PurchasableModifierSet> getModifierSetList() {
        return modifierSetList;
    }

    /**
     * Replaces the list reference; null is accepted, and getModifierSetList then returns null.
     */
    public void setModifierSetList(ArrayList<PurchasableModifierSet> modifierSetList) {
        this.modifierSetList = modifierSetList;
    }

}
