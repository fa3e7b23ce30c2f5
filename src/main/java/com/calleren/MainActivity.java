/*
 * Entry screen that checks connectivity and Google Play Services before the app goes on. With both
 * available, it enables Firebase Analytics, stores the premium-service list and starts a purchase
 * query. It then registers the Firebase device token at once, or when a local "tokenReceiver"
 * broadcast delivers it. If either check fails, a dialog offers only a close button, which kills
 * the process. startApplication forwards the launch extras to CallerenDrawerActivity and finishes
 * this screen.
 */
package com.calleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.model.pdi.PremiumService;
import com.calleren.utils.BillingPurchase;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	// Receptor del token del dispositivo
	BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra("token");
			if (token != null) {
				registerToken ( token );
			}
		}
	};
	private Activity activity;

	// Obtain the FirebaseAnalytics instance.
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);


		// With no connection, only the closing dialog is shown; analytics, billing and token
		// registration are skipped.
		if (!hasConnection()) {
			AlertDialog.Builder alertCloseBeep = new AlertDialog.Builder(this);
			alertCloseBeep
					.setTitle("Error")
					.setMessage(
							getResources().getString(
									R.string.no_internet_connection))
					.setNeutralButton(
							getResources().getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();

									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							});
			alertCloseBeep.show();
		} else {
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

			// Missing Play Services shows the same no-connection message and logs the cause.
			if (GcmRegistrationId.checkPlayServices(MainActivity.this)) {
				loadPremiumServices();

				/**
				 * Si tenemos el token de dispositivo lo registramos;
				 * si no, esperamos a recibirlo por broadcast
				 **/
				String token = FirebaseInstanceId.getInstance().getToken();

				// getToken can return null until Firebase has issued a token, for example right
				// after install.
				if(token != null)
				{
					registerToken ( token );
				}

				else {
					LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
				}

			} else {
				AlertDialog.Builder alertCloseBeep = new AlertDialog.Builder(this);
				alertCloseBeep
						.setTitle("Error")
						.setMessage(
								getResources().getString(
										R.string.no_internet_connection))
						.setNeutralButton(
								getResources().getString(R.string.close),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								});
				alertCloseBeep.show();

				Log.i("checkPlayServices",
						"No se ha encontrado Google Play Services.");
			}
		}
	}

	/**
	 * Both the direct path and the broadcast path end here, passing the token to
	 * TokenRegistration.verifyToken.
	 */
	public void registerToken ( String token)
	{
		TokenRegistration tr = new TokenRegistration(this);
		tr.verifyToken(token);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
		// Call the Garbage Collector
		System.gc();
	}

	/**
	 * Forwards the launch extras, including notification data, so CallerenDrawerActivity can route
	 * on them.
	 */
	public void startApplication() {
		Intent mainIntent = new Intent(MainActivity.this, CallerenDrawerActivity.class);

        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            mainIntent.putExtras(extras);
        }

		// finish removes this screen, so back from the drawer activity does not return here.
		MainActivity.this.finish();
		MainActivity.this.startActivity(mainIntent);
	}

	/**
	 * Método para comprobar si existe conexión a red
	 * 
	 * @return boolean
	 */
	public boolean hasConnection() {
		// Tries Wi-Fi, then mobile, then the active network, and the first connected one wins; if
		// all are null or disconnected, it returns false.
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi != null && mWifi.isConnected()) {
			return true;
		} else {
			mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mWifi != null && mWifi.isConnected()) {
				return true;
			} else {
				mWifi = connManager.getActiveNetworkInfo();
				if (mWifi != null && mWifi.isConnected()) {
					return true;
				}
			}
		}

		return false;
	}

	private void loadPremiumServices(){
		// Builds a single service with sku "publicidad" and stores the list in the shared
		// ConfigurationValues before BillingPurchase asks for the user's purchases.
		List<PremiumService> premiumServices = new ArrayList<PremiumService>();

		PremiumService pdmService=new PremiumService();
		pdmService.setSku("publicidad");

		pdmService.setImage_name("icono_stop_publicidad");	//com.calleren:drawable/icono_stop_publicidad

		premiumServices.add(pdmService);
		ConfigurationValues.getInstance().setPremiumServices ( premiumServices );

		BillingPurchase bp=new BillingPurchase(this);
		bp.getUserPurchases();

	}
	
}
