package com.calleren.model.pdi;

/**
 * Región de un país; las alertas guardan su descripción como localización.
 */
public class Region {

	/**
	 * id has no getter. Only the description is used, as an alert's location.
	 */
	private int id;
	private String description;

	public String getDescription() {
		return description;
	}
}
