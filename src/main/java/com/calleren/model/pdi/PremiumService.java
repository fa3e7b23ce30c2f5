package com.calleren.model.pdi;

/**
 * Servicio premium que se compra en la tienda; el título, la descripción y el precio vienen de la
 * tienda y el nombre de la imagen es el de un drawable de la aplicación.
 */
public class PremiumService {

	private String sku;
	/**
	 * Must be the name of a drawable in the app. The underscore name stays as is, and so do its
	 * getter and setter.
	 */
	private String image_name;
	private String title;
	private String description;
	/**
	 * Kept as text exactly as received from the store, not as a number.
	 */
	private String price;
	private boolean active;

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
