/*
 * Records one chosen modifier, pairing the set's name, id and show-in-POS flag with the
 * PurchasedProduct bought; only the modifier itself has a getter.
 */
package com.talrero.parafaithhlibrary.product.modifier;

import com.talrero.parafaithhlibrary.product.PurchasedProduct;

/**
 * One modifier chosen from a set: the set's id, name and show-in-POS flag with the modifier
 * bought.
 */
public class PurchasedModifierSet {
    private String modifierSetName;
    private String modifierSetId;
    private String modifierShowInPos;
    private PurchasedProduct selectedModifier;

    /**
     * The name comes before the id here, the reverse of PurchasableModifierSet's constructor, so
     * the two string arguments are easily swapped.
     */
    public PurchasedModifierSet(String modifierSetName, String modifierSetId, String modifierShowInPos,
                                PurchasedProduct selectedModifier) {
        this.modifierSetName = modifierSetName;
        this.modifierSetId = modifierSetId;
        this.modifierShowInPos = modifierShowInPos;
        this.selectedModifier = selectedModifier;
    }

    public PurchasedProduct getSelectedModifier() {
        return selectedModifier;
    }
}
