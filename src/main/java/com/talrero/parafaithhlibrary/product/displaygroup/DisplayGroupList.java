/*
 * Builds the display group list either from a GetDisplayGroups SOAP call, turning each reply
 * element into a DisplayGroupDTO, or from a saved Gson string. getGsonString and the string
 * constructor form the round trip, and the getters expose the same underlying list.
 */
package com.talrero.parafaithhlibrary.product.displaygroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * The display groups of the POS, in the server's order, fetched through GetDisplayGroups or read
 * back from their Gson string.
 */
public class DisplayGroupList {
    /**
     * Starts empty, so a reply with no groups gives an empty list rather than null.
     */
    private ArrayList<DisplayGroupDTO> displayGroupList = new ArrayList<DisplayGroupDTO>();

    /**
     * Any call or parse failure is thrown with the cause's message appended.
     */
    public DisplayGroupList(Server server, String macAddress) throws Exception {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macAddress", macAddress));
            SoapObject response = ServerCallHandler.performServerWSCall(server, "GetDisplayGroups",
                    "http://vendor.example/GetDisplayGroups", params);

            // Each child of the reply is taken as one group; a child that is not a SoapObject
            // fails the cast and ends up as the wrapped exception.
            for (int dgIterator = 0; dgIterator < response.getPropertyCount(); dgIterator++) {
                SoapObject displayGroup = (SoapObject) response.getProperty(dgIterator);
                // DisplayGroupId must be an integer string or parseInt throws. The name is taken
                // raw, while colours and image go through text so that empty elements become "".
                displayGroupList.add(new DisplayGroupDTO(Integer.parseInt(displayGroup.getPropertyAsString("DisplayGroupId")),
                        displayGroup.getPropertyAsString("DisplayGroup"),
                        text(displayGroup, "ButtonColor"),
                        text(displayGroup, "TextColor"),
                        text(displayGroup, "ImageFileName")));
            }
        } catch (Exception ex) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new Exception("Display group fetch failed. " + ex.getMessage());
        }
    }

    public DisplayGroupList(String displayGroupsGsonString) {
        Type displayGroupsType = new TypeToken<ArrayList<DisplayGroupDTO>>() {}.getType();
        // Gson returns null for a null or empty input, which leaves the list field null.
        displayGroupList = new Gson().fromJson(displayGroupsGsonString, displayGroupsType);
    }

    /**
     * An empty element reads back as "anyType{}"; it stands for "".
     */
    private static String text(SoapObject item, String name) {
        String value = item.getPropertyAsString(name);
        // Only an exact match is replaced; a value that merely contains the marker is kept.
        return value.compareTo("anyType{}") == 0 ? "" : value;
    }

    public String getGsonString() {
        return new Gson().toJson(displayGroupList);
    }

    public ArrayList<DisplayGroupDTO> getDisplayGroupList() {
        return displayGroupList;
    }

    public DisplayGroupDTO get(int index) {
        return displayGroupList.get(index);
    }
}
