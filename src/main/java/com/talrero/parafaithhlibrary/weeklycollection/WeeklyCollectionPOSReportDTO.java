/*
 * Holds one POS machine's collection figures for today, the previous day, the week and the
 * previous week, set once by the constructor and read through getters.
 */
package com.talrero.parafaithhlibrary.weeklycollection;

public class WeeklyCollectionPOSReportDTO 
{
	private String posMachine;
	private int collectionToday;
	private int collectionPreviousDay;
	private int collectionWeek;
	private int collectionPreviousWeek;
	/**
	 * No constructor parameter or setter assigns gamePlayToday or gamePlayWeek, so their getters
	 * always return 0.
	 */
	private int gamePlayToday;
	private int gamePlayWeek;
	
	public WeeklyCollectionPOSReportDTO(String posMachine, int collectionToday, int collectionPreviousDay, int collectionWeek, int collectionPreviousWeek) {
		this.posMachine = posMachine;
		this.collectionToday = collectionToday; 
		this.collectionPreviousDay = collectionPreviousDay;
		this.collectionWeek = collectionWeek;
		this.collectionPreviousWeek = collectionPreviousWeek;		
	}

	public String getPosMachine() {
		return posMachine;
	}

	public int getCollectionToday() {
		return collectionToday;
	}

	public int getCollectionWeek() {
		return collectionWeek;
	}

	public int getGamePlayToday() {
		return gamePlayToday;
	}

	public int getGamePlayWeek() {
		return gamePlayWeek;
	}

	public int getCollectionPreviousDay() {
		return collectionPreviousDay;
	}

	public int getCollectionPreviousWeek() {
		return collectionPreviousWeek;
	}
	
}
