/*
 * FetchFnBProductList calls GetFnBProductList once and hands each child of the response to
 * readCombo or readProduct. readCombo reuses readProduct for the combo itself and for its fixed
 * items, and readModifierSets calls readProduct for every modifier. The parsed objects collect in
 * products and comboProducts, which getProductsGsonString serializes and the string constructor
 * restores. The three queries all scan products before comboProducts, which fixes both their
 * result order and which match wins.
 */
package com.talrero.parafaithhlibrary.product;

import com.google.gson.Gson;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.product.category.ComboProductCategory;
import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * The F&B products the POS sells. Products and combos are held in two lists of their own types,
 * so a Gson round trip rebuilds each as its own class.
 */
public class ProductList {
    /**
     * Both lists start empty and are replaced only by the string constructor.
     */
    private ArrayList<ProductWithModifier> products = new ArrayList<ProductWithModifier>();
    private ArrayList<ComboProduct> comboProducts = new ArrayList<ComboProduct>();

    public ProductList() {
    }

    public ProductList(String productsGsonString) {
        // Gson fills a temporary instance, and only its two list references are kept.
        ProductList productList = new Gson().fromJson(productsGsonString, ProductList.class);
        products = productList.products;
        comboProducts = productList.comboProducts;
    }

    /**
     * Fetches the products through GetFnBProductList. A product of type "COMBO" becomes a
     * ComboProduct, any other a ProductWithModifier. Any call or parse failure is thrown with the
     * cause's message appended.
     */
    public void FetchFnBProductList(Server server, String macAddress, String cardNumber, String loginId, String date) throws Exception {
        // This catch wraps every failure, including a NumberFormatException from a bad number
        // field, into a plain Exception that carries the cause's message but not the cause itself.
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macAddress", macAddress));
            params.add(new BasicNameValuePair("cardNumber", cardNumber));
            params.add(new BasicNameValuePair("loginId", loginId));
            params.add(new BasicNameValuePair("date", date));
            SoapObject response = ServerCallHandler.performServerWSCall(server, "GetFnBProductList",
                    "http://vendor.example/GetFnBProductList", params);

            // Each child of the response is one product element; parsed items are appended to
            // whatever the lists already hold, so a second fetch adds to the first.
            for (int pIterator = 0; pIterator < response.getPropertyCount(); pIterator++) {
                SoapObject product = (SoapObject) response.getProperty(pIterator);
                // The match is exact and case-sensitive, so Combo or combo is read as an ordinary
                // product.
                if (product.getPropertyAsString("ProductType").compareTo("COMBO") == 0)
                    comboProducts.add(readCombo(product));
                else
                    products.add(readProduct(product));
            }
        } catch (Exception ex) {
            throw new Exception("Product fetch failed. " + ex.getMessage());
        }
    }

    private static ProductWithModifier readProduct(SoapObject product) {
        // Id, group and category fields go through Integer.parseInt, so an empty or non-integer
        // value ends the whole fetch through the catch in FetchFnBProductList. Price stays text
        // and TaxPercentage becomes a double. IsCardProduct is true only for true in any case, so
        // 1 or yes read as false.
        return new ProductWithModifier(Integer.parseInt(product.getPropertyAsString("ProductId")),
                product.getPropertyAsString("ProductName"),
                text(product, "Description"),
                product.getPropertyAsString("ProductType"),
                product.getPropertyAsString("Price"),
                Double.parseDouble(product.getPropertyAsString("TaxPercentage")),
                text(product, "ButtonColor"),
                text(product, "TextColor"),
                Integer.parseInt(product.getPropertyAsString("DisplayGroupId")),
                text(product, "DisplayGroup"),
                new ProductCategory(Integer.parseInt(product.getPropertyAsString("CategoryId")), text(product, "CategoryName")),
                product.getPropertyAsString("DisplayInPOS"),
                Boolean.valueOf(product.getPropertyAsString("IsCardProduct")),
                text(product, "ImageFileName"),
                readModifierSets(product));
    }

    /**
     * Null when the product has no ModifierSets, so the order screen shows no modifier popup.
     * Modifiers are products of their own.
     */
    private static ArrayList<PurchasableModifierSet> readModifierSets(SoapObject product) {
        // A product without ModifierSets gets null; one with an empty ModifierSets element gets an
        // empty list.
        if (!product.hasProperty("ModifierSets"))
            return null;
        ArrayList<PurchasableModifierSet> modifierSetList = new ArrayList<PurchasableModifierSet>();
        SoapObject modifierSets = (SoapObject) product.getProperty("ModifierSets");
        for (int mSetIterator = 0; mSetIterator < modifierSets.getPropertyCount(); mSetIterator++) {
            SoapObject modifierSet = (SoapObject) modifierSets.getProperty(mSetIterator);
            // Each set must hold a Modifiers element. Every modifier is read by readProduct, so it
            // can carry modifier sets of its own, read the same way.
            SoapObject modifiers = (SoapObject) modifierSet.getProperty("Modifiers");
            ArrayList<Product> modifierProducts = new ArrayList<Product>();
            for (int mIterator = 0; mIterator < modifiers.getPropertyCount(); mIterator++) {
                modifierProducts.add(readProduct((SoapObject) modifiers.getProperty(mIterator)));
            }
            // ModifierSetId is passed on as text, while MinQuantity and MaxQuantity must be
            // integers.
            modifierSetList.add(new PurchasableModifierSet(modifierSet.getPropertyAsString("ModifierSetId"),
                    modifierSet.getPropertyAsString("ModifierSetName"),
                    modifierSet.getPropertyAsString("ShowInPOS"),
                    Integer.parseInt(modifierSet.getPropertyAsString("MinQuantity")),
                    Integer.parseInt(modifierSet.getPropertyAsString("MaxQuantity")),
                    modifierProducts));
        }
        return modifierSetList;
    }

    /**
     * The combo's fixed products (ComboProducts, each with its Quantity) are priced "0" within the
     * combo; its ComboCategories give each category's allowance. A missing list stays null.
     */
    private static ComboProduct readCombo(SoapObject combo) {
        // Both lists stay null when the combo has no such element, but an empty element gives an
        // empty list.
        ArrayList<ComboProductWithModifier> fixedProducts = null;
        if (combo.hasProperty("ComboProducts")) {
            fixedProducts = new ArrayList<ComboProductWithModifier>();
            SoapObject comboItems = (SoapObject) combo.getProperty("ComboProducts");
            for (int cpIterator = 0; cpIterator < comboItems.getPropertyCount(); cpIterator++) {
                SoapObject comboItem = (SoapObject) comboItems.getProperty(cpIterator);
                // Each item is read as a full product, so its element needs every number field
                // readProduct parses, even the ones dropped here. Id, name, texts, category, image
                // and modifier sets carry over; price, tax, colours and group id do not, and the
                // item's Quantity is added.
                ProductWithModifier item = readProduct(comboItem);
                fixedProducts.add(new ComboProductWithModifier(item.getProductId(), item.getProductName(), item.getProductDescription(),
                        item.getProductType(), item.getDisplayGroup(), item.getProductCategory(), item.getDisplayInPos(),
                        item.getProductImageFileName(), item.getModifierSetList(), Integer.parseInt(comboItem.getPropertyAsString("Quantity"))));
            }
        }
        ArrayList<ComboProductCategory> categories = null;
        if (combo.hasProperty("ComboCategories")) {
            categories = new ArrayList<ComboProductCategory>();
            SoapObject comboCategories = (SoapObject) combo.getProperty("ComboCategories");
            for (int ccIterator = 0; ccIterator < comboCategories.getPropertyCount(); ccIterator++) {
                SoapObject category = (SoapObject) comboCategories.getProperty(ccIterator);
                // Each category keeps its id, name and Quantity, so a Quantity of 3 gives a
                // ComboProductCategory holding 3.
                categories.add(new ComboProductCategory(Integer.parseInt(category.getPropertyAsString("CategoryId")),
                        category.getPropertyAsString("CategoryName"), Integer.parseInt(category.getPropertyAsString("Quantity"))));
            }
        }
        // The combo element is read like any product, and its fields are then copied together with
        // the two lists into the ComboProduct.
        ProductWithModifier product = readProduct(combo);
        return new ComboProduct(product.getProductId(), product.getProductName(), product.getProductDescription(),
                product.getProductType(), product.getProductPrice(), product.getTaxPercentage(), product.getButtonColor(),
                product.getTextColor(), product.getDisplayGroupId(), product.getDisplayGroup(), product.getProductCategory(),
                product.getDisplayInPos(), product.isCardProduct(), product.getProductImageFileName(), fixedProducts, categories);
    }

    /**
     * An empty element reads back as "anyType{}"; it stands for "".
     */
    private static String text(SoapObject item, String name) {
        String value = item.getPropertyAsString(name);
        // A Description sent empty comes back as anyType{} and is stored as "", while a real value
        // such as Large is kept as it is.
        return value.compareTo("anyType{}") == 0 ? "" : value;
    }

    public String getProductsGsonString() {
        // Serializes both lists; passing the result to the string constructor rebuilds them.
        return new Gson().toJson(this);
    }

    /**
     * The group's products, then its combos.
     */
    public ArrayList<Product> getDisplayGroupProducts(int displayGroupId) {
        // For a group holding products A and B and combo C, the result is A, B, C: products in
        // fetch order, then combos in fetch order.
        ArrayList<Product> displayGroupProducts = new ArrayList<Product>();
        for (ProductWithModifier product : products) {
            if (product.getDisplayGroupId() == displayGroupId)
                displayGroupProducts.add(product);
        }
        for (ComboProduct comboProduct : comboProducts) {
            if (comboProduct.getDisplayGroupId() == displayGroupId)
                displayGroupProducts.add(comboProduct);
        }
        return displayGroupProducts;
    }

    /**
     * Null when no product or combo has the id.
     */
    public Product getProductById(int productId) {
        // Products are searched before combos, so an id present in both lists returns the product.
        for (ProductWithModifier product : products) {
            if (product.getProductId() == productId)
                return product;
        }
        for (ComboProduct comboProduct : comboProducts) {
            if (comboProduct.getProductId() == productId)
                return comboProduct;
        }
        return null;
    }

    /**
     * The products (not combos) of the category; null when it has none.
     */
    public ArrayList<ProductWithModifier> getCategoryProducts(int categoryId) {
        ArrayList<ProductWithModifier> categoryProducts = new ArrayList<ProductWithModifier>();
        for (ProductWithModifier product : products) {
            if (product.getCategoryId() == categoryId)
                categoryProducts.add(product);
        }
        // Returns null rather than an empty list, so callers must test for null before iterating.
        return categoryProducts.size() > 0 ? categoryProducts : null;
    }
}
