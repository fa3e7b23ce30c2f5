package com.calleren.model.pdi;

/**
 * Periodo de envío de las alertas.
 */
public class Frequency {

	/**
	 * No setters. The id and description arrive as parsed from the server.
	 */
	private int id;
	private String description;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
