/*
 * Carries one display group's id and its name, colour and image strings; DisplayGroupList builds
 * these from the server reply, and Gson writes and reads them field by field.
 */
package com.talrero.parafaithhlibrary.product.displaygroup;

/**
 * A display group of the POS: its id, name, button and text colours ("r,g,b", or "" for the
 * default) and image file name ("" for none).
 */
public class DisplayGroupDTO {
    /**
     * Gson uses these field names as the JSON keys, so renaming one stops strings saved earlier
     * from reading back into it.
     */
    private int id;
    private String displayGroup;
    private String buttonColor;
    private String textColor;
    private String imageFileName;

    public DisplayGroupDTO(int id, String displayGroup, String buttonColor, String textColor, String imageFileName) {
        this.id = id;
        this.displayGroup = displayGroup;
        this.buttonColor = buttonColor;
        this.textColor = textColor;
        this.imageFileName = imageFileName;
    }

    public int getId() {
        return id;
    }

    public String getDisplayGroup() {
        return displayGroup;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getImageFileName() {
        return imageFileName;
    }
}
