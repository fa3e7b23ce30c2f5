/*
 * Shared keys and values used across the app for preferences, push registration and in-app
 * billing.
 */
package com.calleren.constants;

public class GeneralConstants {

    // Constantes generales para la app
    public static final String APP_PREF = "AppPreferences";
    /**
     * Preference keys under which the registration id, registered version and pending token are
     * stored.
     */
    public static final String REGISTRATION_ID = "AppRegistrationID";
    public static final String PROPERTY_APP_VERSION = "RegisteredVersion";
    public static final String PREM_ADS_PREF = "PremAdsPref";
    public static final String PENDING_TOKEN_PROPERTY = "pendingToken";
    /**
     * Not final, unlike the other fields, so it can be changed at runtime.
     */
    public static String GCM_REG_ID = "";

    // Constantes de InApp Billing
    public static final String TEST_APPLY = "test-apply";
    public static final String SKU_ADS = "publicidad";
    public static final String BASE_64_KEY_INI = "BNAjIBIIM";
    public static final String BASE_64_KEY = "YOUR_BASE64_LICENSE_KEY";
    public static final String BASE_64_KEY_FIN = "BAQADIw";

    public static final String NEW_USER = "isNewUser";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
