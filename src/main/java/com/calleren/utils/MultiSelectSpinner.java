package com.calleren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.calleren.model.pdi.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner que permite elegir varias regiones a la vez desde un dialogo.
 * Muestra como unico elemento las regiones elegidas separadas por comas.
 */
public class MultiSelectSpinner extends Spinner {

	/**
	 * items and selection always have the same length, and every method indexes one by the other.
	 */
	private String[] items = new String[0];
	private boolean[] selection = new boolean[0];
	private String preSelection = "";
	private ArrayAdapter<String> simpleAdapter;

	public MultiSelectSpinner(Context context) {
		super(context);
		init(context);
	}

	public MultiSelectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		simpleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		// super.setAdapter is used, so the spinner always shows this single-entry adapter.
		super.setAdapter(simpleAdapter);
		refreshDisplay();
	}

	/**
	 * Abre el dialogo de seleccion multiple en lugar del desplegable normal.
	 */
	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The dialog writes straight into selection. OK only closes it, so there is no step that
		// restores an earlier choice.
		builder.setMultiChoiceItems(items, selection, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				selection[which] = isChecked;
				refreshDisplay();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
		// Returning true marks the click as handled, so the normal dropdown never opens.
		return true;
	}

	/**
	 * Fija las opciones a partir de las descripciones de las regiones y borra la seleccion.
	 */
	public void setItemsRegion(List<Region> regions) {
		items = new String[regions.size()];
		for (int i = 0; i < regions.size(); i++) {
			items[i] = regions.get(i).getDescription();
		}
		// Clears every choice. Call setSelection after setItemsRegion, not before.
		selection = new boolean[items.length];
		refreshDisplay();
	}

	/**
	 * Marca exactamente las descripciones dadas; las desconocidas se ignoran.
	 */
	public void setSelection(List<String> selected) {
		for (int i = 0; i < selection.length; i++) {
			selection[i] = false;
		}
		for (String sel : selected) {
			for (int j = 0; j < items.length; j++) {
				// Exact, case-sensitive match. A description that appears twice marks every entry
				// with it.
				if (items[j].equals(sel)) {
					selection[j] = true;
				}
			}
		}
		refreshDisplay();
	}

	/**
	 * Texto que se muestra mientras no hay nada elegido.
	 */
	public void setPreSelection(String text) {
		preSelection = text;
		refreshDisplay();
	}

	/**
	 * Devuelve las descripciones elegidas en el orden de la lista.
	 */
	public List<String> getSelectedStrings() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			if (selection[i]) {
				selected.add(items[i]);
			}
		}
		return selected;
	}

	private void refreshDisplay() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (selection[i]) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(items[i]);
			}
		}
		// For example "Madrid, Barcelona". With nothing picked it shows preSelection, which starts
		// as "".
		String text = sb.length() > 0 ? sb.toString() : preSelection;

		// Notification is off during clear and add, so the spinner gets one change notice instead
		// of two.
		simpleAdapter.setNotifyOnChange(false);
		simpleAdapter.clear();
		simpleAdapter.add(text);
		simpleAdapter.notifyDataSetChanged();
	}
}
