/*
 * Turns the cinema array of the cines reply into rows. The constructor copies every element in.
 * getView inflates a fresh row each time and fills the name, then both time lines through horario.
 */
package com.py.opentech.cines.paraguay.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.opentech.py.cines.paraguay.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per cinema with its Castellano and Subtitulada times; an empty one is hidden with its
 * label.
 */
public class ArrayAdapterHorarios extends ArrayAdapter<JSONObject> {

	private final int layout;

	public ArrayAdapterHorarios(Context context, int resource, JSONArray cines) {
		super(context, resource);
		layout = resource;
		for (int i = 0; i < cines.length(); i++) {
			add(cines.optJSONObject(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so a row whose labels were hidden for one cinema is never
		// reused for another.
		View fila = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		JSONObject cine = getItem(position);
		TextView nombre_cine = fila.findViewById(R.id.nombre_cine);
		nombre_cine.setText(cine.optString("cine"));
		horario(fila, R.id.castellano, R.id.hora_cas, cine.optString("horario"));
		horario(fila, R.id.subtitulada, R.id.hora_sub, cine.optString("horario_subtitulada"));
		return fila;
	}

	/**
	 * titulo is the id of the label and horas the id of the times text in the row; both are hidden
	 * together.
	 */
	private static void horario(View fila, int titulo, int horas, String horario) {
		TextView texto = fila.findViewById(horas);
		texto.setText(horario);
		// Only an exact empty string hides the pair; a missing key also gives "" through
		// optString.
		if (horario.equals("")) {
			fila.findViewById(titulo).setVisibility(View.GONE);
			texto.setVisibility(View.GONE);
		}
	}
}
