/*
 * Movie detail screen for one cinema room, built mostly from intent extras passed by the previous
 * screen. onCreate fills the title, synopsis, details, schedules and cinema name from those extras
 * and downloads the poster with downloadImage, which calls getBitmapFromURL. The embedded YouTube
 * player is initialised with this activity as listener, and on success it cues the video ID
 * extracted from the "trailer" extra. HTTPConnect fetches cinema schedules into mJSON and shows a
 * connection toast if the fetch fails. Like the other tasks, its onPostExecute runs after onCreate
 * returns, so fields such as contexto are set by then.
 */
package com.py.opentech.cines.paraguay;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.opentech.py.cines.paraguay.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SalasDetalles extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {
	/**
	 * Holds the trailer link; it stays null when the extra is missing, and onInitializationSuccess
	 * checks for that.
	 */
	String URL = "";
	private JSONObject mJSON;
	ImageView movieImagen;
	ImageButton Back;
	TextView textHora;
	TextView txtSub;
	TextView castellano;
	TextView subtitulada;
	SalasDetalles contexto;
	String urlImage;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detalles_salas);
		castellano = findViewById(R.id.castellano);
		subtitulada = findViewById(R.id.subtitulada);

		// Started before contexto is assigned; that is harmless because its onPostExecute, which
		// uses contexto, runs only after this method finishes.
		new HTTPConnect().execute("");
		Typeface tfSala = Typeface.createFromAsset(this.getAssets(),
				"fonts/Oswald-Bold.ttf");
		TextView textCineSala = findViewById(R.id.cineEnSala);
		Intent intent = getIntent();
		name = intent.getExtras().getString("name");
		Log.e("name", name);
		textCineSala.setText(name);
		textCineSala.setTypeface(tfSala);
		movieImagen = findViewById(R.id.movieImagen);
		Back = findViewById(R.id.Back);
		buttonBackListener();
		contexto = this;
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/Oswald-Bold.ttf");
		TextView txt1 = findViewById(R.id.titulo1);
		TextView txt2 = findViewById(R.id.titulo2);
		TextView txt3 = findViewById(R.id.titulo3);
		TextView txt4 = findViewById(R.id.titulo4);
		TextView text_title = findViewById(R.id.movieTitle);
		txt1.setTypeface(tf);
		txt2.setTypeface(tf);
		txt3.setTypeface(tf);
		txt4.setTypeface(tf);
		text_title.setTypeface(tf);

		YouTubePlayerView youtubeView = findViewById(R.id.youtube_view);
		// Initialisation finishes asynchronously and reports back through onInitializationSuccess
		// or onInitializationFailure.
		youtubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

		Typeface regular = Typeface.createFromAsset(this.getAssets(),
				"fonts/Oswald-Regular.ttf");
		Typeface light = Typeface.createFromAsset(this.getAssets(),
				"fonts/Oswald-Light.ttf");

		TextView textView1 = findViewById(R.id.textView1);
		String argumentoText = intent.getExtras().getString("argumento");
		textView1.setTypeface(light);
		textView1.setText(argumentoText);

		TextView textView2 = findViewById(R.id.textView2);
		String detalles = intent.getExtras().getString("detalles");
		textView2.setTypeface(light);
		textView2.setText(detalles);

		TextView textPeliPremier = findViewById(R.id.fecha_de_estreno);
		String estreno = intent.getExtras().getString("fecha_estreno");
		textPeliPremier.setTypeface(regular);
		textPeliPremier.setText(estreno);

		// The premiere date is filled in but then hidden, so it never shows on this screen.
		textPeliPremier.setVisibility(View.GONE);

		textHora = findViewById(R.id.hora_cas);
		String horarioCas = intent.getExtras().getString("horario");
		Log.e("horario", horarioCas);
		textHora.setText(horarioCas);

		txtSub = findViewById(R.id.hora_sub);
		String horarioAlter = intent.getExtras().getString(
				"horario_subtitulada");
		Log.e("horario2", horarioAlter);
		txtSub.setText(horarioAlter);

		String movieTitle = intent.getExtras().getString("titulo");
		text_title.setText(movieTitle);

		// Read by onInitializationSuccess, which cues nothing when the "trailer" extra is absent.
		URL = intent.getExtras().getString("trailer");

		 urlImage = intent.getExtras().getString("urlImage");

		// The poster is fetched off the main thread and set on movieImagen when the download
		// finishes.
		new downloadImage(movieImagen).execute(urlImage);

	}

	public void buttonBackListener() {
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		// When wasRestored is true the player keeps its restored video and position, so nothing is
		// cued over it.
		if (!wasRestored && URL != null) {
			String regex = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*";
			Pattern compiledPattern = Pattern.compile(regex);
			Matcher matcher = compiledPattern.matcher(URL);

			// matches() needs the whole link to fit the pattern, so a link with none of the
			// markers cues nothing and shows no message.
			if (matcher.matches()) {
				String videoID = matcher.group(1);
				player.cueVideo(videoID);
			}
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		Toast.makeText(this, "Ha ocurrido un error, vuelve a intentarlo",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The player view itself acts as the provider used for initialisation.
	 */
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Carries the decoded bitmap from the worker thread to onPostExecute; a null bitmap clears the
	 * ImageView.
	 */
	public class downloadImage extends AsyncTask<String, Void, Void> {
		Bitmap bitmap;
		ImageView imagen;

		public downloadImage(ImageView imagen) {
			this.imagen = imagen;
		}

		@Override
		protected Void doInBackground(String... params) {
			bitmap = getBitmapFromURL(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imagen.setImageBitmap(bitmap);
		}
	}

	/**
	 * Opens a plain HTTP(S) connection and decodes the response stream; it returns null on an
	 * IOException, and also when the stream cannot be decoded.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			java.net.URL url = new java.net.URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the cinema schedules into mJSON; on failure it shows a toast asking the user to
	 * check their connection.
	 */
	public class HTTPConnect extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				mJSON = JSONManager.getCinesHorarios();
				Log.e("response", "ok");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
			return "ok";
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

					// Only checks that a "data" object exists; if it is missing, the exception is
					// logged and nothing changes on screen.
					mJSON.getJSONObject("data");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("response", "devolvio null");
				Toast.makeText(contexto,
						"Hubo un error. Verifica tu conexi\u00F3n a internet.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
