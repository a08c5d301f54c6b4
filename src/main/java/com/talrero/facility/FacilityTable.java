/*
 * Holds one table of a facility as read from the server: its id and name, its row and column
 * indexes, its status, customer, transaction, remarks, order id and user id. The constructor
 * stores values as passed, except for the customer name, and each field has a plain getter and
 * setter.
 */
package com.talrero.facility;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FacilityTable implements Serializable 
{
	private int tableId;
	private String tableName;
	private String tableStatus;
	private String customerName;
	private String trxId;
	private String orderRemarks;
	private String orderId;
	private int rowIndex;
	private int columnIndex;
	private int userId;


	public FacilityTable(int tableId, String tableName, int rowIndex, int columnIndex,
						 String tableStatus, String customerName, String trxId, String orderRemarks, String orderId, int userId)
	{
		super();
		this.tableId = tableId;
		this.tableName = tableName;		
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.tableStatus = tableStatus;
		// customerName must not be null because compareTo is called on it. A value equal to the
		// literal anyType{} is stored as an empty string, so that placeholder never reaches the
		// getter. trxId, orderRemarks and orderId get no such treatment and keep whatever text is
		// passed.
		if(customerName.compareTo("anyType{}")==0)
			this.customerName="";
		else this.customerName = customerName;
		this.trxId = trxId;
		this.orderRemarks=orderRemarks;
		this.orderId = orderId;
		this.userId = userId;
	}

	public String getOrderRemarks() {
		return orderRemarks;
	}

	public void setOrderRemarks(String orderRemarks) {
		this.orderRemarks = orderRemarks;
	}

	public int getTableId() {
		return tableId;
	}
	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	public int getColumnIndex() {
		return columnIndex;
	}
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	public String getTableStatus() {
		return tableStatus;
	}
	public void setTableStatus(String tableStatus) {
		this.tableStatus = tableStatus;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getTrxId() {
		return trxId;
	}
	public void setTrxId(String trxId) {
		this.trxId = trxId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

	
}
