/*
 * Fetches the configured facilities from the server with one GetFacilities SOAP call and keeps
 * them as Facility objects. The server constructor reads FacilityId, FacilityName, MaxRowIndex and
 * MaxColIndex from each child element of the reply. Any failure, including an empty reply, reaches
 * the caller as a FacilityException.
 */
package com.talrero.facility;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class FacilityList
{	
	ArrayList<Facility> facilityList = new ArrayList<Facility>();
	
	public FacilityList()
	{
	}
	
	public FacilityList(Server currentServer) throws FacilityException
	{
        this();
		try
		{
			SoapObject facilityResponse =
					ServerCallHandler.performServerWSCall(currentServer, "GetFacilities", "http://semnox.com/GetFacilities", null);
			int noOfProperties;
			noOfProperties=facilityResponse.getPropertyCount();
	        // An empty reply counts as an error: the plain Exception thrown here is caught below
	        // and rewrapped, so the caller sees "Facility fetch failed. No facilities configured.
	        // Please check".
	        if (noOfProperties == 0)
	        	throw new Exception("No facilities configured. Please check");
	        for (int i = 0; i < noOfProperties; i++)
			{
	            SoapObject facilityProperty=(SoapObject)facilityResponse.getProperty(i);
	            		
	            // Each child must be a SoapObject whose id and index fields parse as integers, or
	            // the cast or NumberFormatException becomes a FacilityException below.
	            this.facilityList.add(new Facility(Integer.parseInt(facilityProperty.getPropertyAsString("FacilityId")),
	            		facilityProperty.getPropertyAsString("FacilityName"),
	            		Integer.parseInt(facilityProperty.getPropertyAsString("MaxRowIndex")),
	            		Integer.parseInt(facilityProperty.getPropertyAsString("MaxColIndex"))));
			}
		}
		catch(Exception ex)
		{
			throw new FacilityException("Facility fetch failed. " + ex.getMessage());
		}
	}

	public ArrayList<Facility> getFacilityList() {
		return facilityList;
	}

	public void setFacilityList(ArrayList<Facility> facilityList) {
		this.facilityList = facilityList;
	}
	
	public int size()
	{
		return this.facilityList.size();
	}
	
	/**
	 * This is a non-static inner class, so it is created from within a FacilityList instance, as
	 * the server constructor does.
	 */
	public class FacilityException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public FacilityException()
		{
		}
		public FacilityException(String message)
		{
	        super(message);
		}
	}

}
