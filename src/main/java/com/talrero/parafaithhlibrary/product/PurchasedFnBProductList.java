/*
 * Holds the top-level lines of one FnB/retail purchase. Each line is either a plain product with
 * modifier sets or a combo whose fixed items and category selections carry their own modifier
 * sets. The list is filled from two Gson JSON arrays or through add, and getGsonString splits it
 * back into the same two arrays. getLinkedPurchaseProductList walks the nested tree depth-first,
 * numbers every line and writes that number back into each object with setLineId, so the line ids
 * on the objects reflect the latest call. Lookup and removal both work by guid, and removal also
 * reaches nested items and modifiers.
 */
package com.talrero.parafaithhlibrary.product;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrero.parafaithhlibrary.product.category.PurchasedComboCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasedModifierSet;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**The class is used to hold the list of products purchased in a transaction*/
public class PurchasedFnBProductList {
	/**
	 * Products whose name equals this text exactly (case-sensitive) get no line in
	 * getLinkedPurchaseProductList. The field is not final, so reassigning it changes that filter
	 * for every list.
	 */
	public static String CARD_DEPOSIT_PRODUCT = "Card Deposit";
	/**
	 * Lists of product purchased in an FnB/Retail transaction.
	 * */
	private ArrayList<PurchasedProduct> selectedProducts;
	
	/**Initializes an empty product list*/
	public PurchasedFnBProductList(){
		selectedProducts = new ArrayList<PurchasedProduct>();
	}
	
	/**Constructor to deserialize Json array to list of products*/
	public PurchasedFnBProductList(String products, String combos){
		// The TypeToken keeps the generic element type, so Gson builds
		// PurchasedProductWithModifier and PurchasedFnBComboProduct objects rather than untyped
		// maps.
		Type PurchasedProductWithModifierType = new TypeToken<ArrayList<PurchasedProductWithModifier>>() {}.getType(); 
		Type PurchasedComboProductType = new TypeToken<ArrayList<PurchasedFnBComboProduct>>() {}.getType(); 
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		ArrayList<PurchasedProductWithModifier> selectedProductsList = gson.fromJson(products, PurchasedProductWithModifierType);
		ArrayList<PurchasedFnBComboProduct> selectedCombosList = gson.fromJson(combos, PurchasedComboProductType);
		// All plain products come first, then all combos, whatever order they were bought in. If
		// either string deserializes to null, such as JSON null, addAll throws
		// NullPointerException.
		this.selectedProducts = new ArrayList<PurchasedProduct>();
		this.selectedProducts.addAll(selectedProductsList);
		this.selectedProducts.addAll(selectedCombosList);
	}
	
