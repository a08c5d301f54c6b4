/*
 * Holds a category's id and name as a pair that cannot change after construction; the combo
 * category classes extend it to add quantities.
 */
package com.talrero.parafaithhlibrary.product.category;

/**
 * The category a product belongs to, as the product list fetch names it.
 */
public class ProductCategory {
    private int categoryId;
    private String categoryName;

    /**
     * No check is made here, so a null name is stored as is.
     */
    public ProductCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
