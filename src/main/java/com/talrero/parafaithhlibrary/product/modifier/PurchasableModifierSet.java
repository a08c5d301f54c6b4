/*
 * Holds one offered modifier set as read-only data; each pick a customer makes from it is recorded
 * as a separate PurchasedModifierSet carrying the same id, name and show-in-POS flag.
 */
package com.talrero.parafaithhlibrary.product.modifier;

import com.talrero.parafaithhlibrary.product.Product;

import java.util.ArrayList;

/**
 * A modifier set offered with a product: its modifier products and how many of them may be
 * chosen. A minimum above 0 makes the set mandatory.
 */
public class PurchasableModifierSet {
    /**
     * A String, like the id field of PurchasedModifierSet.
     */
    private String modifierSetId;
    private String modifierSetName;
    private String modifierShowInPos;
    /**
     * Not checked against the max or the product count here: a min of 2 with a max of 1 is stored
     * as given.
     */
    private int minSelectableModsCount;
    private int maxSelectableModsCount;
    /**
     * Stored by reference; getModifierProductList returns this same list.
     */
    private ArrayList<Product> modifierProductList;

    public PurchasableModifierSet(String modifierSetId, String modifierSetName, String modifierShowInPos,
                                  int minSelectableModsCount, int maxSelectableModsCount, ArrayList<Product> modifierProductList) {
        this.modifierSetId = modifierSetId;
        this.modifierSetName = modifierSetName;
        this.modifierShowInPos = modifierShowInPos;
        this.minSelectableModsCount = minSelectableModsCount;
        this.maxSelectableModsCount = maxSelectableModsCount;
        this.modifierProductList = modifierProductList;
    }

    public String getModifierSetId() {
        return modifierSetId;
    }

    public String getModifierSetName() {
        return modifierSetName;
    }

    public String getModifierShowInPos() {
        return modifierShowInPos;
    }

    public int getMinSelectableModsCount() {
        return minSelectableModsCount;
    }

    public int getMaxSelectableModsCount() {
        return maxSelectableModsCount;
    }

    public ArrayList<Product> getModifierProductList() {
        return modifierProductList;
    }
}
