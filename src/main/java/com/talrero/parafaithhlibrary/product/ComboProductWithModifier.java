/*
 * Represents one component of a combo: a ProductWithModifier plus the quantity of that component
 * that can be bought within the combo. ComboProduct holds a list of these. The quantity is
 * read-only after construction, and both constructors simply forward the product fields and
 * modifier sets to ProductWithModifier.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.util.ArrayList;

public class ComboProductWithModifier extends ProductWithModifier {
    /**
     * Package-private, so other classes in this package can read or change it directly, bypassing
     * the getter; it is 0 after the no-argument constructor.
     */
    int purchasableQuantity;

    public ComboProductWithModifier() {
        super();
        purchasableQuantity = 0;
    }

    public ComboProductWithModifier(int productId, String productName, String productDescription, String productType,
                                    String displayGroup, ProductCategory category, String displayInPos,
                                    String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList, int purchasableQuantity) {
        // This short form takes no isCardProduct argument and always passes false. Through the
        // Product chain the price becomes "0".
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos,
                false, productImageFileName, modifierSetList);
        this.purchasableQuantity = purchasableQuantity;
    }

    public ComboProductWithModifier(int productId, String productName, String productDescription, String productType,
                                    String productPrice, double productTax, String buttonColor, String textColor,
                                    int displayGroupId, String displayGroup, ProductCategory category, String displayInPos,
                                    boolean isCardProduct, String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList, int purchasableQuantity) {
        // Unlike the short form, this one passes isCardProduct through and sets the price, tax,
        // colours and displayGroupId.
        super(productId, productName, productDescription, productType, productPrice, productTax, buttonColor,
                textColor, displayGroupId, displayGroup, category, displayInPos, isCardProduct, productImageFileName, modifierSetList);
        this.purchasableQuantity = purchasableQuantity;
    }

    public int getPurchasableQuantity() {
        return purchasableQuantity;
    }

}
