package com.calleren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calleren.configuration.Configuration;

/**
 * Dirección de la web donde se consultan las favoritas y el PIN con el que se entra.
 */
public class FavouritesUrlActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites_url);
		setTitle(getResources().getString(R.string.favourite_list_title));

		TextView address = (TextView) findViewById(R.id.favourites_address);
		// The format string takes the public server URL as its argument.
		address.setText(getString(R.string.favourites_address_text, Configuration.getUrlPublicServer()));

		TextView pin = (TextView) findViewById(R.id.favourites_pin);
		// The PIN comes from the launching intent. If the extra is missing, -1 is shown.
		pin.setText(getString(R.string.favourites_pin_text, getIntent().getIntExtra("pin", -1)));
	}
}
