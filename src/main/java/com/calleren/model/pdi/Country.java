package com.calleren.model.pdi;

/**
 * País del servidor: identificador, nombre en el idioma pedido y código ISO.
 */
public class Country {

	/**
	 * No setters. The fields are filled when the server's data is parsed.
	 */
	private int id;
	private String description;
	private String code;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getCode() {
		return code;
	}
}
