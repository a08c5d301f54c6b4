/*
 * Extends Product with the figures of one purchased line: quantity, unit purchase price, tax,
 * total, parent line id and the paying card number. Constructors suit different data sources.
 * Several delegate the Product fields to the nine-argument constructor through this(...), fill
 * only the purchase fields they take and leave the rest at Java defaults. Only the last
 * constructor sets a line id and parentLineId, so objects built any other way carry parentLineId
 * 0, which is also the first id getLinkedPurchaseProductList assigns.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;

/**
 * This class is used to hold an instance of a product purchased in a transaction 
 * <p>Parameters:
 * <li>productName: The name of the product
 * <li>productId: The id of the product
 * <li>productQuantity: The quantity of this product purchased in the transaction
 * <li>productPurchasePrice: The purchase price of this product(in the current transaction)
 * */
public class PurchasedProduct extends Product {
	/**
	 * Quantity of the product purchased
	 */
	protected int productQuantity;
	/**
	 * Purchase price of the product
	 */
	protected double productPurchasePrice;
	/**
	 * Tax amount on the product
	 */
	protected double productPurchaseTax;
	/**
	 * Total amount of the product
	 */
	protected double productTotalAmount;
	/**
	 * The line_id of the parent of the product OR modifier
	 * */
	protected int parentLineId;

	/**
	 * card number from which the purchases are made
	 */
	protected String productPurchasedCardNumber;

	/**
	 * Leaves the purchase price at -1, whereas constructors that take no price leave it at 0; tax
	 * and total stay 0 and the card number stays null.
	 */
	public PurchasedProduct(){
		productQuantity = 0;
		productPurchasePrice = -1;
	}

	/**
	 * Sets only quantity and price; tax, total and parentLineId stay 0.
	 */
	public PurchasedProduct(int productId, String productName, int productQuantity, double productPurchasePrice) {
		super(productId, productName, "0");
		this.productQuantity = productQuantity;
		this.productPurchasePrice = productPurchasePrice;
	}

	/**
	 * Price, tax and total stay 0 here; the delegating constructors below build on this one.
	 */
	public PurchasedProduct(int productId, String productName, String productDescription, String productType,
							int productQuantity, String displayGroup, ProductCategory category, String displayInPos,
							boolean isCardProduct) {
		super(productId, productName, productDescription, productType, displayGroup, category, displayInPos, isCardProduct, "");
		this.productQuantity = productQuantity;
	}

	/**
	 * The price string goes to Product only; productPurchasePrice is not parsed from it and stays
	 * 0.
	 */
	public PurchasedProduct(int productId, String productName, String productDescription, String productType,
							String productPrice, int productQuantity, String displayGroup, ProductCategory category,
							String displayInPos, boolean isCardProduct) {
		super(productId, productName, productDescription, productType, productPrice, displayGroup, category, displayInPos, isCardProduct, "");
		this.productQuantity = productQuantity;
	}

	public PurchasedProduct(int productId, String productName, String productDescription, String productType,
                            int displayGroupId, String displayGroup,
                            int productQuantity, double productPurchasePrice,
                            double productPurchaseTax, double productTotalAmount, ProductCategory category) {
		// The only constructor that passes a display group id; parentLineId and the card number
		// stay at their defaults.
		super(productId, productName, productDescription, productType, displayGroupId, displayGroup, category);
		this.productQuantity = productQuantity;
		this.productPurchasePrice = productPurchasePrice;
		this.productPurchaseTax = productPurchaseTax;
		this.productTotalAmount = productTotalAmount;
	}


	public PurchasedProduct(int productId, String productName, String productDescription, String productType,
                            int productQuantity, String displayGroup, ProductCategory category, String displayInPos,
                            boolean isCardProduct, String cardNumber, double productPurchasePrice){
		// The delegated constructor has already set quantity; this one adds price and card number,
		// while tax and total stay 0.
		this(productId, productName, productDescription, productType, productQuantity, displayGroup, category,
				displayInPos, isCardProduct);
		this.productQuantity = productQuantity;
		this.productPurchasePrice = productPurchasePrice;
		this.productPurchasedCardNumber = cardNumber;
	}

	public PurchasedProduct(int productId, String productName, String productDescription, String productType,
                            int productQuantity, String displayGroup, ProductCategory category, String displayInPos,
                            boolean isCardProduct, String cardNumber,
                            double productPurchasePrice, double productPurchaseTax, double productTotalAmount) {
		this(productId, productName, productDescription, productType, productQuantity, displayGroup, category,
				displayInPos, isCardProduct);
		this.productQuantity = productQuantity;
		this.productPurchasePrice = productPurchasePrice;
		this.productPurchaseTax = productPurchaseTax;
		this.productTotalAmount = productTotalAmount;
		this.productPurchasedCardNumber = cardNumber;
	}

	public PurchasedProduct(int productId, String productName, String productDescription, String productType,
                            int productQuantity, String displayGroup, ProductCategory category, String displayInPos,
                            boolean isCardProduct, String cardNumber) {
		this(productId, productName, productDescription, productType, productQuantity, displayGroup, category,
				displayInPos, isCardProduct);
		// Quantity comes from the delegated call; price, tax and total stay 0.
		this.productPurchasedCardNumber = cardNumber;
	}

	public PurchasedProduct(int productId, String productName,
							String productType, int productQuantity,
							double productPurchasePrice, double productPurchaseTax,
							double productTotalAmount, int lineId, int parentLineId) {
		// Passes lineId to Product and is the only constructor that sets parentLineId, so it alone
		// can record a top-level parent of -1 as getLinkedPurchaseProductList numbers lines.
		super(productId, productName, productType, lineId);
		this.productQuantity = productQuantity;
		this.productPurchasePrice = productPurchasePrice;
		this.productPurchaseTax = productPurchaseTax;
		this.productTotalAmount = productTotalAmount;
		this.parentLineId = parentLineId;
	}

	public int getProductQuantity() {
		return productQuantity;
	}
	
	public void setProductQuantity(int productQuantity) {
		this.productQuantity = productQuantity;
	}
	
	public double getProductPurchasePrice() {
		return productPurchasePrice;
	}
	
	public void setProductPurchasePrice(double productPurchasePrice) {
		this.productPurchasePrice = productPurchasePrice;
	}

	public void setProductPurchaseTax(double productPurchaseTax) {
		this.productPurchaseTax = productPurchaseTax;
	}

	public void setProductTotalAmount(double productTotalAmount) {
		this.productTotalAmount = productTotalAmount;
	}

	public int getParentLineId() {
		return parentLineId;
	}

	/**
	 * getLinkedPurchaseProductList sets only line ids on products and records parents in its
	 * returned structs, so this field changes only through this setter or the last constructor.
	 */
	public void setParentLineId(int parentLineId) {
		this.parentLineId = parentLineId;
	}

	public double getProductPurchaseTax() {
		return productPurchaseTax;
	}

	public double getProductTotalAmount() {
		return productTotalAmount;
	}

	/**
	 * Null unless set by a constructor that takes a card number; no setter exists.
	 */
	public String getProductPurchasedCardNumber(){
		return productPurchasedCardNumber;
	}
}
