package valvadex.EgebakkenIKT.iStreamRadio.StreamMetadata;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import valvadex.EgebakkenIKT.iStreamRadio.MediaPlayerService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches the current track's metadata, first from the Shoutcast 7.html page and otherwise
 * from the Icy stream itself. The result is broadcast and shown in trackNameTxtView, and
 * the next check is scheduled 10 seconds later while the player is running.
 */
public class MetadataTask extends AsyncTask<Void,Void,IcyStreamMeta> {

    public MetadataTask(String streamUrl, TextView trackName, Context cont)
            throws MalformedURLException {
        // alreadyRunning is static and shared by every instance, so it tells callers whether a
        // refresh chain is active.
        alreadyRunning = true;
        this.context = cont;
        this.streamUrl = streamUrl;
        this.trackNameTxtView = trackName;
        charSetUtf8 = Charset.forName("UTF-8");
    }

    @Override
    protected IcyStreamMeta doInBackground(Void... v) {
        try {
            title_artist="";
            // Playlist, mp3, ";"-terminated or empty URLs skip the 7.html page and use Icy
            // metadata directly.
            if(streamUrl.endsWith(".pls") || streamUrl.endsWith(".mp3") || streamUrl.endsWith(";") || streamUrl.equals("")) {
                //This will catch the case when streamUrl is not pointing to a streamer.
            } else if(streamUrl.endsWith("/")) { //The 7.html should be added to the streamURL's end.
                title_artist = getShoutcasteMetaData(streamUrl + "7.html");
            } else {
                title_artist = getShoutcasteMetaData(streamUrl + "/7.html");
            }

        }
        catch (IOException e) {
            Log.e(MetadataTask.class.toString(), e.getMessage());
            title_artist = "";
        }

        try {
            // The Icy fallback runs only when the Shoutcast page gave no title.
            if(title_artist.equals("")) {
                streamMeta = new IcyStreamMeta();
                streamMeta.setStreamUrl(new URL(streamUrl));
                streamMeta.refreshMeta();
                String temp=streamMeta.getStreamTitle();
                title_artist = new String(temp.getBytes(), charSetUtf8);
                temp=streamMeta.getTitle();
                title2 = new String(temp.getBytes(), charSetUtf8);

            } else {
                title2 = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Returning from finally discards any exception. onPostExecute ignores this result and
            // reads title_artist instead.
            return streamMeta;
        }
    }

    @Override
    protected void onPostExecute(IcyStreamMeta result) {
        try{
            // When the title is empty, nothing is broadcast and the text view is left unchanged.
            if(title_artist.length()>0){
                Intent streamData = new Intent(MediaPlayerService.ACTION_UPDATE_METADATA);
                streamData.putExtra(MediaPlayerService.ACION_PAYLOAD, title_artist);
                LocalBroadcastManager.getInstance(context).sendBroadcast(streamData);


                if(trackNameTxtView!=null){
                    trackNameTxtView.setText(title_artist);
                    trackNameTxtView.setVisibility(View.VISIBLE);
                }
            }

        }catch(Exception e){
            Log.e(MetadataTask.class.toString(), e.getMessage());
        } finally{
            // This sits in finally so the next refresh is still scheduled if the update throws.
            refreshMetadata(context);
        }
    }

    private void refreshMetadata(final Context cont){
        // The chain stops when the player is stopped or playing a local file. Clearing the flag
        // allows a new task to start later.
        if(!MediaPlayerService.playerRunning || MediaPlayerService.streamURL.startsWith("file:")){
            alreadyRunning = false;
            return;
        } else {
            alreadyRunning = true;
        }

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                try{
                    // Each new task rereads streamURL, so a station change is picked up on the
                    // next refresh.
                    new MetadataTask(MediaPlayerService.streamURL,trackNameTxtView, cont).execute();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, REFRESH_INTERVAL);
    }

    /**
     * Fetches and parses shoutcast metadata
     *
     * @return the page body's seventh comma-separated field, the song title with its own commas (else its last field)
     * @throws IOException
     */
    private String getShoutcasteMetaData(String url) throws IOException {
        Document doc = Jsoup.connect(url).get();

        String [] returnedValues = doc.getElementsByTag("body").first().text().split(",", 7);

        // The body has seven comma-separated fields; the limit keeps the commas of the seventh, the title.
        // For "1,2,Artist - Title" the result is "Artist - Title".
        if(returnedValues.length > 0)
            return returnedValues[returnedValues.length-1];
        return "";
    }


    /**
     * In milliseconds, so 10000 is 10 seconds.
     */
    private final int REFRESH_INTERVAL = 10000;
    public static boolean alreadyRunning = false;
    String streamUrl, title2;
    IcyStreamMeta streamMeta;
    TextView trackNameTxtView;
    String title_artist;
    Charset charSetUtf8;
    Context context;
}
