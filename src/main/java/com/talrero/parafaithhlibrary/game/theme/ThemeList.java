/*
 * Builds a list of ReaderThemeDTO objects from a SOAP response, one per child element, and offers
 * lookup by theme id, insertion at a position and access to the list. All parsing happens in the
 * constructor. After that, add and changes made through the list returned by getList are the only
 * ways the contents change.
 */
package com.talrero.parafaithhlibrary.game.theme;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ThemeList {
	private ArrayList<ReaderThemeDTO> readerThemes;

	/**
	 * A null response leaves an empty list. Any parse failure, such as a non-numeric id, becomes a
	 * ThemeListException carrying only the original message.
	 */
	public ThemeList(SoapObject serverResponse) throws ThemeListException {
		try{
			readerThemes = new ArrayList<>();
			int themeId, themeNumber;
			int siteId, masterEntityId;
			boolean synchStatus;
			String themeName, notes, guid, lastUpdatedBy, lastUpdatedDate;

			if(serverResponse != null){
				int propertyCount = serverResponse.getPropertyCount();
				for(int rTIterator = 0; rTIterator < propertyCount; rTIterator++){
					SoapObject theme = (SoapObject)serverResponse.getProperty(rTIterator);
					themeId = Integer.parseInt(theme.getPrimitivePropertyAsString("ThemeId"));
					themeName = theme.getPrimitivePropertyAsString("ThemeName");
					themeNumber = Integer.parseInt(theme.getPrimitivePropertyAsString("ThemeNumber"));
					// Only Notes is turned into "" when it reads "anyType{}"; the other text
					// fields keep whatever text the server sent.
					notes = theme.getPrimitivePropertyAsString("Notes").compareTo("anyType{}") == 0?"":theme.getPrimitivePropertyAsString("Notes");
					guid = theme.getPrimitivePropertyAsString("Guid");
					siteId = Integer.parseInt(theme.getPrimitivePropertyAsString("SiteId"));
					synchStatus = Boolean.parseBoolean(theme.getPrimitivePropertyAsString("SynchStatus"));
					masterEntityId = Integer.parseInt(theme.getPrimitivePropertyAsString("MasterEntityId"));
					lastUpdatedBy = theme.getPrimitivePropertyAsString("LastUpdatedBy");
					lastUpdatedDate = theme.getPrimitivePropertyAsString("LastUpdatedDate");

					readerThemes.add(new ReaderThemeDTO(themeId, themeName, themeNumber, notes, guid, siteId,
														synchStatus, masterEntityId, lastUpdatedBy, lastUpdatedDate));
				}
			}
		}catch(Exception ex){
			throw new ThemeListException("Exception:"+ ex.getMessage());
		}
	}

	/**
	 * Inserts at the given position and shifts later themes right; the index must lie within
	 * 0..size(), or ArrayList throws.
	 */
	public void add(int index, ReaderThemeDTO readerThemeDTO){
		readerThemes.add(index, readerThemeDTO);
	}

	/**
	 * Returns the position of the first theme with this id, or -1 when none matches; the index ==
	 * -1 test in the loop condition ends the scan at the first match.
	 */
	public int getIndexOf(int themeId){
		int index = -1;
		for(int i = 0; readerThemes != null && index == -1 && i < readerThemes.size(); i++){
			if(readerThemes.get(i).getThemeId() == themeId)
				index = i;
		}
		return index;
	}

	public int size(){
		return readerThemes.size();
	}

	public ArrayList<ReaderThemeDTO> getList(){
		return readerThemes;
	}

	class ThemeListException extends Exception
	{
	    private static final long serialVersionUID = 1L;

	    public ThemeListException() { }

	    public ThemeListException(String message) {
	       super(message);
	    }
	}

}
