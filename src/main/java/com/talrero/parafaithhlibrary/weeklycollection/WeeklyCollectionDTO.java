/*
 * Pairs a fetch date string with a per-site report list; both are stored as given and returned
 * directly.
 */
package com.talrero.parafaithhlibrary.weeklycollection;

import java.util.ArrayList;

/**
 * The weekly collection reply: the date the data was fetched for and the per-site reports.
 */
public class WeeklyCollectionDTO 
{
	/**
	 * Kept as the reply's text; nothing here parses it as a date.
	 */
	private String dataFetchedDate;
	private ArrayList<WeeklyCollectionReportDTO> siteCollectionList;

	public WeeklyCollectionDTO(String dataFetchedDate, ArrayList<WeeklyCollectionReportDTO> siteCollectionList) {
		this.dataFetchedDate = dataFetchedDate;
		this.siteCollectionList = siteCollectionList;
	}

	public String getDataFetchedDate() {
		return dataFetchedDate;
	}

	/**
	 * Returns the list itself, so sites added through SiteCollectionList land here.
	 */
	public ArrayList<WeeklyCollectionReportDTO> getSiteCollectionList() {
		return siteCollectionList;
	}
}
