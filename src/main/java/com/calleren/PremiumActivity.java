package com.calleren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleren.SAD.PremiumServiceSAD;
import com.calleren.adapters.PremiumServAdapter;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.model.pdi.PremiumService;
import com.calleren.utils.vending.IabHelper;
import com.calleren.utils.vending.IabResult;
import com.calleren.utils.vending.Inventory;
import com.calleren.utils.vending.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the premium services, fills their price, title and description from Google Play Billing,
 * and starts purchases for the service chosen in the list.
 */
public class PremiumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    String adsPrice;
    boolean is_premium_ads = false;
    IabHelper mHelper;
    /**
     * Passed to launchPurchaseFlow and matched by the helper in onActivityResult, so no other
     * request this activity starts may use the same code.
     */
    static final int RC_REQUEST = 10002;    // some arbitrary number
    static final String TAG_BILLING = "Billing";
    public PremiumServAdapter premiumAdapter;
    public ListView premiumListView;
    List<PremiumService> premiumServList;

    private ProgressDialog progressDialog = null;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;

        // When hosted inside a parent activity, the layout is inflated with the parent's inflater;
        // either way the same layout and title are set.
        if (this.getParent() != null) {
            LayoutInflater inflater = LayoutInflater.from(this.getParent());
            View vista = inflater.inflate(R.layout.activity_premium, null);
            setContentView(vista);
            setTitle(getResources().getString(R.string.premium_title));
        } else {
            setContentView(R.layout.activity_premium);
            setTitle(getResources().getString(R.string.premium_title));
        }

        premiumListView = (ListView) findViewById(R.id.premiumList);
        premiumListView.setOnItemClickListener(this);
        // Obtenemos la informacion de los servicios Premium
        premiumServList = ConfigurationValues.getInstance().getPremiumServices();
        // The dialog is dismissed from the inventory listener, after the list has its store data
        // or the query has failed.
        progressDialog = ProgressDialog.show(context, getResources().getString(R.string.premium_progress_title), getResources().getString(R.string.premium_progress), true);

        // Builds the base64-encoded public key
        StringBuffer base64Key = new StringBuffer("BNAjIBIIM").reverse();
        // The key is built from three pieces in this order, and the first and last are stored
        // reversed, so keep both the order and the reversal when changing any piece.
        base64Key.append("gkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkPQfUzWbswHXYBCiuxr1Tif0pmvcEh5ePGHkw2CCtjElsR3zoPDyo4u5CTaQDtaybI+BWS705DIN1thIFiGOjqJQDRRc52tSt0ojqwEMHwGx/xSogKS5Kieh9YVjwL1/OyngB2b2Zjakx0sXlHo8ijFaIfDouvcm+H/tuHA4lpXCY9ikC/N8oBs8rWPDkJvUiDC7xnIfHopJSAEzu7ZXy5maqkPB6N25xm4wxCzjyM/NzWNMhpu0tJ6t0XTtxuSsRGFUp2nBM8vzWIv5G/6+QXymaPw85lvSdTJKh23Kek3qKqEIWC3gluCcjHEf48UprSE2lZY/IvSv9zV2xr7eu");
        base64Key.append(new StringBuffer("BAQADIw").reverse());

        // Creo la instancia de billing
        mHelper = new IabHelper(this, base64Key.toString());

        // Setup finishes asynchronously, so the activity may already have called closeConnection;
        // a null mHelper means the result is ignored.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG_BILLING, "Setup finished.");

                if (mHelper == null) {
                    return;
                }

                // Without a service list there are no SKUs to query, so the connection is closed
                // straight away.
                if (result.isSuccess() && (premiumServList != null)) {
                    // Hay que tomar los sku del listado de servicios premium
                    List<String> skuList = new ArrayList<>();
                    for (PremiumService premium : premiumServList) {
                        skuList.add(premium.getSku());
                    }
                    // The true flag asks for SKU details as well as owned items; the prices and
                    // titles read in mGotInventoryListener come from those details.
                    mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                    Log.d(TAG_BILLING, "Setup successful. Querying inventory.");
                } else {
                    closeConnection();
                }
            }
        });
    }

    /**
     * Called only after the inventory query, so the rows show store prices and SKUs the store did
     * not return are already removed.
     */
    private void fillPremiumAdapter() {
        premiumAdapter = new PremiumServAdapter(this, R.layout.adapter_premium_serv, premiumServList);
        premiumListView.setAdapter(premiumAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the helper and sets it to null, so billing callbacks that arrive later return
        // without touching the finished activity.
        closeConnection();
    }

    /**
     * The SKU is read from the clicked row's premium_sku text, so that text must match a SKU known
     * to ConfigurationValues.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TextView sku = (TextView) view.findViewById(R.id.premium_sku);
        // Antes de comprar miramos si no tiene el sku adquirido, y entonces mostramos un mensaje
        // de solo poder comprar un servicio que no haya comprado
        String skuItem = sku.getText().toString();
        if (ConfigurationValues.getInstance().getPremiumServiceBySku(skuItem).isActive()) {
            Toast.makeText(this, getResources().getString(R.string.premium_is_active), Toast.LENGTH_SHORT).show();
        } else {

            /*
             * WARNING:
             * Do not underestimate the importance of security. Always define a
             * developer payload string to identify the user that has made a
             * purchase. When you validate the purchase with the Google Play
             * server, Billing returns the developer payload and the purchase
             * token. If you do not invalidate a purchase on Google Play, the
             * developer can abuse their purchase EVERY TIME THE ITEM BECOMES
             * AVAILABLE.
             */
            String payload = skuItem + "-calleren";
            // The payload is the SKU plus "-calleren", for example "publicidad-calleren";
            // verifyDeveloperPayload rebuilds it from the purchase's SKU and compares the two.
            mHelper.launchPurchaseFlow(this, skuItem, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    /**
     * Returns true only if the payload equals the purchase SKU plus "-calleren"; a payload from
     * any other scheme does not match.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        /*
         * Verifies that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         *
         * So a good developer payload has these characteristics:
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user. 2. The payload must be such that you can verify it even
         * when the app wasn't the one who initiated the purchase flow (so that
         * items purchased by the user on one device work on other devices owned
         * by the user). Using your own server to store and verify developer
         * payloads across app installations is recommended.
         */
        return payload.equals(p.getSku() + "-calleren");
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs once the inventory query ends; on success, SKUs that Play returned no details for
        // are dropped and the rest are saved back to the configuration.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG_BILLING, "Failed to query inventory: " + result);
                progressDialog.dismiss();
                closeConnection();
                return;
            }

            // Tenemos que conseguir el precio de los habituales
            for (Iterator<PremiumService> iterator = premiumServList.iterator(); iterator.hasNext(); ) {
                PremiumService servPrem = iterator.next();
                String skuItem = servPrem.getSku();
                try {
                    servPrem.setPrice(inventory.getSkuDetails(skuItem).getPrice());
                    // Keeps only the text before the first "(", so "No ads (Calleren)" becomes "No
                    // ads ".
                    servPrem.setTitle(inventory.getSkuDetails(skuItem).getTitle().split("\\(")[0]);
                    servPrem.setDescription(inventory.getSkuDetails(skuItem).getDescription());

                    Log.d(TAG_BILLING, "Query inventory was successful. Premium " + skuItem + " is " + is_premium_ads);
                } catch (NullPointerException ex) {
                    // En caso de que lo que haya en las preferencias no exista yo lo elimino
                    iterator.remove();
                }
            }
            // Guardo la configuracion con los servicios PREMIUM
            ConfigurationValues.getInstance().setPremiumServices(premiumServList);

            fillPremiumAdapter();
            progressDialog.dismiss();
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Only the "publicidad" SKU with a matching payload is recorded as bought; any other
        // successful SKU shows the error toast, and a failed purchase only logs.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null) {
                Toast.makeText(context, context.getResources().getString(R.string.premium_some_error), Toast.LENGTH_LONG).show();
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG_BILLING, "Error purchasing: " + result);
                return;
            } else if (purchase.getSku().equals("publicidad") && verifyDeveloperPayload(purchase)) {
                // Stores the PremAdsPref flag in AppPreferences and marks the SKU active in the
                // shared configuration.
                guardarServicioContratado(purchase.getSku(), "PremAdsPref");
                Toast.makeText(context, context.getResources().getString(R.string.premium_adquired_serv), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.premium_some_error), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Saves the flag, marks the service active, reloads the list, tells the server and then
     * refreshes the adapter, so rows redraw with the active state.
     */
    private void guardarServicioContratado(String sku, String key_pref) {

        SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key_pref, true);
        editor.apply();
        ConfigurationValues.getInstance().setPremiumServiceActiveBySku(sku);
        premiumServList = ConfigurationValues.getInstance().getPremiumServices();
        // Informo al servidor de que he adquirido un servicio premium
        new PremiumServiceSAD(sku).execute(new String[0]);

        premiumAdapter.notifyDataSetChanged();
    }

    /**
     * Can be called more than once; mHelper is always null afterwards, and every callback checks
     * for that.
     */
    public void closeConnection() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG_BILLING, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // After the helper has been disposed, billing results are dropped and other results do not
        // reach super either.
        if (mHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG_BILLING, "onActivityResult handled by IABUtil.");
        }
    }
}
