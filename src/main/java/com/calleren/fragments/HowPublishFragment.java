/*
 * Shows how to publish an offer: formatted text, plus an image and a button that both open an
 * email chooser. The text joins three string resources, with the middle one bold and coloured. The
 * email intent comes from EmailUtil, using the context stored at attach time.
 */
package com.calleren.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calleren.R;
import com.calleren.utils.AutoResizeTextView;
import com.calleren.utils.EmailUtil;

/**
 * Clase que muestra cómo publicar una oferta
 */
public class HowPublishFragment extends Fragment {

    Activity activity;
    Context context;
	RelativeLayout mainView;
    /**
     * One listener is shared by the image and the button, so both act the same. It reads context,
     * which is set only in onAttach, so it needs the fragment to be attached.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmailUtil emailUtil = new EmailUtil();
            Intent intentPublish = emailUtil.prepareEmailPublish(context);
            // Wraps the prepared intent in a chooser titled with a string resource, so the user
            // can pick the app that sends it.
            startActivity(Intent.createChooser(intentPublish, context.getResources().getString(R.string.offer_visualization_email)));
        }
    };

    /**
     * Contructor
     */
    public HowPublishFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set mainView
        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_how_publish, container, false);

        // Set control vars
        AutoResizeTextView how_publish_text1 = (AutoResizeTextView) mainView.findViewById(R.id.how_publish_text);
        ImageView how_publish_image = (ImageView) mainView.findViewById(R.id.how_publish_image);
        Button how_publish_button = (Button) mainView.findViewById(R.id.how_publish_button);

        // Html.fromHtml turns the b and font tags into styled spans, so the middle resource
        // appears highlighted between the other two, joined by single spaces.
        how_publish_text1.setText(Html.fromHtml(getResources().getString(R.string.how_publish_text1) + " " +
                "<b><font color='#c9d032'>" + getResources().getString(R.string.how_publish_text2) + "</font></b> " +
                getResources().getString(R.string.how_publish_text3)));

        how_publish_image.setOnClickListener(listener);
        how_publish_button.setOnClickListener(listener);

        return mainView;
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
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
