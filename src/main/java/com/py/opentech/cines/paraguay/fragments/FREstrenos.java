/*
 * Shows new releases in a paged ListView. onCreateView installs an empty adapter with a hidden
 * footer and starts HTTPConnect at offset 0, and each footer tap starts another HTTPConnect
 * through nextPage. The task stores the response in mJSON on the background thread. On the UI
 * thread it then appends data.movies to miadapter or, on a parse failure, hides the footer. Images
 * are cached in memory and on disk, without rounding.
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
import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.JSONManager;
import com.py.opentech.cines.paraguay.adapters.ArrayAdapterCartelera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FREstrenos extends Fragment {

	private ListView lvEstreno;
	Context contexto;
	ArrayAdapterCartelera miadapter;
	ImageView imgEstreno;
	TextView tapEstreno, msjEstreno;
	View footer;
	RelativeLayout salaEstreno;
	TextView msg;
	private JSONObject mJSON;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		// definir el contexto local
		contexto = getActivity();

		// definicion para UILImageLoader
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options).build();
		// Configures the process-wide ImageLoader singleton, so the options set here are shared
		// with every other user of it.
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_estreno, null, false);
		// vincula el elemento del layout con su respectiva vista
		lvEstreno = view.findViewById(R.id.lvEstreno);
		imgEstreno = view.findViewById(R.id.estrenoVacia);
		msjEstreno = view.findViewById(R.id.estrenoWarning);
		tapEstreno = view.findViewById(R.id.estrenoRetap);
		salaEstreno = view.findViewById(R.id.relEstreno);
		
		
		miadapter = new ArrayAdapterCartelera(contexto, R.layout.display_movies, new JSONArray(), 0);
		lvEstreno.setAdapter(miadapter);

		LayoutInflater inflating = (LayoutInflater) contexto.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		
		footer = inflating.inflate(R.layout.footer_view, null, false);
		
		// Hidden until the first page has loaded, so no extra page can be requested early.
		footer.setVisibility(View.GONE);
		
		lvEstreno.addFooterView(footer);
		
		footer.setOnClickListener(new View.OnClickListener() {
			int page;
			@Override
			public void onClick(View arg0) {
				nextPage(page);
			}
		});
		
		// Llama al metodo HTTPConnect para conectar con el JSONObject del servidor
		new HTTPConnect(0).execute("");
		
		return view;
	}
	
	public void nextPage(int page) {
		Log.e("Final","sgte pagina");
		// getCount() counts the footer too, so 8 releases plus the footer give 9 and the request
		// uses offset 8.
		int last = lvEstreno.getCount()-1;
		new HTTPConnect(last).execute();
	}

	public class HTTPConnect extends AsyncTask<String, String, String> {
		ProgressDialog dialogo;
		int page;

		public HTTPConnect(int page){
			this.page = page;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultado = null;
			
			try {
				// Only JSONException is caught; resultado then stays null and onPostExecute shows
				// the connection message.
				mJSON = JSONManager.getEstrenos(page);
				resultado = "ok";
			}
			catch (JSONException e) { 
				e.printStackTrace();
			}
			return resultado;
		}// doInBackground

		// onPreExecute
		protected void onPreExecute() {
			// Blocks the screen with a progress dialog until onPostExecute dismisses it.
			dialogo = ProgressDialog.show(contexto, "", "Cargando...", true);
			super.onPreExecute();
		}// onPreExecute

		// onPostExecute
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			dialogo.dismiss();
			// Shown before the result is checked, so a failed load can be retried from the footer.
			footer.setVisibility(View.VISIBLE);
			// Pregunta si hay algún resultado
			if (result != null) {
				Log.d("response", result.toString());
				
				
				try {
					// Expects {"data":{"movies":[...]}}; a missing key lands in the catch below.
					JSONArray datos = mJSON.getJSONObject("data").getJSONArray("movies");
				miadapter.add(datos);
				}
				catch (JSONException e){
					
					e.printStackTrace();
					// A parse failure is read as no more releases, so the footer is hidden and
					// paging stops.
					footer.setVisibility(View.GONE);
					Toast.makeText(contexto, "No hay más peliculas para mostrar.", Toast.LENGTH_LONG).show();
	
					}
			}else {
				Log.d("response", "devolvio null");
				Toast.makeText(getActivity(), "Parece que no estas conectado a internet. " +
						"Verifica tu conexi\u00F3n.", Toast.LENGTH_LONG).show();
				}
			}
		}

}
