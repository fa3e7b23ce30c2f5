package com.calleren.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView con "pull to refresh": tirar hacia abajo desde el principio de la lista
 * avisa al listener una sola vez hasta que se llama a completeRefreshing().
 */
public class RefreshableListView extends ListView {

	// Distancia minima (px) que hay que tirar para refrescar
	private static final int PULL_THRESHOLD = 100;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean tracking;
	private float startY;

	/**
	 * Listener que recibe la peticion de refresco.
	 */
	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Termina el refresco para que un nuevo tiron vuelva a funcionar.
	 */
	public void completeRefreshing() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only counts if it starts with the list at its top and no refresh is
				// running.
				tracking = !refreshing && isAtTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Fires once per gesture, after the finger moves more than 100px down from where
				// it started. tracking turns off so later moves in the same gesture do nothing.
				if (tracking && !refreshing && ev.getY() - startY > PULL_THRESHOLD) {
					tracking = false;
					if (onRefreshListener != null) {
						// Stays true until completeRefreshing(). With no listener set, a pull does
						// nothing and refreshing stays false.
						refreshing = true;
						onRefreshListener.onRefresh(this);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				break;
			default:
				break;
		}
		// Every event still reaches the ListView, so the list scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	/*
	 * La lista esta arriba del todo si no tiene hijos o si se ve entero el primero
	 */
	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		// The first row's top must sit at or below the top padding. A partly scrolled first row
		// does not count as the top.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}
}
