package com.calleren.model;

/**
 * Respuesta genérica del servidor: un código ("0" correcto, "-1" rechazado) y un resultado.
 */
public class Results {

	/**
	 * Kept as text, for example "0" or "-1". Field names must match the server's keys.
	 */
	private String code;
	private String result;

	public String getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
