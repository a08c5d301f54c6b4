/*
 * Loads the tables of one facility from the server with a GetTableStatus SOAP call, sending the
 * given id as the facilityId parameter, and builds a FacilityTable from each child element of the
 * reply. Alongside the table list it keeps two parallel lists holding each table's row and column
 * index, filled in the same order. getMaxRowIndexes and getMaxColumnIndexes derive the grid size
 * from those lists.
 */
package com.talrero.facility;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class FacilityTablesList
{	
	ArrayList<FacilityTable> facilityTablesList = new ArrayList<FacilityTable>();
	ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
	ArrayList<Integer> columnIndexes = new ArrayList<Integer>();
	
	public FacilityTablesList()
	{
	}
	
	public FacilityTablesList(Server currentServer, String facilityId) throws FacilityTableException
	{
        this();
		try
		{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("facilityId", facilityId));
			
			SoapObject facilityResponse = ServerCallHandler.performServerWSCall(currentServer, "GetTableStatus",
					"http://semnox.com/GetTableStatus",
					params);
			int noOfProperties;
			noOfProperties=facilityResponse.getPropertyCount();
	        // A reply with no children is an error. It is rethrown below as a
	        // FacilityTableException prefixed with "Facility Table's fetch failed."
	        if (noOfProperties == 0)
	        	throw new Exception("No Tables configured for facility. Please check");
	        for (int i = 0; i < noOfProperties; i++)
			{		
	            SoapObject tableProperty=(SoapObject)facilityResponse.getProperty(i);
	            
	            // TableId, RowIndex, ColumnIndex and UserId must parse as integers, or the whole
	            // load fails through the catch below.
	            FacilityTable ft= new FacilityTable(Integer.parseInt(tableProperty.getPropertyAsString("TableId")),
	            		tableProperty.getPropertyAsString("TableName"),
	            		Integer.parseInt(tableProperty.getPropertyAsString("RowIndex")),
	            		Integer.parseInt(tableProperty.getPropertyAsString("ColumnIndex")),
	            		tableProperty.getPropertyAsString("TableStatus"),
	            		tableProperty.getPropertyAsString("CustomerName"),
	            		tableProperty.getPropertyAsString("TrxId"),
						tableProperty.getPropertyAsString("Remarks"),
						tableProperty.getPropertyAsString("OrderId"),
						Integer.parseInt(tableProperty.getPropertyAsString("UserId")));

	            // The indexes are recorded in the same pass that adds the table, so all three
	            // lists keep the same length and order when the load succeeds.
	            rowIndexes.add(ft.getRowIndex());
	            columnIndexes.add(ft.getColumnIndex());
	            
	            this.facilityTablesList.add(ft);
			}
		}
		catch(Exception ex)
		{
			throw new FacilityTableException("Facility Table's fetch failed. " + ex.getMessage());
		}
	}
	
	public ArrayList<FacilityTable> getFacilityTablesList() {
		return facilityTablesList;
	}
	public ArrayList<Integer> getRowIndexes() {
		return rowIndexes;
	}

	public void setRowIndexes(ArrayList<Integer> rowIndexes) {
		this.rowIndexes = rowIndexes;
	}

	public ArrayList<Integer> getColumnIndexes() {
		return columnIndexes;
	}

	public void setColumnIndexes(ArrayList<Integer> columnIndexes) {
		this.columnIndexes = columnIndexes;
	}
	public int getMaxRowIndexes()
	{
		// Returns one more than the largest row index, which gives a count for zero-based indexes:
		// row indexes 0, 2 and 1 give 3. Collections.max throws NoSuchElementException on an empty
		// list, as is the case after the no-argument constructor.
		return Collections.max(getRowIndexes())+1;
	}
	public int getMaxColumnIndexes()
	{
		return Collections.max(getColumnIndexes())+1;
	}
	
	public class FacilityTableException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public FacilityTableException()
		{
		}
		public FacilityTableException(String message)
		{
	        super(message);
		}
	}

}
