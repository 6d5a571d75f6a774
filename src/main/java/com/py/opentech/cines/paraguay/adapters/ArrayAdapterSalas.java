/*
 * Keeps ArrayAdapterCartelera's rows and changes only what a tap opens: SalasDetalles, with the
 * movie's times at this cinema and the name set through setStringName.
 */
package com.py.opentech.cines.paraguay.adapters;

import android.content.Context;
import android.content.Intent;

import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.SalasDetalles;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The movies showing at one cinema, in display_movies rows (PorCines passes 0 as the resource).
 * A tap on a row opens the movie's details at that cinema.
 */
public class ArrayAdapterSalas extends ArrayAdapterCartelera {

	/**
	 * Null until setStringName is called. detalles reads it at tap time, so a name set after the
	 * rows exist still reaches the screen.
	 */
	String name;

	public ArrayAdapterSalas(Context context, int resource, JSONArray peliculas) {
		// The resource argument is ignored and the rows always use display_movies; 0 goes in as
		// the text view id.
		super(context, R.layout.display_movies, peliculas, 0);
	}

	// El nombre del cine, que SalasDetalles muestra.
	public void setStringName(String name) {
		this.name = name;
	}

	@Override
	protected Intent detalles(JSONObject pelicula) {
		Intent intent = new Intent(getContext(), SalasDetalles.class);
		// The two horario keys are this cinema's times for the movie; the cines array is not
		// passed.
		putExtras(intent, pelicula, "titulo", "argumento", "detalles", "fecha_estreno",
				"horario", "horario_subtitulada", "trailer");
		intent.putExtra("urlImage", pelicula.optString("imagen"));
		intent.putExtra("name", name);
		return intent;
	}
}
