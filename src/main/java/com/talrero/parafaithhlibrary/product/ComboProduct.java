/*
 * Models a combo menu item: a Product that also carries the combo's categories and its component
 * products, each of which has its own modifier sets and purchasable quantity. Both lists are kept
 * as the references passed in. The getters hand back those same list objects, so a change made
 * through a getter shows up in the combo. The no-argument constructor leaves both lists null, so
 * callers must check for null before iterating.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ComboProductCategory;
import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.util.ArrayList;

public class ComboProduct extends Product{
    /**
     * Exposed through getComboSelectionList, not through a getter named after categories.
     */
    private ArrayList<ComboProductCategory> comboCategories;
    private ArrayList<ComboProductWithModifier> comboProducts;

    public ComboProduct() {
        super();
        comboCategories = null;
        comboProducts = null;
    }

    public ComboProduct(int productId, String productName, String productDescription, String productType,
                        String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct,
                        String imageFileName, ArrayList<ComboProductWithModifier> comboProducts, ArrayList<ComboProductCategory> comboCategories) {
        // The shorter Product constructor chain fixes the price at "0" and leaves tax, colours and
        // displayGroupId at their defaults.
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos, isCardProduct, imageFileName);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }


    public ComboProduct(int productId, String productName, String productDescription, String productType, String productPrice, double productTax,
                        String buttonColor, String textColor, int displayGroupId, String displayGroup, ProductCategory category,
                        String displayInPos, boolean isCardProduct, String imageFileName, ArrayList<ComboProductWithModifier> comboProducts, ArrayList<ComboProductCategory> comboCategories) {
        // The full Product constructor sets the given price, tax, colours and displayGroupId on
        // top of the short form's fields.
        super(productId, productName, productDescription, productType, productPrice, productTax, buttonColor, textColor, displayGroupId,
                displayGroup, category, displayInPos, isCardProduct, imageFileName);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    /**
     * Returns the categories list, or null after the no-argument constructor.
     */
    public ArrayList<ComboProductCategory> getComboSelectionList() {
        return comboCategories;
    }

    public ArrayList<ComboProductWithModifier> getComboProducts() {
        return comboProducts;
    }
}
