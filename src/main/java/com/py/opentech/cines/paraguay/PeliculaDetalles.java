/*
 * Shows one movie's details, all of them passed in as intent extras: title, synopsis, details,
 * release date, poster URL, trailer URL and an optional JSON list of cinemas with showtimes.
 * onCreate fills the text views and starts a background fetch of all cinema schedules for a list
 * adapter. It also downloads the poster on a worker thread and initialises a YouTube player whose
 * callback cues the trailer. When the cines extra is present, each entry becomes an inflated row
 * in horarios_cines and the release date is hidden; otherwise the schedule area and its heading
 * are hidden. Background results reach the views only in onPostExecute, on the main thread, after
 * onCreate has returned.
 */
package com.py.opentech.cines.paraguay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.adapters.ArrayAdapterHorarios;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeliculaDetalles extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

    /**
     * Trailer link taken from the trailer extra and read by onInitializationSuccess. It is a
     * String field that happens to share its name with java.net.URL.
     */
    String URL="";
    /**
     * Written by HTTPConnect on a worker thread and read in its onPostExecute.
     */
    private JSONObject mJSON;
    /**
     * Container for the rows built from the cines extra.
     */
    private LinearLayout horarios_cines;
    /**
     * Filled by HTTPConnect's adapter with the fetched schedules; it is separate from the rows in
     * horarios_cines.
     */
    private ListView lista_hora_cine;
    ImageView movieImage;
    Context contexto;
    String urlImage;
    ImageButton buttonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detalles_pelicula);

        // Radius 0 gives the images square corners.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(0)) //rounded corners
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);


        // Obtenemos los horarios de los cines.
        HTTPConnect conexion = new HTTPConnect();
        // Starting the task before the views are looked up still works, because onPostExecute runs
        // on the main thread only after onCreate returns. By then lista_hora_cine and contexto are
        // set.
        conexion.execute("");

        horarios_cines = findViewById(R.id.horarios_cines);
        lista_hora_cine = findViewById(R.id.horario_pelicula);
        movieImage = findViewById(R.id.movieImage);
        buttonBack=findViewById(R.id.buttonBack);
        buttonBackListener();
        horarios_cines.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, stops the parent from intercepting touches so that gestures
                        // inside the schedule area reach it. On release the parent may intercept
                        // again.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                v.onTouchEvent(event);
                return false;
            }
        });

        contexto=this;
        // Cargamos la fuente con la que vamos a escribir los textos

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        // Encontramos los text views y les colocamos el tipo de fuente.
        TextView TITULO1 = findViewById( R.id.titulo1 );
        TITULO1.setTypeface(font);

        TextView TITULO2 = findViewById( R.id.titulo2 );
        TITULO2.setTypeface(font);

        TextView TITULO3 = findViewById( R.id.titulo3 );
        TITULO3.setTypeface(font);

        TextView TITULO4 = findViewById( R.id.titulo4 );
        TITULO4.setTypeface(font);

        TextView movieTitle= findViewById( R.id.movieTitle );
        movieTitle.setTypeface(font);

        // Tipo de fuentes para los textos
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
        Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");

        // Parte del código que se encarga de elegir el texto que llega desde el intent y vincularlo.
        TextView argumento = findViewById( R.id.textView1 );
        // getExtras() must not be null, so the activity has to be started with extras or this line
        // throws.
        String Argumento = getIntent().getExtras().getString("argumento");
        argumento.setTypeface(font3);
        argumento.setText(Argumento);
        // Parte del código que se encarga de elegir el texto que llega desde el intent y vincularlo.
        TextView detalles = findViewById( R.id.textView2 );
        String Detalles = getIntent().getExtras().getString("detalles");
        detalles.setTypeface(font3);
        detalles.setText(Detalles);

        //Establecemos las fuentes de los apartados y titulos
        TextView fecha = findViewById( R.id.fecha_de_estreno );
        String Estreno = getIntent().getExtras().getString("fecha_estreno");
        fecha.setText(Estreno);
        fecha.setTypeface(font2);

        //Establecemos el texto de los valores.
        String Titulo = getIntent().getExtras().getString("titulo");
        movieTitle.setText(Titulo);

        URL = getIntent().getExtras().getString("trailer");
        YouTubePlayerView youTubeView = findViewById(R.id.youtube_view);
        // The player reports back through onInitializationSuccess or onInitializationFailure on
        // this activity.
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

        String cines= getIntent().getExtras().getString("cines");
        urlImage= getIntent().getExtras().getString("urlImage");

        // The poster is fetched on a worker thread, and the ImageView is set when the download
        // finishes, to null if the download failed.
        new downloadImage(movieImage).execute(urlImage);
        // cines is the text of a JSON array, and each element needs the keys cine, horario and
        // horario_subtitulada.
        if(cines!=null){
            JSONArray cinesNombre = null;
            try {
                cinesNombre = new JSONArray(cines);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for(int i = 0; i< cinesNombre.length(); i++) {

                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);

                // One row is inflated per cinema, without a parent, and it is added to
                // horarios_cines at the end of the try block.
                View ll1 = inflater.inflate(R.layout.lista_horarios, null);
                TextView nombre_cine = ll1.findViewById(R.id.nombre_cine);
                nombre_cine.setTypeface(font);
                try {
                    nombre_cine.setText(cinesNombre.getJSONObject(i).getString("cine"));
                    TextView horarioCast = ll1.findViewById(R.id.hora_cas);
                    horarioCast.setText(cinesNombre.getJSONObject(i).getString("horario"));
                    TextView horarioSub = ll1.findViewById(R.id.hora_sub);
                    horarioSub.setText(cinesNombre.getJSONObject(i).getString("horario_subtitulada"));
                    TextView castellano = ll1.findViewById(R.id.castellano);
                    TextView subtitulada = ll1.findViewById(R.id.subtitulada);
                    // An empty showtime hides both its label and its time. For example, horario ""
                    // with horario_subtitulada "18:00" leaves only the subtitled line visible.
                    if (cinesNombre.getJSONObject(i).getString("horario").equals("")) {
                        castellano.setVisibility(View.GONE);
                        horarioCast.setVisibility(View.GONE);
                    }
                    if (cinesNombre.getJSONObject(i).getString("horario_subtitulada").equals("")) {
                        subtitulada.setVisibility(View.GONE);
                        horarioSub.setVisibility(View.GONE);
                    }
                    // This is the last statement in the try block, so a row missing any key throws
                    // before it and is never added.
                    horarios_cines.addView(ll1);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            // When per-cinema showtimes are listed, the release date is hidden.
            fecha.setVisibility(View.GONE);

        }else{
            // Without a cines extra, the schedule area and its heading TITULO3 are hidden instead.
            horarios_cines.setVisibility(View.GONE);
            TITULO3.setVisibility(View.GONE);

        }

    }

    public void buttonBackListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // Closing the activity returns to whichever screen started it.
                 PeliculaDetalles.this.finish();

            }

        });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player,
                                        boolean wasRestored) {
        // When wasRestored is true the player keeps its restored video, so nothing is cued; a null
        // trailer extra also skips cueing.
        if (!wasRestored && URL != null) {
            Pattern pattern = Pattern.compile(".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*");
            Matcher matcher = pattern.matcher(URL);
            if (matcher.matches()) {
                // cueVideo loads the video without starting playback.
                player.cueVideo(matcher.group(1));
           }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

        Toast.makeText(PeliculaDetalles.this, "Ha ocurrido un error, vuelve a intentarlo", Toast.LENGTH_LONG).show();
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Returns the same view that onCreate initialised, as the player provider.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
    }



    /**
     * Makes a blocking network call, so it must run off the main thread, as downloadImage does. It
     * returns null on an IOException, and decodeStream itself returns null when the data is not a
     * decodable image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            // Here URL names the java.net.URL type rather than the String field; Java resolves the
            // name by context.
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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


    public class downloadImage extends AsyncTask<String, Void, Void>
    {
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask makes the write
         * visible to the main thread.
         */
        Bitmap bitmap;
        ImageView imagen;
        public downloadImage(ImageView img)
        {
            imagen=img;

        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first URL passed to execute is used.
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
     * Fetches all cinema schedules. A status of "ok" marks success and null marks a parse failure,
     * which onPostExecute turns into a toast.
     */
    public class HTTPConnect extends AsyncTask<String, String, String> {
        protected void onPreExecute() {

            super.onPreExecute();

        }

        protected String doInBackground(String... args) {


            String status = "ok";
            try {
                mJSON = JSONManager.getCinesHorarios();

                Log.e("response", "ok");
            } catch (JSONException e) {
                e.printStackTrace();
                status = null;
            }
            return status;
        }




        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                Log.d("response", result.toString());
                try {
                    // Expects data.cine to be an array. Any other shape throws a JSONException
                    // that is only printed, and the list stays empty.
                    JSONArray cines = mJSON.getJSONObject("data").getJSONArray("cine");
                    Log.e("cines", "cines: " + cines.toString());
                    ArrayAdapterHorarios aAdapter = new ArrayAdapterHorarios(contexto, R.layout
                            .lista_horarios, cines);
                    lista_hora_cine.setAdapter(aAdapter);

                    // Single-choice mode lets only one row at a time be marked as checked.
                    lista_hora_cine.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("response", "devolvio null");
                Toast.makeText(contexto, "Hubo un error. Verifica tu conexion a internet.", Toast.LENGTH_LONG).show();

            }

        }


    }


}
