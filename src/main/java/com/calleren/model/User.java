package com.calleren.model;

/**
 * Usuario de la aplicación, identificado por el token de su dispositivo.
 */
public class User {

	/** Tipo de cliente que se envía al servidor al crear el usuario. */
	private static final String DEVICE_TYPE = "android";

	private String deviceId;
	/**
	 * There is no setter, so a User created here always reports "android".
	 */
	private String deviceType = DEVICE_TYPE;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}
}