	/**
	 * Converts the purchased products (except card deposit) into linked line structures,
	 * assigning line ids and parent line ids to products, combo items and modifiers.
	 *  */
	public ArrayList<LinkedPurchaseProductStruct> getLinkedPurchaseProductList(int cardId, String cardNumber){
		// One counter serves the whole walk, and every emitted line at any depth takes the next
		// number, so ids are unique and gapless across the returned list.
		int lineId=0;
		
		ArrayList<LinkedPurchaseProductStruct> LinkedPurchaseProductsList = new ArrayList<LinkedPurchaseProductStruct>();
		for(int spIterator=0; spIterator < selectedProducts.size(); spIterator++){
			// Reset for each top-level entry, so the entry's own line is written with -1 as its
			// parent.
			int parentLineId = -1;
			PurchasedProduct product = selectedProducts.get(spIterator);
			// A skipped card deposit uses up no line id and keeps whatever line id it already had.
			// A null product name throws NullPointerException here.
			if(product.getProductName().compareTo(CARD_DEPOSIT_PRODUCT) != 0){
				product.setLineId(lineId);
				LinkedPurchaseProductsList.add(new LinkedPurchaseProductStruct(lineId, 
						product.getProductId(), 
						product.getProductQuantity(),
						parentLineId,
						cardId,
						cardNumber,
						"0",
						product.getGuid()));
				lineId++;
				// lineId was just incremented, so lineId-1 is this product's own line; its
				// modifiers and combo children point to it.
				parentLineId=lineId-1;
				if(product instanceof PurchasedProductWithModifier ){
					ArrayList<PurchasedModifierSet> modifierSetList = 
							((PurchasedProductWithModifier)product).getModifierSetList();
					for(int mSetIterator=0; modifierSetList != null && mSetIterator < modifierSetList.size(); mSetIterator++){
						// Each modifier set must have a selected modifier, or setLineId throws
						// NullPointerException; one line is emitted per set.
						PurchasedProduct modifier = modifierSetList.get(mSetIterator).getSelectedModifier();
						modifier.setLineId(lineId);
						LinkedPurchaseProductsList.add(new LinkedPurchaseProductStruct(lineId, 
								modifier.getProductId(), 
								modifier.getProductQuantity(),
								parentLineId,
								cardId,
								cardNumber,
								"0",
								modifier.getGuid()));
						lineId++;
					}
				}
				if(product instanceof PurchasedFnBComboProduct){
					//regular products part of combo
					ArrayList<PurchasedProductWithModifier> comboPurchasedProducts = 
							((PurchasedFnBComboProduct)product).getComboProducts();
					for(int ppIterator =0; comboPurchasedProducts != null && ppIterator < comboPurchasedProducts.size(); ppIterator++){
						PurchasedProductWithModifier comboPurchasedProduct = comboPurchasedProducts.get(ppIterator);
						// Saved before the increment so this item's modifiers point at the item
						// line rather than at the combo.
						int productLineId = lineId;
						comboPurchasedProduct.setLineId(lineId);
						LinkedPurchaseProductsList.add(new LinkedPurchaseProductStruct(lineId,
								comboPurchasedProduct.getProductId(),
								comboPurchasedProduct.getProductQuantity(),
								parentLineId,
								cardId,
								cardNumber,
								"0",
								comboPurchasedProduct.getGuid()));
						lineId++;
						//modifiers part of combo, linked to the combo item line
						ArrayList<PurchasedModifierSet> modifierSetList = comboPurchasedProduct.getModifierSetList();
						for(int mSetIterator=0; modifierSetList != null && mSetIterator < modifierSetList.size(); mSetIterator++){
							PurchasedProduct modifier = modifierSetList.get(mSetIterator).getSelectedModifier();
							modifier.setLineId(lineId);
							LinkedPurchaseProductsList.add(new LinkedPurchaseProductStruct(lineId, 
									modifier.getProductId(), 
									modifier.getProductQuantity(),
									productLineId,
									cardId,
									cardNumber,
									"0",
									modifier.getGuid()));
							lineId++;
						}
					}
					//categories part of combo
					ArrayList<PurchasedComboCategory> comboPurchasedCategoryProducts = ((PurchasedFnBComboProduct)selectedProducts.get(spIterator)).getComboCategoryProducts();
					for(int ppIterator =0; comboPurchasedCategoryProducts != null && ppIterator < comboPurchasedCategoryProducts.size(); ppIterator++){
						PurchasedComboCategory comboPurchasedCategoryProduct = comboPurchasedCategoryProducts.get(ppIterator);
						ArrayList<PurchasedProductWithModifier> comboCategoryProducts = comboPurchasedCategoryProduct.getComboCategorySelections();
						for(int pcIterator =0; comboCategoryProducts != null && pcIterator < comboCategoryProducts.size(); pcIterator++){
							PurchasedProductWithModifier comboPurchasedProduct = comboCategoryProducts.get(pcIterator);
							int productLineId = lineId;
							comboPurchasedProduct.setLineId(lineId);
							LinkedPurchaseProductsList.add(new LinkedPurchaseProductStruct(lineId,
									comboPurchasedProduct.getProductId(),
									comboPurchasedProduct.getProductQuantity(),
									parentLineId,
									cardId,
									cardNumber,
									"0",
									comboPurchasedProduct.getGuid()));
							lineId++;
							//modifiers part of combo, linked to the combo item line
							ArrayList<PurchasedModifierSet> modifierSetList = comboPurchasedProduct.getModifierSetList();
							for(int mSetIterator=0; modifierSetList != null && mSetIterator < modifierSetList.size(); mSetIterator++){
								PurchasedProduct modifier = modifierSetList.get(mSetIterator).getSelectedModifier();
								modifier.setLineId(lineId);
								LinkedPurchaseProductsList.add(new LinkedPurchaseProductStruct(lineId, 
										modifier.getProductId(), 
										modifier.getProductQuantity(),
										productLineId,
										cardId,
										cardNumber,
										"0",
										modifier.getGuid()));
								lineId++;
							}
						}						
					}
				}
			}
		}
		return LinkedPurchaseProductsList;
	}
	
