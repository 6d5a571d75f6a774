/*
 * Shows a paged list of movies in a ListView, fetched through JSONManager on background threads.
 * onCreate sets up the shared image loader with rounded, cached images. onCreateView wires the
 * views, installs an empty adapter with a hidden footer row and starts the first HTTPConnect at
 * offset 0. Each HTTPConnect stores the response in mJSON in doInBackground and reads it back in
 * onPostExecute on the UI thread, appending the movies to miadapter; tapping the footer goes
 * through nextPage to start the next one. loadExtras fetches without an offset and replaces the
 * whole adapter instead.
 */
package com.py.opentech.cines.paraguay.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.JSONManager;
import com.py.opentech.cines.paraguay.adapters.ArrayAdapterCartelera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRCartelera extends Fragment {

	private ListView lvCartelera;
	Context contexto;
	ArrayAdapterCartelera miadapter;
	ImageView imgCartelera;
	TextView tapCartelera, msjCartelera;
	RelativeLayout salaCartelera;
	/**
	 * Set in a task's doInBackground and read in that task's onPostExecute, which AsyncTask runs
	 * on the UI thread after doInBackground returns.
	 */
	private JSONObject mJSON;
	int numPage = 1;
	View footer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(25)).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// definir el contexto local
		contexto = getActivity();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options).build();
		// ImageLoader is a singleton, so this configuration applies to every image loaded through
		// it, not only this list.
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cartelera, null, false);
		// vincula el elemento del layout con su respectiva vista
		lvCartelera = view.findViewById(R.id.lvCartelera);
		imgCartelera = view.findViewById(R.id.carteleraVacia);
		msjCartelera = view.findViewById(R.id.carteleraWarning);
		tapCartelera = view.findViewById(R.id.carteleraRetap);
		salaCartelera = view.findViewById(R.id.relCartelera);
		
		miadapter = new ArrayAdapterCartelera(contexto, R.layout.display_movies, new JSONArray(), 0);
		lvCartelera.setAdapter(miadapter);
		
		// Elementos del ListView para realizar el AutoLoad
		LayoutInflater inflating = (LayoutInflater) contexto.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		footer = inflating.inflate(R.layout.footer_view, null, false);
		
		// Kept hidden until the first response arrives, so more rows cannot be requested before
		// the list has any.
		footer.setVisibility(View.GONE);
		
		
		// The footer becomes the last row of the list and is included in lvCartelera.getCount(),
		// which nextPage relies on.
		lvCartelera.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			int page;
			
			@Override
			public void onClick(View arg0) {
				nextPage(page);
			}
		});
		
		// The first load starts at offset 0; the empty-string argument is not read by
		// doInBackground.
		new HTTPConnect(0).execute("");
		
		return view;
	}
	
	public void nextPage(int page) {
		
		Log.e("Final","sgte pagina");
		// getCount() includes the footer row, so subtracting one gives the number of adapter rows;
		// with 10 movies plus the footer, getCount() is 11 and the next request gets 10.
		int last = lvCartelera.getCount()-1;
		Log.e("nextPage lvCartelera","nextPage: "+last);
		new HTTPConnect(last).execute();
	}
	
	public class loadExtras extends AsyncTask<String, String, String> {
		int page;
		ProgressDialog dialogo;
		
		@Override
		protected String doInBackground(String... params) {
			String resultado = null;
			try {

				mJSON = JSONManager.getCarteleraII();

				Log.e("Data", mJSON.toString());
				resultado = "ok";

			}// try
			catch (JSONException e) {

				e.printStackTrace();
			}// catch
			return resultado;
		}// doInBackground

		// onPreExecute
		protected void onPreExecute() {
			// A modal, indeterminate dialog is shown on the UI thread before the background fetch,
			// and onPostExecute dismisses it whatever the result.
			dialogo = ProgressDialog.show(contexto, "", "Cargando...", true);
			super.onPreExecute();
		}// onPreExecute

		// onPostExecute
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialogo.dismiss();
			// Pregunta si hay algún resultado
			if (result != null) {

				Log.d("response", result.toString());

				try {
				
				// Expects the response shaped as {"data":{"movies":[...]}}; a missing key throws
				// JSONException and leads to the empty-state branch.
				JSONArray datos = mJSON.getJSONObject("data").getJSONArray("movies");

				// Swaps in a new adapter holding only these movies rather than appending to
				// miadapter.
				lvCartelera.setAdapter(new ArrayAdapterCartelera(getActivity(), R.layout.display_movies, datos, 0));
				lvCartelera.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
					catch (JSONException e) {
					imgCartelera.setVisibility(View.VISIBLE);
					msjCartelera.setVisibility(View.VISIBLE);
					tapCartelera.setVisibility(View.VISIBLE);
					lvCartelera.setVisibility(View.GONE);
				}
					
					} else {
						Log.d("response", "devolvio null");
						Toast.makeText(getActivity(), "Parece que no estas conectado a internet. " +
								"Verifica tu conexi\u00F3n y vuelve a intentarlo.", Toast.LENGTH_LONG).show();
					}

				}// onPostExecute
		}
	
	public class HTTPConnect extends AsyncTask<String, String, String> {
		int page;
		ProgressDialog dialogo;
		
		public HTTPConnect(int page){
			this.page = page;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultado = null;
			try {

				// page is the row count computed in nextPage, or 0 for the first load.
				mJSON = JSONManager.getCartelera(page);

				Log.e("Data", mJSON.toString());
				resultado = "ok";

			}// try
			catch (JSONException e) {

				e.printStackTrace();
			}// catch
			return resultado;
		}// doInBackground

		// onPreExecute
		protected void onPreExecute() {
			dialogo = ProgressDialog.show(contexto, "", "Cargando...", true);
			super.onPreExecute();
		}// onPreExecute

		// onPostExecute
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Made visible before the result is checked, so after a failed fetch the footer stays
			// tappable for another try.
			footer.setVisibility(View.VISIBLE);
			
			dialogo.dismiss();
			// Pregunta si hay algún resultado
			if (result != null) {

				Log.d("response", result.toString());

				try {
				
				JSONArray datos = mJSON.getJSONObject("data").getJSONArray("movies");
				// Adds the new movies after the rows already shown, so earlier pages stay in the
				// list.
				miadapter.add(datos);
				
				}
				catch (JSONException e) {
					// Any parse failure, such as a response without data.movies, is taken as the
					// end of the list; hiding the footer stops further page requests.
					footer.setVisibility(View.GONE);
					Toast.makeText(contexto, "No hay más peliculas para mostrar.", Toast.LENGTH_LONG).show();
				}
					
					} else {
						Log.d("response", "devolvio null");
						Toast.makeText(getActivity(), "Parece que no estas conectado a internet. " +
				"Verifica tu conexi\u00F3n y vuelve a intentarlo.", Toast.LENGTH_LONG).show();
					}

				}// onPostExecute
		}

}
