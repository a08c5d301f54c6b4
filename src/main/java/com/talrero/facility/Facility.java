/*
 * Holds one facility as a fixed record: every field is set only by the constructor and no setter
 * exists. The name has no getter, so toString is its only way out, which is why the spinner can
 * show it directly.
 */
package com.talrero.facility;

/**
 * A facility as GetFacilities gives it. Its two sizes are the grid's row and column counts, as
 * ChooseTableActivity builds the table grid from them.
 */
public class Facility
{
	private int facilityId;
	private String facilityName;
	private int maxRowIndex;
	private int maxColumnIndex;

	public Facility(int facilityId, String facilityName, int maxRowIndex, int maxColumnIndex)
	{
		this.facilityId = facilityId;
		this.facilityName = facilityName;
		this.maxRowIndex = maxRowIndex;
		this.maxColumnIndex = maxColumnIndex;
	}

	public int getFacilityId() {
		return facilityId;
	}

	public int getMaxRowIndex() {
		return maxRowIndex;
	}

	public int getMaxColumnIndex() {
		return maxColumnIndex;
	}

	/**
	 * The facility spinner shows this text.
	 */
	@Override
	public String toString() {
		return facilityName;
	}
}
