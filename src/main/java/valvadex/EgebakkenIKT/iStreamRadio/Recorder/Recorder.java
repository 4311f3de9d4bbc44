/*
 * Records audio from one or more stream URLs into a single timestamped .mp3 file, in a folder
 * named after the app on external storage. onPreExecute runs first on the UI thread to create that
 * folder and open the output stream that the later steps share. doInBackground then reads each URL
 * in turn and copies its bytes into that stream until the data ends, an error occurs or the task
 * is cancelled, and afterwards closes the file. onPostExecute shows a toast only after a run that
 * was not cancelled, since AsyncTask calls onCancelled instead in that case.
 */
package valvadex.EgebakkenIKT.iStreamRadio.Recorder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Recorder extends AsyncTask<String, Void, Void> {
    File filePath;
    Context context;
    String FOLDER_NAME;
    SimpleDateFormat sdf;
    String fileName;
    File file;
    FileOutputStream outputStream;
    URL url;
    InputStream inputStream;
    int numBytes;
    String stationName;
    int stationIndex;
    String countryName;


    /**
     * The station name is later used as the prefix of the recording's file name.
     */
    public Recorder(Context cont, String stationName) {
        this.context = cont;
        this.stationName = stationName;
        FOLDER_NAME = cont.getString(R.string.app_name);
    }

    public Recorder(Context cont, int stationIndex, String stationName,
                    String countryName) {
        this.context = cont;
        this.stationName = stationName;
        this.stationIndex = stationIndex;
        this.countryName = countryName;
        FOLDER_NAME = cont.getString(R.string.app_name);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Failures here are only logged, so outputStream stays null; the first write in
        // doInBackground then throws, and its catch ends the loop.
        try {
            filePath = new File(Environment.getExternalStorageDirectory(),
                    FOLDER_NAME);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            sdf = new SimpleDateFormat("yyyMMddHHmmss");
            // A station named Radio1 gives Radio1-<year><month><day><hour><minute><second>.mp3, so
            // two recordings of that station started in the same second would write to the same
            // file.
            fileName = stationName + "-"
                    + sdf.format(Calendar.getInstance().getTime())
                    + ".mp3";
            file = new File(filePath, fileName);
            outputStream = new FileOutputStream(file);

            Log.d("File Path", file.getPath());
        } catch (IOException e) {
            Log.e("PreExec I/O", e.toString());
        } catch (Exception e) {
            Log.e("PreExec", e.toString());
        }

    }

    @Override
    protected Void doInBackground(String... urls) {

        for (String mUrl : urls) {

            try {

                // All URLs write into the one shared outputStream, so several URLs are joined in
                // order into a single file.
                url = new URL(mUrl);
                inputStream = url.openStream();
                Log.e("doInBack", "url.streamOpened");
                int dataByte;
                numBytes = 0;
                // Copy the stream byte by byte until it ends or the task is cancelled
                while ((dataByte = inputStream.read()) != -1
                        && !isCancelled()) {
                    outputStream.write(dataByte);
                }
                // On cancel, flush the file and skip any remaining URLs; both streams are closed
                // below.
                if (isCancelled()) {
                    outputStream.flush();
                    Log.d("Recorder", "Stoped");
                    break;

                }

            } catch (Exception e) {
                Log.e("Recorder",e.toString());
                break;

            } finally {
                // Each URL's stream is closed whichever way its copy ends.
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    Log.e("Recorder", e.toString());
                }
            }

        }

        // The file is closed however the task ends.
        try {
            if (outputStream != null) outputStream.close();
        } catch (IOException e) {
            Log.e("Recorder", e.toString());
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.d("Recorder", "OnPostExecute");
        // Cancelling with stop() is not enough to reach this; it runs only when doInBackground
        // returns without cancel.
        Toast.makeText(context, "Recording Stoped", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        numBytes = numBytes + 1;
        Log.d("Bytes", String.valueOf((numBytes)));
    }

}
