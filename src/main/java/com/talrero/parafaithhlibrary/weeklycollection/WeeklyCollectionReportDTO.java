/*
 * Holds one site's collection and game-play figures for today, the previous day, this week and the
 * previous week, plus a list of POS-level figures. Only siteId has a getter.
 */
package com.talrero.parafaithhlibrary.weeklycollection;

import java.util.ArrayList;

/**
 * Collection and game-play figures for one site, with its POS machines' figures (null when the
 * reply had no WeeklyCollectionPOS entry).
 */
public class WeeklyCollectionReportDTO 
{
	private int siteId;
	private String siteName;
	/**
	 * Stored as int, so these figures carry no fractional part.
	 */
	private int collectionToday;
	private int collectionPreviousDay;
	private int collectionWeek;
	private int collectionPreviousWeek;
	private int gamePlayToday;
	private int gamePlayPreviousDay;
	private int gamePlayWeek;
	private int gamePlayPreviousWeek;
	/**
	 * May be null, so any reader must check it before iterating.
	 */
	private ArrayList<WeeklyCollectionPOSReportDTO> posCollectionList;

	public WeeklyCollectionReportDTO(int siteId, String siteName, int collectionToday, int collectionPreviousDay,
									 int collectionWeek, int collectionPreviousWeek, int gamePlayToday,
									 int gamePlayPreviousDay, int gamePlayWeek, int gamePlayPreviousWeek,
									 ArrayList<WeeklyCollectionPOSReportDTO> posCollectionList) {
		this.siteId = siteId;
		this.siteName = siteName;
		this.collectionToday = collectionToday;
		this.collectionPreviousDay = collectionPreviousDay;
		this.collectionWeek = collectionWeek;
		this.collectionPreviousWeek = collectionPreviousWeek;
		this.gamePlayToday = gamePlayToday;
		this.gamePlayPreviousDay = gamePlayPreviousDay;
		this.gamePlayWeek = gamePlayWeek;
		this.gamePlayPreviousWeek = gamePlayPreviousWeek;
		this.posCollectionList = posCollectionList;
	}

	public int getSiteId() {
		return siteId;
	}
}
