/*
 * Mutable holder for two ints and three strings, each with a plain getter and setter that do no
 * checks; getIcon/setIcon and getImage/setImage read and write the iconId and imageId fields.
 */
package com.calleren.model;

public class WelcomeModel {

    private int iconId;
    private int imageId;
    private String textDescriptionTab;
    private String button;
    private String textIndicaTab;

    public int getIcon() {
		return iconId;
	}

	public int getImage() {
		return imageId;
	}

	public String getTextIndicaTab() {
		return textIndicaTab;
	}

    public String getTextDescriptionTab() {
        return textDescriptionTab;
    }

    public String getButton() {
        return button;
    }

	public void setIcon(int iconId) {
		this.iconId = iconId;
	}

	public void setImage(int imageId) {
		this.imageId = imageId;
	}

	public void setTextIndicaTab(String textIndicaTab) {
		this.textIndicaTab = textIndicaTab;
	}

    public void setTextDescriptionTab(String textDescriptionTab) {
        this.textDescriptionTab = textDescriptionTab;
    }
    public void setButton(String button) {
        this.button = button;
    }

}
