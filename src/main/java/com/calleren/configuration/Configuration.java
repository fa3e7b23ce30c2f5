package com.calleren.configuration;

public class Configuration {

	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	// Servicio en pre
	private static final String SERVER = "api.jobsite.example";

    // Servicio en pro
	private static final String PUBLIC_SERVER = "jobsite.example";
	
	// IDs para los anuncios.
	private static final String ADS_BEEPFINDERS_LIST = "YOUR_AD_UNIT_ID_BEEPFINDERS_LIST";
	private static final String ADS_OFFERS_LIST = "YOUR_AD_UNIT_ID_OFFERS_LIST";
	private static final String ADS_OFFER_VIEW = "YOUR_AD_UNIT_ID_OFFER_VIEW";

	/**
	 * Devuelve la URL usada por el operador para las operaciones con el servidor.
	 * @return La URL usada por el operador.
	 */
	public static String getUrlServer() {
		return "https://"+SERVER+"/RssCollector3/";
	}
	
	/**
	 * <p>Devuelve la url pública del servidor.</p>
	 * @return La url usada por el servidor cara al usuario.
	 */
	public static String getUrlPublicServer() {
		// There is no trailing slash here, unlike getUrlServer, so any appended path must start
		// with "/".
		return "http://"+PUBLIC_SERVER;
	}
	
	/**
	 * <p>Devuelve un string que identifica el operador en GCM.</p>
	 */
	public static String getApplicationId() {
		// Returns the GCM sender id, not a package or application name.
		return SENDER_ID;
	}
	
	/**
	 * <p>Devuelve identificador del anuncio a mostrar en esa vista</p>
	 */
	public static String getAdsBeepfindersList() {
		return ADS_BEEPFINDERS_LIST;
	}
	/**
	 * <p>Devuelve identificador del anuncio a mostrar en esa vista</p>
	 */
	public static String getAdsOffersList() {
		return ADS_OFFERS_LIST;
	}

	/**
	 * <p>Devuelve identificador del anuncio a mostrar en esa vista</p>
	 */
	public static String getAdsOfferView() {
		return ADS_OFFER_VIEW;
	}
}