	/**Converts the element of the array list to gson string. 
	 * [0] => selectedProducts and [1] => selectedCombos
	 * */
	public String[] getGsonString(){
		// Entries are split by runtime type and keep their relative order within each array; an
		// entry of neither subclass appears in neither string.
		ArrayList<PurchasedProductWithModifier> selectedProductsList = new ArrayList<PurchasedProductWithModifier>();
		ArrayList<PurchasedFnBComboProduct> selectedCombosList = new ArrayList<PurchasedFnBComboProduct>();
		
		for(int i=0; i<selectedProducts.size(); i++){
			if(selectedProducts.get(i) instanceof PurchasedProductWithModifier)
				selectedProductsList.add((PurchasedProductWithModifier)selectedProducts.get(i));
			else if(selectedProducts.get(i) instanceof PurchasedFnBComboProduct)
				selectedCombosList.add((PurchasedFnBComboProduct)selectedProducts.get(i));
		}
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String products = gson.toJson(selectedProductsList);
		String comboProducts = gson.toJson(selectedCombosList);
		// The pair matches the two-argument constructor's parameter order, so passing [0] and [1]
		// back rebuilds the list with plain products ahead of combos.
		return new String[]{products, comboProducts};
	}
	
	public int size(){
		return selectedProducts.size();
	}
	
	public PurchasedProduct get(int index){
		return selectedProducts.get(index);
	}
	
	public PurchasedProduct get(String guid){
		PurchasedProduct matchingProduct = null;
		// Searches top-level entries only, so nested items and modifiers are not found here. The
		// loop stops at the first hit and returns it, or null when nothing matches. A null guid,
		// or an entry with a null guid, throws NullPointerException.
		for(int sPIterator=0; matchingProduct == null && sPIterator < selectedProducts.size(); sPIterator++){
			if(selectedProducts.get(sPIterator).getGuid().compareTo(guid)==0){
				matchingProduct = selectedProducts.get(sPIterator);
			}
		}
		return matchingProduct;
	}
	
