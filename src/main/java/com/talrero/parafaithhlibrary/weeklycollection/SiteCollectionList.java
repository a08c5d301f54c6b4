/*
 * Builds a weekly collection report from a SOAP response, keeping per-site records in a list and
 * setting aside the one record whose site id is TOTAL_COLLECTION_SITE_ID as the grand total. The
 * SOAP constructor turns each site element, and its optional per-POS children, into DTOs and wraps
 * the site list with the server's current date. The Gson constructor and toGson turn the whole
 * object into JSON and back. The accessors all read through the shared WeeklyCollectionDTO, so
 * size, get, getSiteInfo and add act on the same list.
 */
package com.talrero.parafaithhlibrary.weeklycollection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class SiteCollectionList {

	/**
	 * Site id that marks the summary row; a row with this id goes to totalCollection instead of
	 * the site list.
	 */
	public static final int TOTAL_COLLECTION_SITE_ID = 9999;
	private WeeklyCollectionDTO weeklyCollectionDTO;
	private WeeklyCollectionReportDTO totalCollection;
	
	public SiteCollectionList()
	{
		// Starts with an empty date and an empty list so that add and size work before any data
		// arrives; the total stays null until it is set.
		this.weeklyCollectionDTO = new WeeklyCollectionDTO("", new ArrayList<WeeklyCollectionReportDTO>());		
		this.totalCollection = null;
	}

	public SiteCollectionList(String gsonString)
	{
		Type siteCollectionListType = new TypeToken<SiteCollectionList>() {}.getType();
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// Gson fills a temporary instance's fields directly, and its two fields are then copied
		// into this one.
		SiteCollectionList collectionList = gson.fromJson(gsonString, siteCollectionListType);
		this.totalCollection = collectionList.getTotalCollection();
		this.weeklyCollectionDTO = collectionList.getWeeklyCollectionDTO();
	}
	
	public SiteCollectionList(SoapObject response) throws SiteCollectionListException
	{
		// Any exception in this block is rethrown as SiteCollectionListException carrying only its
		// message, such as a missing property, a failed cast, or a non-numeric value passed to
		// Integer.parseInt.
		try {
			if (response == null) {
				throw new Exception("No data returned from server");
			}
			
			String tillDate = response.getPropertyAsString("CurrentDate");
			SoapObject siteCollectionObject = (SoapObject) response.getProperty("SiteCollectionList");
			ArrayList<WeeklyCollectionReportDTO> siteCList = null;
			WeeklyCollectionReportDTO sCollectionInfo;
			WeeklyCollectionPOSReportDTO pCollectionInfo;
			
			int siteCount = siteCollectionObject.getPropertyCount();
			// The list is created only when at least one site element exists, so zero elements
			// leaves it null and the check below throws. A response holding only the 9999 row
			// still yields an empty list and no error.
			if(siteCount > 0) {
				siteCList = new ArrayList<WeeklyCollectionReportDTO>(); 
				for(int sCIterator=0; sCIterator<siteCount; sCIterator++) {
					SoapObject element = (SoapObject) siteCollectionObject.getProperty(sCIterator);
					ArrayList<WeeklyCollectionPOSReportDTO> posCList = null;
					// The POS breakdown is optional; a site without it keeps posCList as null in
					// its report DTO.
					if(element.hasProperty("WeeklyCollectionPOS")) {						
						posCList = new ArrayList<WeeklyCollectionPOSReportDTO>();		
						SoapObject posElements = (SoapObject) element.getProperty("WeeklyCollectionPOS");
						int posCount = posElements.getPropertyCount();
						for(int pCIterator=0; pCIterator<posCount; pCIterator++) {
							SoapObject posElement = (SoapObject) posElements.getProperty(pCIterator);
							pCollectionInfo = new WeeklyCollectionPOSReportDTO(
												posElement.getPrimitivePropertyAsString("PosMachine"),
												Integer.parseInt(posElement.getPrimitivePropertyAsString("CollectionToday")),
												Integer.parseInt(posElement.getPrimitivePropertyAsString("CollectionPreviousDay")),
												Integer.parseInt(posElement.getPrimitivePropertyAsString("CollectionWeek")),
												Integer.parseInt(posElement.getPrimitivePropertyAsString("CollectionPreviousWeek")));
							posCList.add(pCollectionInfo);
						}
					}			
					sCollectionInfo = new WeeklyCollectionReportDTO(
										Integer.parseInt(element.getPrimitivePropertyAsString("SiteId")),
										element.getPrimitivePropertyAsString("SiteName"),
										Integer.parseInt(element.getPrimitivePropertyAsString("CollectionToday")),
										Integer.parseInt(element.getPrimitivePropertyAsString("CollectionPreviousDay")),
										Integer.parseInt(element.getPrimitivePropertyAsString("CollectionWeek")),
										Integer.parseInt(element.getPrimitivePropertyAsString("CollectionPreviousWeek")),
										Integer.parseInt(element.getPrimitivePropertyAsString("GamePlayToday")),
										Integer.parseInt(element.getPrimitivePropertyAsString("GamePlayPreviousDay")),
										Integer.parseInt(element.getPrimitivePropertyAsString("GamePlayWeek")),
										Integer.parseInt(element.getPrimitivePropertyAsString("GamePlayPreviousWeek")),
										posCList);				
					
					// If several total rows arrive, the last one overwrites the earlier ones.
					if(sCollectionInfo.getSiteId() != TOTAL_COLLECTION_SITE_ID)
						siteCList.add(sCollectionInfo);
					else
						this.totalCollection = sCollectionInfo;						
				}			
			}
		
			if (siteCList == null) {
				throw new Exception("No site details returned from server");
			}	
			
			this.weeklyCollectionDTO = new WeeklyCollectionDTO(tillDate, siteCList);
			
		} catch (Exception e) {
			// Concatenating with "" turns a null message into the text "null" rather than a null
			// message.
			throw new SiteCollectionListException("" + e.getMessage());
		}
	}

	public WeeklyCollectionDTO getWeeklyCollectionDTO()
	{
		return this.weeklyCollectionDTO;
	}
	
	public String getDataFetchedDate()
	{
		return this.weeklyCollectionDTO.getDataFetchedDate();
	}
	
	public ArrayList<WeeklyCollectionReportDTO> getList()
	{
		return this.weeklyCollectionDTO.getSiteCollectionList();
	}
	
	public int size()
	{
		return getList().size();
	}
	
	public WeeklyCollectionReportDTO get(int index)
	{
		return getList().get(index);
	}
	
	/**
	 * Linear search that stops at the first match and returns null when no site has the id. The
	 * total row is never in this list unless it is put there through add.
	 */
	public WeeklyCollectionReportDTO getSiteInfo(int siteId)
	{
		WeeklyCollectionReportDTO siteInfo = null;
		WeeklyCollectionReportDTO siteElement;
		for(int sLIterator=0; siteInfo == null && sLIterator < getList().size(); sLIterator++) {
			siteElement = getList().get(sLIterator);			
			if(siteElement.getSiteId() == siteId)
				siteInfo = siteElement;
		}				
		return siteInfo;
	}
	
	/**
	 * Appends straight to the shared list, with no duplicate check and no diversion of the total
	 * id.
	 */
	public void add(WeeklyCollectionReportDTO site)
	{
		this.getList().add(site);
	}
	
	public WeeklyCollectionReportDTO getTotalCollection()
	{
		return this.totalCollection;
	}

	public String toGson()
	{
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// Serializes both fields, so the result can be passed back to the String constructor.
		return gson.toJson(this);
	}
		
	public class SiteCollectionListException extends Exception 
	{
		private static final long serialVersionUID = 1L;

		public SiteCollectionListException()
		{
		}
		
		public SiteCollectionListException(String message)
	    {
	        super(message);
	    }
	}
}
