/*
 * Holds one reader theme's fields, set once in the constructor and exposed only through getters,
 * as built by ThemeList from a server response.
 */
package com.talrero.parafaithhlibrary.game.theme;

public class ReaderThemeDTO {

	private int themeId;
	private String themeName;
	private int themeNumber;
	private String notes;
	private String guid;
	private int siteId;
	private boolean synchStatus;
	private int masterEntityId;
	private String lastUpdatedBy;
	private String lastUpdatedDate;
	
	/**
	 * Each argument is assigned to the field of the same name, with no checks on its value.
	 */
	public ReaderThemeDTO(int THEMEID, String THEMENAME, int THEMENUMBER, String NOTES, String GUID,
						  int SITEID, boolean SYNCHSTATUS, int MASTERENTITYID,
						  String LASTUPDATEDBY, String LASTUPDATEDDATE){
		this.themeId = THEMEID;
		this.themeName = THEMENAME;
		this.themeNumber = THEMENUMBER;
		this.notes = NOTES;
		this.guid = GUID;
		this.siteId = SITEID;
		this.synchStatus = SYNCHSTATUS;
		this.masterEntityId = MASTERENTITYID;
		this.lastUpdatedBy = LASTUPDATEDBY;
		this.lastUpdatedDate = LASTUPDATEDDATE;
	}

	public int getThemeId() {
		return themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public int getThemeNumber() {
		return themeNumber;
	}

	public String getNotes() {
		return notes;
	}

	public String getGuid() {
		return guid;
	}

	public int getSiteId() {
		return siteId;
	}

	public boolean isSynchStatus() {
		return synchStatus;
	}

	public int getMasterEntityId() {
		return masterEntityId;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	/**
	 * Gives an empty string for a theme whose id is -1. Otherwise it gives the name, then the
	 * number in brackets and a trailing space, so "Blue" numbered 3 prints as "Blue [3] ".
	 */
	@Override
	public String toString() {
		return themeId == -1?"":themeName + " [" + themeNumber +"] ";
	}
	
	
}
