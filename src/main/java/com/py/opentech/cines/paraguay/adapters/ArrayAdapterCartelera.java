/*
 * Adapts a JSONArray of movies to list rows. The constructor copies each element into the
 * ArrayAdapter's own list, and add(JSONArray) appends later pages to it. getView fills a new or
 * recycled row with the title and the poster, which the universal-image-loader singleton loads
 * into the ImageView. Each row's click listener calls detalles, which a subclass overrides to open
 * another screen with other extras.
 */
package com.py.opentech.cines.paraguay.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.PeliculaDetalles;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per movie, its poster and its title. A tap on a row opens the movie's details.
 */
public class ArrayAdapterCartelera extends ArrayAdapter<JSONObject> {

	/**
	 * Kept because getView inflates the row itself instead of relying on ArrayAdapter's default
	 * view.
	 */
	private final int layout;

	public ArrayAdapterCartelera(Context context, int resource, JSONArray peliculas,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		layout = resource;
		add(peliculas);
	}

	// Agrega al final de la lista las peliculas de una pagina nueva.
	public void add(JSONArray peliculas) {
		for (int i = 0; i < peliculas.length(); i++) {
			add(peliculas.optJSONObject(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView;
		// A recycled row keeps its old views and listener, so every field and the listener are set
		// again below.
		if (fila == null) {
			fila = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		final JSONObject pelicula = getItem(position);
		TextView titulo = fila.findViewById(R.id.tituloPelicula);
		titulo.setText(pelicula.optString("titulo"));
		ImageView imagen = fila.findViewById(R.id.imagenPelicula);
		// optString gives "" when imagen is missing.
		ImageLoader.getInstance().displayImage(pelicula.optString("imagen"), imagen);
		// The listener is replaced on every bind, so a reused row opens the movie it now shows
		// rather than its earlier one.
		fila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(detalles(pelicula));
			}
		});
		return fila;
	}

	// Los extras que lee PeliculaDetalles; "cines" solo para una pelicula en cartelera.
	protected Intent detalles(JSONObject pelicula) {
		Intent intent = new Intent(getContext(), PeliculaDetalles.class);
		putExtras(intent, pelicula, "titulo", "argumento", "detalles", "fecha_estreno", "trailer");
		intent.putExtra("urlImage", pelicula.optString("imagen"));
		if (pelicula.has("cines")) {
			// Passed as JSON text, since an Intent extra cannot hold a JSONArray itself.
			intent.putExtra("cines", pelicula.optJSONArray("cines").toString());
		}
		return intent;
	}

	static void putExtras(Intent intent, JSONObject pelicula, String... claves) {
		for (String clave : claves) {
			// optString gives "" for a missing key, so every named extra is always set.
			intent.putExtra(clave, pelicula.optString(clave));
		}
	}
}
