/*
 * Loads one transaction's lines and grand total from GetTransactionDetails into a flat list, then
 * rebuilds the line tree on demand by filtering on parent line id. The three list getters all run
 * the same scan and differ only in the parent id passed.
 */
package com.talrero.parafaithhlibrary.transaction;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.product.LinkedPurchasedProducts;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * The lines of a table's transaction as the server holds them. Line ids start at 1 and follow
 * the line order, so line n is getTransactionLine(n - 1). Main lines have parent line id -1;
 * sub lines and modifiers point at their parent's line id.
 */
public class TransactionDetails {
	/**
	 * Kept in reply order, and every child query returns lines in this same order.
	 */
	private ArrayList<LinkedPurchasedProducts> transactionLines = new ArrayList<LinkedPurchasedProducts>();
	private double grandTotal;

	/**
	 * Fetches the transaction through GetTransactionDetails. Call failures and unparsable values
	 * are thrown to the caller.
	 */
	public TransactionDetails(Server server, String loginId, int trxId, int userId) throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginId", loginId));
		params.add(new BasicNameValuePair("trxId", String.valueOf(trxId)));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		SoapObject response = ServerCallHandler.performServerWSCall(server, "GetTransactionDetails",
				"http://vendor.example/GetTransactionDetails", params);

		// Read from the reply, not summed from the line amounts.
		grandTotal = Double.parseDouble(response.getPropertyAsString("GrandTotal"));
		// The element must be a SoapObject or the cast throws ClassCastException.
		SoapObject lines = (SoapObject) response.getProperty("TransactionLines");
		for (int lIterator = 0; lIterator < lines.getPropertyCount(); lIterator++) {
			SoapObject line = (SoapObject) lines.getProperty(lIterator);
			// A single unparsable number in any line aborts the whole constructor, so no partial
			// list is ever handed out.
			transactionLines.add(new LinkedPurchasedProducts(Integer.parseInt(line.getPropertyAsString("ProductId")),
					line.getPropertyAsString("ProductName"),
					line.getPropertyAsString("ProductType"),
					Integer.parseInt(line.getPropertyAsString("Quantity")),
					Double.parseDouble(line.getPropertyAsString("Price")),
					Double.parseDouble(line.getPropertyAsString("Tax")),
					Double.parseDouble(line.getPropertyAsString("Amount")),
					Integer.parseInt(line.getPropertyAsString("LineId")),
					Integer.parseInt(line.getPropertyAsString("ParentLineId"))));
		}
	}

	public ArrayList<LinkedPurchasedProducts> getAllMainProducts() {
		return getChildLines(-1);
	}

	/** Lines hanging from a main line: combo items or the product's modifiers. */
	public ArrayList<LinkedPurchasedProducts> getSubProductList(int lineId) {
		return getChildLines(lineId);
	}

	/** Modifier lines hanging from a sub line. */
	public ArrayList<LinkedPurchasedProducts> getModifierProductList(int lineId) {
		// Same scan as getSubProductList; pass a sub line's id to get its modifiers.
		return getChildLines(lineId);
	}

	/**
	 * The index is a zero-based list position, not a line id; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public LinkedPurchasedProducts getTransactionLine(int index) {
		return transactionLines.get(index);
	}

	public double getGrandTotal() {
		return grandTotal;
	}

	/** Lines whose parent is the given line id; -1 gives the main lines. */
	private ArrayList<LinkedPurchasedProducts> getChildLines(int parentLineId) {
		// A new list on each call, so callers may change it without touching transactionLines; the
		// line objects themselves are shared.
		ArrayList<LinkedPurchasedProducts> childLines = new ArrayList<LinkedPurchasedProducts>();
		// Scans every line on each call, so walking the tree costs one full scan per node. For
		// example, 10 main lines take 1 scan to find them plus 10 to fetch their children.
		for (int lIterator = 0; lIterator < transactionLines.size(); lIterator++) {
			LinkedPurchasedProducts line = transactionLines.get(lIterator);
			if (line.getParentLineId() == parentLineId) {
				childLines.add(line);
			}
		}
		return childLines;
	}
}
