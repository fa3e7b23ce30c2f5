package com.calleren.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView que reduce el tamaño de su texto hasta que cabe en sus limites.
 * Nunca crece por encima del tamaño definido en el layout.
 */
public class AutoResizeTextView extends TextView {

	// Tamaño minimo en sp y paso de reduccion en px
	private static final float MIN_TEXT_SIZE_SP = 8;
	private static final float STEP = 1;

	private float maxTextSize;
	private float minTextSize;
	private boolean needsResize;

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The size from the layout or style at construction is the upper bound. It is read only
		// here.
		maxTextSize = getTextSize();
		// 8sp converted to pixels for this screen. For example, at density 2 this is 16px.
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		needsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Se llama tambien desde el constructor de TextView, antes de init()
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Resizes only after a size change or a text change. Otherwise the last computed size
		// stands.
		if (changed || needsResize) {
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			resizeText(width, height);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/*
	 * Busca, desde el tamaño maximo hacia abajo, el mayor tamaño con el que el texto cabe
	 */
	private void resizeText(int width, int height) {
		CharSequence text = getText();
		// Before the first real layout the width or height is 0. needsResize then stays true, so
		// the next layout tries again.
		if (width <= 0 || height <= 0 || maxTextSize <= 0) {
			return;
		}
		needsResize = false;
		if (text == null || text.length() == 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
			return;
		}

		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Steps down 1px at a time: from 40px to 30px takes 10 trial layouts. It stops at
		// minTextSize even if the text still overflows.
		while (size > minTextSize && getTextHeight(text, paint, width, size) > height) {
			size = Math.max(size - STEP, minTextSize);
		}
		// Set in pixels through super, so maxTextSize is left unchanged for later resizes.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private int getTextHeight(CharSequence text, TextPaint paint, int width, float size) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return layout.getHeight();
	}
}
