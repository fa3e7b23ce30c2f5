/*
 * Holds one search alert as a plain bean with no logic. BeeperSimilarsActivity fills in the
 * keyword, country id, one region and the sending period, creating one instance per region.
 */
package com.calleren.model;

/**
 * Alerta de búsqueda: palabra clave, país, región y periodo de envío.
 */
public class SearchModel {

	private int id;
	private String keyword;
	private int country;
	/**
	 * Holds a region's description, not a region id.
	 */
	private String location;
	private int sendingPeriod;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}
}
