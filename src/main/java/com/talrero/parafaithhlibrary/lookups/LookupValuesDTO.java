/*
 * Holds one lookup entry (ids, name, value text, description and a sync flag, plus an optional
 * guid and site id) whose values are fixed at construction and read back only through getters,
 * with toString giving just the value text.
 */
package com.talrero.parafaithhlibrary.lookups;

public class LookupValuesDTO {
	
	private int lookupValueId, lookupId;
	private String lookupName, lookupValue, description;
	private boolean synchStatus;
	private String guid;
	private int siteId;
	
	/**
	 * Leaves guid null and siteId 0, since only the longer constructor sets them.
	 */
	public LookupValuesDTO(int lookupValueId, int lookupId, String lookupName,
			String lookupValue, String description, boolean synchStatus) {
		super();
		this.lookupValueId = lookupValueId;
		this.lookupId = lookupId;
		this.lookupName = lookupName;
		this.lookupValue = lookupValue;
		this.description = description;
		this.synchStatus = synchStatus;
	}
	
	public LookupValuesDTO(int lookupValueId, int lookupId, String lookupName,
			String lookupValue, String description, boolean synchStatus, String guid, int siteId) {
		this.lookupValueId = lookupValueId;
		this.lookupId = lookupId;
		this.lookupName = lookupName;
		this.lookupValue = lookupValue;
		this.description = description;
		this.synchStatus = synchStatus;
		this.guid = guid;
		this.siteId = siteId;
	}

	public int getLookupValueId() {
		return lookupValueId;
	}

	public int getLookupId() {
		return lookupId;
	}

	public String getLookupName() {
		return lookupName;
	}

	public String getLookupValue() {
		return lookupValue;
	}

	public String getDescription() {
		return description;
	}

	public boolean getSynchStatus(){
		return  synchStatus;
	}

	/**
	 * Returns only lookupValue, so string concatenation or any default rendering shows that text,
	 * or null when none was given.
	 */
	@Override
	public String toString() {
		return lookupValue;
	}
	
}
