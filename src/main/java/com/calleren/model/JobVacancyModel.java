package com.calleren.model;

import java.util.Date;

/**
 * Oferta de empleo, tal como llega del servidor (Gson asigna por nombre de campo) y como se guarda
 * en la base de datos local.
 */
public class JobVacancyModel {

	/**
	 * Gson maps by field name, so these names must match the server's keys. Renaming a field stops
	 * it from being filled.
	 */
	private int id;
	private String title;
	private String description;
	private String location;
	private String region;
	private Date publishedDate;
	private String company;
	private String link;
	/**
	 * May be null or empty. EmailUtil then falls back to link.
	 */
	private String shortLink;
	/**
	 * The flags are kept as ints (0 or 1), not booleans. JobViewActivity sets checked to 1 once
	 * the offer is marked seen.
	 */
	private int checked;
	private int favourite;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getShortLink() {
		return shortLink;
	}

	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}

	/** 1 si la oferta ya se ha visto, 0 si no. */
	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	/** 1 si la oferta es favorita, 0 si no. */
	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}
}
