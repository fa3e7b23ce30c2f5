/*
 * Shows LinkedIn Person entries in a list. getView inflates a row or reuses one, and keeps its
 * name, title and picture views in a ViewHolder stored as the row's tag. It then fills them with
 * name, distance, headline and a picture that getBitmapFromURL fetches over HTTP. The adapter
 * holds only the list it was given; per-row state lives in the holder.
 */
package com.calleren.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.NetworkOnMainThreadException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.linkedinapi.schema.Person;
import com.calleren.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class LinkedinContactAdapter extends ArrayAdapter<Person> {

	private int resource;
	private List<Person> items;

	public LinkedinContactAdapter(Context context, int textViewResourceId, List<Person> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mVHolder;

		View v = convertView;

		// A new row gets a fresh holder, saved as its tag, so later reuse skips the findViewById
		// lookups.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);

			mVHolder = new ViewHolder();

			mVHolder.name = (TextView) v
					.findViewById(R.id.personName);

			mVHolder.title = (TextView) v
					.findViewById(R.id.personTitle);

			mVHolder.picture = (ImageView) v
					.findViewById(R.id.personImage);

			v.setTag(mVHolder);

		} else {
			// This assumes every recycled view came from this adapter and so carries a ViewHolder
			// tag.
			mVHolder = (ViewHolder) v.getTag();
		}

		// The picture is hidden first, so a recycled row shows no earlier image when the entry is
		// null.
		mVHolder.picture.setVisibility(View.INVISIBLE);
		Person p = items.get(position);

		// For a null entry the row keeps whatever text the recycled view had and shows no picture.
		if (p != null) {
			if (p.getPictureUrl() != null) {
				// This downloads on the calling thread every time the row is drawn; a failed
				// download, as on the main thread, gives a null bitmap and an empty image.
				Bitmap bm = getBitmapFromURL(p.getPictureUrl());
				mVHolder.picture.setImageBitmap(bm);
				mVHolder.picture.setVisibility(View.VISIBLE);
			} else {
				mVHolder.picture.setImageResource(R.drawable.linkedin_no_photo);
				mVHolder.picture.setVisibility(View.VISIBLE);
			}

			if (mVHolder.name != null) {
				// The parts are joined by string concatenation, so first name "A", last name "B"
				// and distance 1 give "A B (1)". Null parts appear as "null".
				mVHolder.name.setText(p.getFirstName()
						+ " " + p.getLastName() + " (" + p.getDistance() + ")");
			}

			if (mVHolder.title != null) {
				mVHolder.title.setText(p.getHeadline());
			}
		}

		v.setTag(mVHolder);
		return v;
	}

	public static class ViewHolder {
		TextView name;
		TextView title;
		ImageView picture;
	}

	/**
	 * Downloads the image at the given URL and decodes it into a Bitmap.
	 * Returns null if it could not be loaded.
	 */
    public static Bitmap getBitmapFromURL(String src) {
	    // This stays null if any step throws, or if decodeStream cannot decode the data.
	    Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException | NetworkOnMainThreadException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return myBitmap;
	}
}
