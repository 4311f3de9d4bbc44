/*
 * Shows a splash screen with an animated percent counter while background work prepares station
 * data, then opens the station detail screen. onCreate skips straight to that screen when the
 * media player service reports activity. Otherwise it picks a version URL and starts SplashLoader.
 * The loader copies a bundled database into place if none exists. When online, it asks the server
 * for a dictionary version and possibly a country, and downloads and saves countries and stations
 * only when that version is newer than the stored one. Background progress feeds a handler loop in
 * onProgressUpdate, and that loop and onPostExecute share flags that decide which of them moves
 * on.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.database.ImportDatabase;
import valvadex.EgebakkenIKT.iStreamRadio.util.AsyncTaskTools;
import valvadex.EgebakkenIKT.iStreamRadio.util.CountryManager;
import valvadex.EgebakkenIKT.iStreamRadio.util.ParameterizedRunnable;
import valvadex.EgebakkenIKT.iStreamRadio.util.TYPEFACE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private TextView downloadLabel;
    private ProgressBar downloadProgress;
    private TextView progressText;
    private TextView progressShadow;
    SharedPreferences preferences;
    /**
     * Set in getCountry and reused by the loader's background work to store the country it
     * receives.
     */
    SharedPreferences.Editor editor;
    /**
     * Stays empty until getCountry runs, which must happen before the loader reads it.
     */
    String versionURL = "";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA surface for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        downloadProgress = findViewById(R.id.circularProgressBar);
        downloadLabel = findViewById(R.id.downloadLabel);
        progressText = findViewById(R.id.progress_text);
        progressShadow = findViewById(R.id.progress_shadow);

        Typeface fyodorFonts = TYPEFACE.getFyodorFont(this);
        progressText.setTypeface(fyodorFonts);
        progressShadow.setTypeface(fyodorFonts);
        TextView completeLabel = findViewById(R.id.complete_lbl);
        completeLabel.setTypeface(fyodorFonts);

        // When playback is already going, the splash, the database copy and the downloads are all
        // skipped.
        if(MediaPlayerService.isPlaying || MediaPlayerService.playerRunning ){
            gotoMainActivity();
            return;
        }
        // Must come before the loader starts, because the loader reads versionURL and the editor
        // field that this call sets.
        getCountry();
        // The empty string argument is never read by doInBackground.
        AsyncTaskTools.execute(new SplashLoader(), "");
    }

    // Picks the URL to query: the geo lookup when no country is stored yet (first launch),
    // otherwise the radio dictionary version
    private void getCountry(){
        // An empty default means no country stored yet, which is the test just below.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        if(preferences.getString("country", "").equals("")){
            // getting user location automatically
            versionURL = "http://radio-data.example/geo/";
        }
        else{
            // get radio dictionary version
            versionURL = "http://radio-data.example/streams/istreamversion.php";
        }
    }


    private void gotoMainActivity(){
        Intent next = new Intent(this, StationDetailActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the screen forward instead of stacking a
        // new one.
        next.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(next, 2);
        // Finishing removes the splash from the back stack.
        finish();
    }

    /** Background Async task to load startup data (files, stations, versions, etc)
     * */
    private class SplashLoader extends AsyncTask<String, Integer, Boolean> {

        /**
         * Milliseconds per one-percent step, so climbing from 0 to 100 takes about 50 seconds.
         */
        private final int UPDATE_DELAY=500;
        /**
         * Written by each background stage and shown on the next progress update, so the label
         * reflects the stage that set it last.
         */
        private String currentDownloadLabel = "";
        /**
         * Target percent from the latest publishProgress, which the animation loop chases.
         */
        int progressDone;
        /**
         * Percent currently displayed, advanced one step at a time.
         */
        int currentProg=0;
        /**
         * True while the handler loop is scheduled, so only one loop runs at a time.
         */
        boolean inProgerss=false;
        /**
         * Set in onPostExecute and read by the loop once it has caught up.
         */
        boolean loadingCompleted=false;

        /**
         * Returns the whole response body decoded as UTF-8, or an empty string on any failure,
         * because text is appended only after the full read; callers test isEmpty.
         */
        private String loadDataFromURL(String path) {
            StringBuilder dataString =  new StringBuilder();
            InputStream is = null;
            URL dataURL;
            HttpURLConnection dataURLConnection;

            try {
                dataURL = new URL(path);
                dataURLConnection = (HttpURLConnection) dataURL.openConnection();

                //set timeout for reading InputStream
                dataURLConnection.setReadTimeout(10000);

                //set timeout for connection
                dataURLConnection.setConnectTimeout(15000);
                //set HTTP method to GET
                dataURLConnection.setRequestMethod("GET");

                //connect to URL
                dataURLConnection.connect();
                // Only logged; it is -1 when the server sends no length.
                int dataLength = dataURLConnection.getContentLength();

                Log.d("log", "CONTENT LENGTH " + dataLength);

                // Create an InputStream in order to extract the response object
                is = dataURLConnection.getInputStream();

                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                // Decoded once it is all read, so a character split between two reads stays whole
                // and a broken download gives no text.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                while ((bytesRead = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, bytesRead);
                }
                dataString.append(bytes.toString("UTF-8"));

            }catch (Exception e){
                Log.d(SplashActivity.class.getName(), "Data Download Error " + e.getLocalizedMessage());
            }
            finally{
                if(is != null){
                    try{
                        is.close();
                    }catch(IOException e){}
                }
            }
            return dataString.toString();
        }

        /**
         * Runs on the UI thread before doInBackground and sets the static path that ImportDatabase
         * copies to.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                Log.e("", "Context.getFilesDir().getPath() : " + getApplicationContext().getFilesDir().getPath());
                ImportDatabase.databasePath = getDatabasePath("radioapp.sql").getPath();
                File f = new File(ImportDatabase.databasePath);

                // Copies only when the file is missing, so a database from an earlier launch is
                // kept.
                if (!f.exists()) {
                    // If not check in assets and copy the database if found
                    Log.d("log", "Installing database...");

                    DBAdapter dba = new DBAdapter(SplashActivity.this);

                    try {
                        InputStream databaseInputStream = getAssets().open("radioapp.sql");

                        dba.open();

                        //now close, otherwise you get an error saying that database is still opened
                        dba.close();

                        ImportDatabase ipd = new ImportDatabase(databaseInputStream);
                        ipd.copyDataBase();

                    } catch (IOException e1) {
                        // A missing asset or a copy failure is only printed, and loading carries
                        // on.
                        e1.printStackTrace();
                    }
                }
            }catch(Exception e){e.printStackTrace();}
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each update overwrites the target; a lower value than currentProg just stops the
            // climb, because the display never counts down.
            progressDone = values[0];
            downloadLabel.setText(currentDownloadLabel);

            // A new loop starts only when none is running; later updates just raise the target of
            // the running one.
            if(!inProgerss) {
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        // For example, a target of 15 with 5 shown takes ten steps, about 5
                        // seconds.
                        if (currentProg < progressDone) {
                            inProgerss=true;
                            currentProg++;
                            downloadProgress.setProgress(currentProg);
                            progressText.setText(currentProg+"%");
                            progressShadow.setText(currentProg+"%");
                            handler.postDelayed(this, UPDATE_DELAY);
                        }else {
                            // Once caught up, the loop either navigates, if loading is done, or
                            // clears the flag so the next update restarts it.
                            if (loadingCompleted)
                                gotoMainActivity();
                            else
                                inProgerss=false;
                        }
                    }
                };
                inProgerss=true;
                handler.postDelayed(r, UPDATE_DELAY);
            }

        }

        @Override
        protected Boolean doInBackground(String... path) {
            Boolean copySuccessful = false;
            DBAdapter dbAdapter = new DBAdapter(SplashActivity.this);
            dbAdapter.open();

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Offline, no download is tried and the task goes straight to closing the adapter.
            if(networkInfo != null && networkInfo.isConnected()) {

                SharedPreferences radioPref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                String currentVersionKey = "currentVersion";
                // A first launch reads 0, so any positive server version triggers a full download.
                int currentVersion = radioPref.getInt(currentVersionKey, 0);
                int newVersion = 0;
                boolean countriesSaved = false, stationsSaved = false;

                try {

                    //----------------------------------------------------------------------------------------------------------------------
                    // 1. Download Version data from server (latest version of radio dictionary)
                    currentDownloadLabel = getString(R.string.checking_database);
                    // On a first launch this is the geo lookup, whose reply gives the country code
                    // stored below.
                    String versionData = loadDataFromURL(versionURL);

                    if (!versionData.isEmpty()) {
                        JSONObject response = new JSONObject(versionData);
                        newVersion = response.getInt("version");

                        // store the country from the response in preferences
                        if(response.getString("country") != null){
                            String countryCode = response.getString("country");
                            // The code is turned into a country name before it is saved, using the
                            // activity's editor field.
                            editor.putString("country", CountryManager.getCountryNameFromCountryCode(countryCode)).commit();
                        }
                    }
                } catch (Exception e) {
                    Log.d("log", "Version Error " + e.getLocalizedMessage());
                }

                // After this point, an up-to-date database stops the counter at 5 percent.
                publishProgress(5);

                // A failed or empty version fetch leaves newVersion at 0, which never beats a
                // stored version of 0 or more, so nothing is downloaded.
                if (newVersion > currentVersion) {

                    try {
                        // 2. Get Countries from the server
                        currentDownloadLabel = getString(R.string.downloading_countries_list);
                        String countriesData = loadDataFromURL("http://radio-data.example/streams/istreamcountries.php");

                        publishProgress(15);

                        if (!countriesData.isEmpty()) {
                            // 3. Process Countries and save to database
                            currentDownloadLabel = getString(R.string.saving_countries_list);
                            dbAdapter.replaceCountries(new JSONArray(countriesData), new ParameterizedRunnable<Integer>() {

                                @Override
                                public void run(Integer p) {
                                    // Integer division maps p into the mid-20s and 30s; for
                                    // example, p 70 gives 35.
                                    publishProgress((p / 7) + 25);
                                }
                            });
                            countriesSaved = true;
                        }
                    } catch (Exception e) {
                        Log.d("log", "Countries Error " + e.getLocalizedMessage());
                    }

                    try {
                        // 4. Get Stations from the server
                        currentDownloadLabel = getString(R.string.downloading_stations_list);
                        String streamsData = loadDataFromURL("http://radio-data.example/streams/istreamchannels.php");

                        publishProgress(40);

                        if (!streamsData.isEmpty()) {
                            // 5. Process Stations and save to database
                            currentDownloadLabel = getString(R.string.saving_stations_list);
                            dbAdapter.replaceStations(new JSONArray(streamsData), new ParameterizedRunnable<Integer>() {

                                @Override
                                public void run(Integer p) {
                                    // For example, p 60 gives 70.
                                    publishProgress((p / 2) + 40);
                                }
                            });
                            stationsSaved = true;
                        }
                    } catch (Exception e) {
                        Log.d("log", "Streams Error " + e.getLocalizedMessage());
                    }
                    publishProgress(100);

                    // A list that failed keeps the old version, so the next launch downloads again.
                    if (!countriesSaved || !stationsSaved) newVersion = currentVersion;
                    // Update Version in Shared Preferences
                    SharedPreferences.Editor editor = radioPref.edit();
                    // This local editor shadows the field, but both write to the same default
                    // preferences.
                    editor.putInt(currentVersionKey, newVersion);
                    editor.commit();
                }
            }
            else
                Log.d("log", "No Network Connection!");

            // Closed on every path that reaches here, online or offline.
            dbAdapter.close();
            try {
                copySuccessful=true;
            } catch (Exception e) {
                e.printStackTrace();
                copySuccessful=false;
            }
            // Reaching this point returns true, so onPostExecute lets the app move on even after
            // failed downloads or with no network.
            return copySuccessful;
        }



        /**
         * If the animation loop is still running it navigates itself once caught up; otherwise, as
         * when no progress was ever published, this call navigates.
         */
        protected void onPostExecute(Boolean copySuccessful) {
                loadingCompleted=copySuccessful;
                // With no progress to show, nothing else opens the player.
                if (loadingCompleted && !inProgerss)
                    gotoMainActivity();
        }
    }
}
