package com.calleren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calleren.SAD.FavouriteSAD;
import com.calleren.SAD.PdiSAD;
import com.calleren.SAD.UserSAD;
import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.constants.GeneralConstants;
import com.calleren.http.HttpManager;
import com.calleren.model.User;
import com.calleren.sqllite.JobVacancyDAO;

import org.json.JSONObject;

/**
 * Keeps the push token stored in AppPreferences in step with the server, registering a new user
 * the first time and moving the old user to a new token when it changes.
 */
public class TokenRegistration {

    private Activity activity;

    public TokenRegistration(Activity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty token argument wins; otherwise the current Firebase token is used. The old token
     * is the stored one, or "" if none was stored.
     */
    protected void verifyToken(String token) {

        SharedPreferences preferences = activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        GeneralConstants.GCM_REG_ID = preferences.getString("AppRegistrationID", "");
        String oldToken = GeneralConstants.GCM_REG_ID;

        // Google play services can be used to asynchronously retrieve an updated
        // ID when a current one is no longer be valid. This token refresh
        // mechanism should be supported by all third party servers that are
        // sending push messages to your app. When the app's current token is
        // no longer valid, or it detects that the app has been restored on a
        // new device, the app should send its new token to the server.
        // Each time your app starts, it should check to see if it needs to send
        // its current token to your server.
        if ((token != null) && !token.isEmpty()) {
            GeneralConstants.GCM_REG_ID = token;
        } else {
            GeneralConstants.GCM_REG_ID = FirebaseInstanceId.getInstance().getToken();
        }

        // No stored token means first run, so a new user is registered with the server.
        if (oldToken.isEmpty()) {
            // First time, store the ID
            storeRegistrationId(activity.getBaseContext(), GeneralConstants.GCM_REG_ID);

            nuevoUsuarioConToken(GeneralConstants.GCM_REG_ID);

        } else {
            // Check if is different from current one
            if (!oldToken.equalsIgnoreCase(GeneralConstants.GCM_REG_ID)) {
                // Comunicar al servidor para que actualice el token por uno nuevo
                String url = Configuration.getUrlServer() + "user-merge.jsp?newDevice=" + GeneralConstants.GCM_REG_ID +
                        "&oldDevice=" + oldToken;

                // The null, empty, non-zero-code and parse-error cases all keep oldToken in
                // pendingToken so the merge can be retried; only code 0 clears it to "". The new
                // token is stored either way.
                String result = HttpManager.getFromURL(url);
                if (result == null) {
                    storePendingTokenUpdate(activity.getBaseContext(), oldToken);
                } else if ((result != null) && result.isEmpty()) {
                    storePendingTokenUpdate(activity.getBaseContext(), oldToken);
                } else {
                    try {
                        JSONObject objeto = new JSONObject(result);
                        // The code arrives as a string and is parsed as an integer; a missing
                        // field or non-numeric value ends in the catch.
                        int return_code = Integer.parseInt(objeto.getString("code"));
                        if (return_code == 0) {
                            // All is success
                            storePendingTokenUpdate(activity.getBaseContext(), "");
                        } else {
                            storePendingTokenUpdate(activity.getBaseContext(), oldToken);
                        }
                    } catch (Throwable t) {
                        storePendingTokenUpdate(activity.getBaseContext(), oldToken);
                    }
                }
                // Update the Token.
                storeRegistrationId(activity.getBaseContext(), GeneralConstants.GCM_REG_ID);
            }
            // Runs whether or not the token changed, so points of interest are refreshed on every
            // start after the first.
            antiguoUsuarioConToken(GeneralConstants.GCM_REG_ID);
        }
    }

    private void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AppRegistrationID", regId);
        editor.apply();
    }

    private void storePendingTokenUpdate(Context context, String token) {
        SharedPreferences prefs = activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pendingToken", token);
        editor.apply();
    }

    /**
     * Registers a new user with the SIM country, or with the locale country (for example "ES")
     * when the SIM gives none.
     */
    private void nuevoUsuarioConToken(String regId) {
        PdiSAD pdi;

        // Si no existe nada es porque es la primera vez
        SharedPreferences preferences = activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Debo mirar el pais donde estÃ¡ conectado
        String countryCodeValue = "";
        try {
            countryCodeValue = telephonyManager.getSimCountryIso();
        } catch (NullPointerException el) {
            // Algunas versiones de android puede dar un error al ocultarse este dato.
            // vamos a obtenerlo de otra forma, para que no salga el error

        }
        if ((countryCodeValue == null) || countryCodeValue.equals("")) {
            countryCodeValue = activity.getResources().getConfiguration().locale.getCountry();
        }

        // Guardo el identificador del usuario que se registra
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AppRegistrationID", regId);
        editor.apply();

        User userRegistered = new User();
        userRegistered.setDeviceId(regId);
        new UserSAD(activity, userRegistered, countryCodeValue).execute("");

        DeviceInfo.getInstance().setId(regId);
        pdi = new PdiSAD(activity, false);
        pdi.execute("firstTime");

    }

    private void antiguoUsuarioConToken(String regId) {
        PdiSAD pdi;
        DeviceInfo.getInstance().setId(regId);
        pdi = new PdiSAD(activity, false);
        pdi.execute("");

        // Favourites are synced only when at least one is stored locally.
        if (new JobVacancyDAO(activity).numberFavourites() > 0) {
            FavouriteSAD sadFavourite = new FavouriteSAD(activity, false);
            sadFavourite.execute("updateFavInicial");
        }
    }

}
