/*
 * Shows the movies playing in one cinema room picked on an earlier screen, plus a tappable
 * promotional banner. onCreate reads the "nombre" and "salaId" extras and starts two AsyncTasks,
 * HTTPConnect and showBannerSala. HTTPConnect fetches the room's movies through
 * JSONManager.getSalas into mJSON and then fills the list or shows the empty-state views.
 * showBannerSala fetches banners, shows the first one's image and opens its body text as a URI on
 * tap. Both tasks' onPostExecute run on the main thread after onCreate returns, so the ImageLoader
 * setup and the name field are already in place when they run.
 */
package com.py.opentech.cines.paraguay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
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
import com.py.opentech.cines.paraguay.adapters.ArrayAdapterSalas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

public class PorCines extends Activity {
	/**
	 * Written by HTTPConnect on its worker thread and read in its onPostExecute; each reload
	 * replaces it.
	 */
	private JSONObject mJSON;
	/**
	 * Filled by showBannerSala in the background and read only by its onPostExecute.
	 */
	private JSONObject banners;
	private ListView cines_por_sala;
	Context contexto;
	ImageButton buttonBackCines;
	RelativeLayout sala;
	TextView mensaje;
	TextView tap;
	ImageView imageNull;
	ImageView banner;


	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cines_por_sala);
		contexto = this;
		banner = findViewById(R.id.bannerSala);
		// Images are drawn with rounded corners of radius 25 and cached in memory and on disk;
		// these become the ImageLoader defaults below.
		DisplayImageOptions option = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(25)).cacheInMemory(true).cacheOnDisk(true).build();
		// Started before ImageLoader is initialised, but displayImage is only called from
		// onPostExecute, which is queued on the main thread behind this onCreate.
		new showBannerSala().execute();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PorCines.this).defaultDisplayImageOptions(option).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
		cines_por_sala = findViewById(R.id.cines_sala);
		// The argument is ignored; doInBackground takes the room id from the launching intent.
		new HTTPConnect().execute("");
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald-Bold.ttf");
		imageNull = findViewById(R.id.imagenVacia);
		mensaje = findViewById(R.id.warning);
		tap = findViewById(R.id.retap);
		sala = findViewById(R.id.rlSalas);
		tap.setTypeface(tf);
		mensaje.setTypeface(tf);
		TextView textCineSala = findViewById(R.id.nombreSala);
		Intent intent = getIntent();
		name = intent.getExtras().getString("nombre");
		textCineSala.setText(name);
		textCineSala.setTypeface(tf);



        // Tapping the empty-state area reruns the same load, so a failed or empty response can be
        // retried.
        sala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            new HTTPConnect().execute("");
            }
        });



		buttonBackCines = findViewById(R.id.buttonBackCines);
		buttonBackCines.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				finish();
            }
        });
    }
	/**
	 * Loads the room's movies off the main thread and swaps between the list and the empty-state
	 * views.
	 */
	public class HTTPConnect extends AsyncTask<String, String, String> {
		ProgressDialog dialogo;

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Intent intent = getIntent();
				// The id is sent as an int extra and converted to a string for
				// JSONManager.getSalas; for example, 7 becomes "7".
				String salaId = String.valueOf(intent.getExtras().getInt("salaId"));
				mJSON = JSONManager.getSalas(salaId);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A null result is how onPostExecute tells a failed fetch apart from a successful
				// one.
				return null;
			}
			return "ok";
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate, blocking dialog; it is dismissed in onPostExecute whether or not the
			// load worked.
			dialogo = ProgressDialog.show(PorCines.this, "",
					"Cargando...", true);
			 super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogo.dismiss();
			if (result != null) {
				Log.d("response", result.toString());

				try {

					// Expected shape is {"data":{"movies":[...]}}; a missing key swaps the list
					// for the empty-state views, and a later load with movies swaps it back.
					JSONObject jsonObject = mJSON.getJSONObject("data");
					JSONArray array = jsonObject.getJSONArray("movies");
					Log.e("cines en sala","nombre: "+array.toString());
					ArrayAdapterSalas adapter = new ArrayAdapterSalas(
							PorCines.this, 0, array);
					// The adapter receives the cinema name read in onCreate, which is set by the
					// time this runs.
					adapter.setStringName(name);
					cines_por_sala.setAdapter(adapter);
					cines_por_sala.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					cines_por_sala.setVisibility(View.VISIBLE);
					imageNull.setVisibility(View.GONE);
					mensaje.setVisibility(View.GONE);
					tap.setVisibility(View.GONE);
				} catch (JSONException e) {
					imageNull.setVisibility(View.VISIBLE);
					mensaje.setVisibility(View.VISIBLE);
					tap.setVisibility(View.VISIBLE);
					cines_por_sala.setVisibility(View.GONE);
				}
			} else {
				// On a failed fetch only a toast is shown; the list and empty-state views keep
				// whatever state they already had.
				Log.d("response", "devolvio null");
				Toast.makeText(contexto,
						"Hubo un error. Verifica tu conexi\u00F3n a internet.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Fetches the banner list in the background and, on success, binds the first banner's image
	 * and tap action.
	 */
	public class showBannerSala extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				banners = JSONManager.getBanners();
				Log.e("Data main",banners.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return "worked";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.d("response", result.toString());
				try {
					// Only element 0 is used; an empty or missing "data" array throws and lands in
					// the catch below, leaving the banner without image or click handler.
					JSONObject finalBanner = banners.getJSONArray("data").getJSONObject(0);
					String url = finalBanner.getString("image_header");
					Whitelist white = Whitelist.none();

					String body = finalBanner.getString("body");
					// Whitelist.none() strips every tag and keeps only text, e.g. "<p>abc</p>"
					// becomes "abc"; that text, its entities such as &amp; decoded, is then parsed
					// as the URI opened on tap.
					final String finalBody = Parser.unescapeEntities(Jsoup.clean(body, white), false);
					Log.e("test url", finalBody);
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, banner);

					Log.e("url img", url);
					banner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URI is parsed at tap time from text captured when the banner
							// loaded.
							Uri uri = Uri.parse(finalBody);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
