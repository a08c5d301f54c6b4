/*
 * Base catalogue item for the product hierarchy: it holds id, name, a price kept as a string, tax,
 * POS display settings, category, image file name and a per-instance GUID. Most constructors chain
 * through this(productId, productName, productPrice) or this(productId, productName) and then fill
 * in more fields, so any field a constructor skips keeps its Java default (null, 0 or false). The
 * String-based constructors parse the id with Integer.decode and turn the SOAP empty marker
 * "anyType{}" into an empty string. The category accessors fall back to -1 or "" when no category
 * is set.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.util.UUID;

public class Product{

    private ProductCategory productCategory = null;
    /**
     * A fresh random UUID is generated for every instance and there is no setter, so two objects
     * built from the same data never share a guid.
     */
    private String guid = UUID.randomUUID().toString();

    protected int productId;
    protected String productName;
    /**
     * Kept as text. Constructors built on the short nine-argument form set it to "0", and the SOAP
     * string constructor may set it to "".
     */
    protected String productPrice;
    protected String productType;
    /**
     * Only the four-argument constructor and setLineId set this; otherwise it stays 0.
     */
    protected int lineId;

    protected String productDescription; // Product Description.
    protected int displayGroupId; // Display Group Id of the Product.

    protected String displayGroup; // Name of the Display Group the Product belongs to.
    protected double taxPercentage; // Tax Percentage of the Product.
    protected String buttonColor; // Button Color of the Product to be displayed in POS.
    protected String textColor;  // Text Color of the Product Name to be displayed in POS.
    protected String displayInPos;
    protected boolean isCardProduct;

    private String productImageFileName;

    public Product(){

    }

    public Product(int productId, String productName, String productPrice) {
        // this() runs the empty constructor; field initializers such as guid still run.
        this();
        this.productId = productId;
        this.productPrice = productPrice;
        this.productName = productName;
    }

    public Product(int productId, String productName) {
        this();
        this.productId = productId;
        this.productName = productName;
    }

    public Product(int productId, String productName, String productType, int lineId){
        this(productId, productName);
        this.productType = productType;
        this.lineId = lineId;
    }

    public Product(String productId, String productName, String productPrice) throws Exception {
        this();
        try {
            // Integer.decode also accepts hex and octal prefixes, for example "0x1F" gives 31 and
            // "010" gives 8. Text that cannot be parsed throws NumberFormatException, which
            // propagates to the caller.
            this.productId = Integer.decode(productId);
        } catch (Exception ex) {
            throw ex;
        }
        // "anyType{}" is what the SOAP response holds for an empty value
        if (productName.compareTo("anyType{}") == 0)
            this.productName = "";
        else
            this.productName = productName;
        // productName and productPrice must be non-null here, because compareTo is called on each
        // of them.
        if (productPrice.compareTo("anyType{}") == 0)
            setProductPrice("");
        else
            setProductPrice(productPrice);
    }

    public Product(String productId, String productName, String productDesc, String productType, String displayGroup) throws Exception {
        this();
        try {
            this.productId = Integer.decode(productId);
        } catch (Exception ex) {
            throw ex;
        }
        // The same "anyType{}" to "" mapping applies to each of the four text arguments, all of
        // which must be non-null. Price, category and the display settings are not set here and
        // stay null or 0.
        if (productName.compareTo("anyType{}") == 0)
            this.productName = "";
        else
            this.productName = productName;
        if (productDesc.compareTo("anyType{}") == 0)
            this.productDescription = "";
        else {
            this.productDescription = productDesc;
        }
        if (productType.compareTo("anyType{}") == 0)
            this.productType = "";
        else {
            this.productType = productType;
        }
        if (displayGroup.compareTo("anyType{}") == 0)
            this.displayGroup = "";
        else
            this.displayGroup = displayGroup;
    }

    /**
     * productType comes first in this parameter list, which separates this signature from the
     * other four-argument constructor.
     */
    public Product(String productType, int productId, String productName, ProductCategory category){
        this();
        this.productType = productType;
        this.productId = productId;
        this.productName = productName;
        this.productCategory = category;
    }

    public Product(int productId, String productName, String productDescription, String productType,
                   String displayGroup, ProductCategory category, String displayInPos,
                   boolean isCardProduct, String productImageFileName) {
        // Fixes the price at "0". Any caller that needs a real price must set it afterwards, as
        // the full fourteen-argument constructor does.
        this(productId, productName, "0");
        this.productDescription = productDescription;
        this.productType = productType;
        this.displayGroup = displayGroup;
        this.productCategory = category;
        this.displayInPos = displayInPos;
        this.isCardProduct = isCardProduct;
        this.productImageFileName = productImageFileName;
    }

    public Product(int productId, String productName, String productDescription, String productType, String productPrice,
                   String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String productImageFileName) {
        this(productId, productName, productPrice);
        setProductPrice(productPrice);
        this.productDescription = productDescription;
        this.productType = productType;
        this.displayGroup = displayGroup;
        this.productCategory = category;
        this.displayInPos = displayInPos;
        this.isCardProduct = isCardProduct;
        this.productImageFileName = productImageFileName;
    }

    public Product(int productId, String productName, String productDescription, String productType, String productPrice, double productTax,
                   String buttonColor, String textColor, int displayGroupId, String displayGroup, ProductCategory category,
                   String displayInPos, boolean isCardProduct, String productImageFileName) {
        // Must run before the next line, because the chained constructor writes "0" into
        // productPrice; the given price then overwrites it.
        this(productId, productName, productDescription, productType, displayGroup, category, displayInPos, isCardProduct, productImageFileName);
        this.productPrice = productPrice;
        this.taxPercentage = productTax;
        this.buttonColor = buttonColor;
        this.textColor = textColor;
        this.displayGroupId = displayGroupId;
    }

    public Product(int productId, String productName, String productDescription, String productType, int displayGroupId,
                   String displayGroup, ProductCategory category) {
        this(productId, productName);
        this.productDescription = productDescription;
        this.productType = productType;
        this.displayGroupId = displayGroupId;
        this.displayGroup = displayGroup;
        this.productCategory = category;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }


    public String getProductType() {
        return productType;
    }

    public String getDisplayGroup() {
        return displayGroup;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public int getDisplayGroupId() {
        return displayGroupId;
    }

    public void setDisplayGroupId(int displayGroupId) {
        this.displayGroupId = displayGroupId;
    }

    public int getCategoryId(){
        // Returns -1 when no category is set.
        return productCategory != null ? productCategory.getCategoryId() : -1;
    }

    public String getDisplayInPos() {
        return displayInPos;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public boolean isCardProduct() {
        return isCardProduct;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public String getGuid() {
        return guid;
    }

    public String getProductImageFileName() {
        // Never returns null: a null or empty name comes back as "".
        return (productImageFileName != null && productImageFileName.compareTo("") != 0 ? productImageFileName : "");
    }

    public String getCategoryName() {
        // Returns "" when no category is set.
        return  this.productCategory != null ? productCategory.getCategoryName() : "";
    }

    public void setProductCategory(int categoryId, String categoryName) {
        // Replaces any existing category with a new ProductCategory built from the id and name.
        this.productCategory = new ProductCategory(categoryId, categoryName);
    }
}
