/*
 * Shows the main movie screen: two buttons swap a Cartelera or an Estrenos fragment into the
 * fragmentContent container, and a banner image above them is loaded in the background and opens a
 * browser link when tapped. onCreate wires the views in a fixed order. addButtonListener1 finds
 * the container and registers the action-bar tabs, and both the click handlers and onTabSelected
 * rely on that container. Universal Image Loader is initialised once in onCreate before the first
 * banner task starts, because every banner task displays through that shared singleton. The two
 * banner tasks differ only in which banner entry they show: entry 0 for Cartelera and entry 1 for
 * Estrenos. Each stores the fetched JSON in the shared jObj field on a worker thread and reads it
 * back on the main thread.
 */
package com.py.opentech.cines.paraguay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.ImageLoader.ImageLoader;
import com.py.opentech.cines.paraguay.fragments.FRCartelera;
import com.py.opentech.cines.paraguay.fragments.FREstrenos;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

/**
 * Implements ActionBar.TabListener so it receives the callbacks for the Cartelera and Estrenos
 * tabs it registers on its own action bar.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener{


    Button btnCartelera;
    // estreno button
    Button btnEstreno;

    /**
     * Set to this in onCreate and handed to the image loader configuration builder.
     */
    Context cxt;
    ImageView bannerView;



    /**
     * The fragment container found by R.id.fragmentContent. It is assigned in addButtonListener1
     * and stays null until that runs, and both the Cartelera click handler and onTabSelected read
     * it.
     */
    private RelativeLayout rl;
    FRCartelera fragmentTab1;
    FREstrenos fragmentTab2;

    /**
     * Holds only the most recently begun transaction; every handler begins and commits a fresh
     * one, so no state carries over between clicks.
     */
    FragmentTransaction fragMentTra;

    ImageButton imgButton;
    ImageButton buttonOpen;
    protected WebView openWeb;
    /**
     * The app's own ImageLoader class, distinct from the Universal Image Loader singleton used for
     * the banner; it is created with this activity.
     */
    public ImageLoader imageLoader;

    /**
     * Banner response written by a task's doInBackground on a worker thread and read by that
     * task's onPostExecute on the main thread. Both banner tasks write it, so a later fetch
     * overwrites an earlier one.
     */
    private JSONObject jObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With the action bar hidden, the tabs added in addButtonListener1 are not visible, so the
        // two buttons act as the visible section switch.
        getSupportActionBar().hide();

        imageLoader=new ImageLoader(this);
        cxt = this;


        openWeb = this.findViewById(R.id.openWeb);

        //add button listener
        addButtonListener();
        // Must run before any click or tab callback, because it assigns rl and adds the tabs.
        addButtonListener1();
        // The buttons have to be found here, before their listeners are set just below; otherwise
        // setOnClickListener would be called on null.
        btnCartelera = findViewById(R.id.btncartelera);
        btnEstreno = findViewById(R.id.btnestrenos);

        //buttonCarteleraListener
        buttonCarteleraListener();
        buttonEstrenoListener();

        // banner
        bannerView = findViewById(R.id.bannerView);

        // Radius 25 rounds the banner's corners. Memory and disk caching let the banner loads that
        // follow each button click reuse an already fetched image.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(25)) //rounded corners
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(cxt)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // init has to happen before any banner task's onPostExecute calls displayImage; the first
        // task is started only after this line.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        // llamada al json para bannear
        new showBanner().execute();
    }



    //Cartelera Button
    public void buttonCarteleraListener() {
        btnCartelera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment instance is created on every click, so nothing held by the
                // previous FRCartelera carries over.
                fragmentTab1 = new FRCartelera();
                fragMentTra = getSupportFragmentManager().beginTransaction();
                // rl was found by R.id.fragmentContent, so this is the same container the Estrenos
                // branch uses. Each click replaces the fragment shown there.
                fragMentTra.replace(rl.getId(), fragmentTab1);

                fragMentTra.commit();
                // Restyles the buttons so the tapped one looks active, then reloads the banner for
                // this section, which is entry 0.
                BTNInactivo(btnEstreno);
                BTNActivo(btnCartelera);
                new showBanner().execute();
            }

        });
    }

    //Estrenos Button
    public void buttonEstrenoListener() {
        btnEstreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTab2 = new FREstrenos();

                fragMentTra = getSupportFragmentManager().beginTransaction();
                // Replacing rather than adding removes whatever fragment the container held, so
                // switching back and forth never stacks fragments.
                fragMentTra.replace(R.id.fragmentContent, fragmentTab2);
                fragMentTra.commit();
                BTNInactivo(btnCartelera);
                BTNActivo(btnEstreno);

                // showBannerEst shows banner entry 1 instead of entry 0.
                new showBannerEst().execute();
            }

        });
    }

    /**
     * Wires the top image button to open FiltrarPeliculas. It finds its own button, so it does not
     * depend on the other views having been looked up.
     */
    public void addButtonListener() {

        imgButton = findViewById(R.id.imageButton1);
        imgButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                Intent intent = new Intent( MainActivity.this, FiltrarPeliculas.class);

                startActivity(intent);

            };
        });


    }

    /**
     * Besides the about button, this sets up the container field and the two action-bar tabs. That
     * is why onCreate calls it before the section buttons get their listeners.
     */
    public void addButtonListener1() {

        buttonOpen = findViewById(R.id.aboutButton);
        buttonOpen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                Intent intent2 = new Intent( MainActivity.this, AboutOpen.class);

                startActivity(intent2);

            };
        });

        // Assigned before the tabs are added, because adding the first tab to an empty tab list
        // selects it, which calls onTabSelected, and that method uses rl.
        rl= findViewById(R.id.fragmentContent);
        // setea la navigacion como tabs
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // crea los tabs.
        ActionBar.Tab Tab;
        // The text set on each tab is what onTabSelected compares to choose a fragment, so
        // renaming a tab changes which branch runs.
        Tab = getSupportActionBar().newTab();
        // setea el titulo
        Tab.setText("Cartelera");
        // setea el listener
        Tab.setTabListener(this);
        // los agrega al tabs action bar.
        getSupportActionBar().addTab(Tab);
        // crea segundo tab
        ActionBar.Tab Tab2 = getSupportActionBar().newTab();
        // setea el titulo
        Tab2.setText("Estrenos");
        // setea el listener
        Tab2.setTabListener(this);
        // los agrega al tabs action bar.
        getSupportActionBar().addTab(Tab2);

        // initialize main fragments
        fragmentTab1 = new FRCartelera();
        // These instances are replaced by new ones on every click or tab selection.
        fragmentTab2 =new FREstrenos();


    }

    /**
     * Opens the same screen as imgButton's listener. Its single View parameter is the signature a
     * layout's android:onClick attribute requires.
     */
    public void lanzar(View view){

        Intent i = new Intent(this, FiltrarPeliculas.class);

        startActivity(i);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // borra todas las views
        rl.removeAllViews();
        // Only the exact text "Cartelera" selects the first branch; any other tab, such as
        // "Estrenos", falls to the else branch.
        if (tab.getText().equals("Cartelera")){

            /** FragmentTab1 is the first Fragment */
            fragmentTab1 = new FRCartelera();
            fragMentTra = getSupportFragmentManager().beginTransaction();
            fragMentTra.add(rl.getId(), fragmentTab1);
            fragMentTra.commit();
        }
        else {

            /** FragmentTab2 is the second Fragment */
            fragmentTab2 = new FREstrenos();
            fragMentTra = getSupportFragmentManager().beginTransaction();
            fragMentTra.add(R.id.fragmentContent, fragmentTab2);
            fragMentTra.commit();
        }
    }
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


    /**
     * Inflates the activity's own main layout as its view. attachToRoot is false so that the
     * fragment manager does the attaching.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_main, container,
                    false);

            return rootView;

        }
    }

    //Cambio de botones cartelera
    private void BTNActivo(Button btn){
        // The button id chooses the drawable: btncartelera gets the Cartelera style, and any other
        // button gets the Estrenos style.
        if(btn.getId()==R.id.btncartelera){
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.botoncarteleraactivo));
        }else {
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.botonestrenosactivo));
        }
        // Active buttons get white text, and BTNInactivo gives the other button black text.
        btn.setTextColor(Color.WHITE);
    }
    //Cambio de Botones de estrenos
    private void BTNInactivo(Button btn){
        if(btn.getId()==R.id.btncartelera){
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.botoncartelerainactivo));
        }else {
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.botonestrenosinactivo));
        }
        btn.setTextColor(Color.BLACK);
    }


    // show banner
    public class showBannerEst extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. It returns "worked" on success and null when the response
         * cannot be parsed, and onPostExecute checks for that null.
         */
        protected String doInBackground(String... args) {
            String status = "worked";
            try {
                jObj = JSONManager.getBanners();
                Log.e("Data main", jObj.toString());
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
                    // Index 1 of the data array is the Estrenos banner. With fewer than two
                    // entries this throws a JSONException, which is caught below and leaves the
                    // banner unchanged.
                    JSONObject jsonObject = jObj.getJSONArray("data").getJSONObject(1);


                    final String image = jsonObject.getString("image_header");
                    // Test Url
                    Whitelist allowedTags = Whitelist.none();
                    // Whitelist.none() strips every tag and keeps only the text, so "<p>text</p>"
                    // becomes "text". That text, its entities such as &amp; decoded, is opened as
                    // the banner's link.
                    final String clean=Parser.unescapeEntities(Jsoup.clean(jsonObject.getString("body"),allowedTags), false);

                    Log.e("test url",clean);
                    // Loads through the singleton initialised in onCreate, so it uses the rounded,
                    // cached display options.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image,bannerView);
                    Log.e("url img", image);

                    // The click listener is replaced on every successful load, so a tap opens the
                    // link of the banner most recently shown.
                    bannerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                       /*
                        * Open the android default browser to show the URL that was passed to it
                        */
                            Uri uriUrl = Uri.parse(clean);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                            // If no app can handle the link, the exception is printed and the tap
                            // has no effect.
                            try {
                                startActivity(launchBrowser);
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


    // show banner
    public class showBanner extends AsyncTask<String, String, String> {
        /**
         * Same flow as showBannerEst, but for entry 0, the Cartelera banner shown at startup and
         * after each Cartelera click.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            String status = "worked";
            try {
                jObj = JSONManager.getBanners();
                Log.e("Data main", jObj.toString());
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
                    // An empty data array makes this throw a JSONException, which is caught below,
                    // and no banner is shown.
                    JSONObject jsonObject = jObj.getJSONArray("data").getJSONObject(0);


                    final String image = jsonObject.getString("image_header");
                    // Test Url
                    Whitelist allowedTags = Whitelist.none();
                    // Strips tags the same way as in showBannerEst: only the body's text remains,
                    // and it becomes the link.
                    final String clean=Parser.unescapeEntities(Jsoup.clean(jsonObject.getString("body"),allowedTags), false);

                    Log.e("test url",clean);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image,bannerView);
                    Log.e("url img", image);

                    bannerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                       /*
                        * Open the android default browser to show the URL that was passed to it
                        */
                            Uri uriUrl = Uri.parse(clean);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                            try {
                                startActivity(launchBrowser);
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