	/**
	 * Removes a product or modifier, whose guid is equal to the value passed as parameter from selectedProducts list*/
	public void removeProduct(String removableLineGuid){
		// Set on the first match and checked in every loop condition, so at most one line is
		// removed per call. No loop continues over a list whose indices just shifted.
		boolean isLineFound = false;
		
		// Entries are visited in list order, and each entry is checked before anything nested
		// inside it. A guid found nowhere leaves everything unchanged without error. Entries of
		// neither subclass are skipped.
		for(int spIterator=0; spIterator < selectedProducts.size() && !isLineFound; spIterator++){
			if(selectedProducts.get(spIterator) instanceof PurchasedProductWithModifier){
				PurchasedProductWithModifier purchasedProduct = 
						(PurchasedProductWithModifier)selectedProducts.get(spIterator);
				if(purchasedProduct.getGuid().compareTo(removableLineGuid)==0){
					// Removing a top-level entry also drops everything nested in it;
					// remove(Object) removes the first element equal to it.
					selectedProducts.remove(purchasedProduct);
					isLineFound = true;
				}
				else{
					ArrayList<PurchasedModifierSet> modifierSetList = purchasedProduct.getModifierSetList();
					for(int mSetIterator=0; 
							modifierSetList != null 
							&& !isLineFound
							&& mSetIterator < modifierSetList.size(); 
							mSetIterator++){
						if(modifierSetList.get(mSetIterator).getSelectedModifier().getGuid().compareTo(removableLineGuid) == 0){
							// Removes the whole modifier set entry, not only its selected
							// modifier.
							modifierSetList.remove(modifierSetList.get(mSetIterator));
							isLineFound = true;
						}
					}
				}
			}
			else if(selectedProducts.get(spIterator) instanceof PurchasedFnBComboProduct){
				PurchasedFnBComboProduct purchasedComboProduct = 
						(PurchasedFnBComboProduct)selectedProducts.get(spIterator);
				if(purchasedComboProduct.getGuid().compareTo(removableLineGuid) == 0){
					selectedProducts.remove(purchasedComboProduct);
					isLineFound = true;
				}
				else{
					// Within a combo, the fixed items and their modifiers are searched before the
					// category selections.
					ArrayList<PurchasedProductWithModifier> comboProducts = purchasedComboProduct.getComboProducts();
					ArrayList<PurchasedComboCategory> comboCategorySelections = purchasedComboProduct.getComboCategoryProducts();
					
					for(
							int cpIterator=0; 
							comboProducts != null 
							&& !isLineFound 
							&& cpIterator < comboProducts.size(); 
							cpIterator++ ){
						
						PurchasedProductWithModifier purchasedProduct = comboProducts.get(cpIterator);
						if(purchasedProduct.getGuid().compareTo(removableLineGuid) == 0){
							comboProducts.remove(purchasedProduct);
							isLineFound = true;
						}
						else{
							ArrayList<PurchasedModifierSet> modifierSetList = purchasedProduct.getModifierSetList();
							for(int mSetIterator=0; 
									modifierSetList != null 
									&& !isLineFound 
									&& mSetIterator < modifierSetList.size(); 
									mSetIterator++){
								if(modifierSetList.get(mSetIterator).getSelectedModifier().getGuid().compareTo(removableLineGuid) == 0){
									modifierSetList.remove(modifierSetList.get(mSetIterator));
									isLineFound = true;
								}
							}
						}
					}
					for(
							int ccsIterator=0; 
							comboCategorySelections != null 
							&& !isLineFound 
							&& ccsIterator < comboCategorySelections.size(); 
							ccsIterator++){
						PurchasedComboCategory purchasedProductCategory = 
								comboCategorySelections.get(ccsIterator);
						ArrayList<PurchasedProductWithModifier> comboCategoryProducts = 
								purchasedProductCategory.getComboCategorySelections();
						for(
								int pcIterator=0;
								comboCategoryProducts != null 
								&& !isLineFound
								&& pcIterator < comboCategoryProducts.size(); 
								pcIterator++){
							PurchasedProductWithModifier purchasedProduct = comboCategoryProducts.get(pcIterator);
							if(purchasedProduct.getGuid().compareTo(removableLineGuid) == 0){
								// Removes only the selection from its category; the category entry
								// stays, even if it becomes empty.
								comboCategoryProducts.remove(purchasedProduct);
								isLineFound = true;
							}
							else{
								ArrayList<PurchasedModifierSet> modifierSetList = purchasedProduct.getModifierSetList();
								for(int mSetIterator=0; 
										modifierSetList != null 
										&& !isLineFound
										&& mSetIterator < modifierSetList.size(); 
										mSetIterator++){
									if(modifierSetList.get(mSetIterator).getSelectedModifier().getGuid().compareTo(removableLineGuid) == 0){
										modifierSetList.remove(modifierSetList.get(mSetIterator));
										isLineFound = true;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void add(PurchasedProduct purchasedProduct){
		// Appended after the existing entries with no duplicate or null check.
		selectedProducts.add(purchasedProduct);
	}
	
	public boolean contains(PurchasedProduct purchasedProduct){
		// contains and indexOf rely on the element's equals, through ArrayList.
		return selectedProducts.contains(purchasedProduct);
	}
	
	public int indexOf(PurchasedProduct purchasedProduct){
		return selectedProducts.indexOf(purchasedProduct);
	}
	
	public PurchasedProduct set(int index, PurchasedProduct purchasedProduct){
		// Returns the entry previously at index; an out-of-range index throws
		// IndexOutOfBoundsException.
		return selectedProducts.set(index, purchasedProduct);
	}
	
	/**local Exception*/
	public static class PurchasedProductListException extends Exception{
		private static final long serialVersionUID = 1L;
		
		public PurchasedProductListException(){
			super();
		}
		
		public PurchasedProductListException(String excepMessage){
			super(excepMessage);
		}
	}
}
