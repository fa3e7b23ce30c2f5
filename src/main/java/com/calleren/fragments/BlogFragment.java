package com.calleren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Muestra la página web de su argumento "url" (blog, privacidad o la de una notificación); los
 * enlaces se abren dentro de la misma vista.
 */
public class BlogFragment extends Fragment {

	public BlogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// With a WebViewClient set, links that are followed load in this same WebView rather than
		// in another app.
		webView.setWebViewClient(new WebViewClient());
		// The fragment must be created with arguments holding "url".
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
