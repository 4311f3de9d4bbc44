/*
 * Runs the player screen: it starts, pauses and stops playback by sending actions to
 * MediaPlayerService, and redraws itself from the service's local broadcasts and static fields.
 * The shown station is the one at stationIndex in the current country's list, loaded from the
 * database each time showStation runs. skip and both activity results first change stationIndex or
 * the stored country, then call showStation, and playStation plays whatever that loaded. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the screen keeps following
 * the service while it is in the background.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import valvadex.EgebakkenIKT.iStreamRadio.Fragments.RecordingsFragment;
import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;
import valvadex.EgebakkenIKT.iStreamRadio.Recorder.Recorder;
import valvadex.EgebakkenIKT.iStreamRadio.Recorder.Recording;
import valvadex.EgebakkenIKT.iStreamRadio.StreamMetadata.MetadataTask;
import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.util.AsyncTaskTools;
import valvadex.EgebakkenIKT.iStreamRadio.util.CountryManager;
import valvadex.EgebakkenIKT.iStreamRadio.util.ResourceManager;

import java.util.List;
import java.util.Random;

/**
 * The player screen: plays the current country's stations through MediaPlayerService and follows its broadcasts.
 */
public class StationDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built with the activity as its context; each use opens it, runs a single query and closes it
     * again.
     */
    private final DBAdapter dba = new DBAdapter(this);
    private PerefrencesManager preferences;
    /**
     * The position in the current country's station list. It starts at 0 and is changed only by
     * skip and by the two activity results.
     */
    private int stationIndex;
    private StationDetails station;
    private String countryName;
    /**
     * Mirrors the play button's icon and is set only through showPlaying; it decides whether the
     * button pauses or plays, and whether a newly picked country starts playing.
     */
    private boolean playing;
    private Recorder recorder;

    private TextView stationTitle, countryLabel, trackTitle, playerStatus;
    private ImageButton countryFlag, playButton, stopButton, nextButton, prevButton;
    private Button recordButton, stationsButton;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The payload is read for every action but used only for the buffering time and the
            // metadata update.
            String payload = intent.getStringExtra(MediaPlayerService.ACION_PAYLOAD);
            if (action.equals(MediaPlayerService.ACTION_LOADED)) {
                showPlaying(!MediaPlayerService.isPaused);
                playerStatus.setText(MediaPlayerService.isPaused ? R.string.status_paused : R.string.status_playing);
                stationTitle.setText(MediaPlayerService.streamName);
                // A recording has no stream title, so the track line is cleared; for a stream, a
                // MetadataTask fills it in unless one is already running.
                if (MediaPlayerService.playingRecording) {
                    trackTitle.setText("");
                } else if (!MetadataTask.alreadyRunning) {
                    try {
                        AsyncTaskTools.execute(new MetadataTask(MediaPlayerService.streamURL, trackTitle, StationDetailActivity.this));
                    } catch (Exception e) {
                        // If the task fails to start, the error is printed and the screen carries
                        // on without a track title.
                        e.printStackTrace();
                    }
                }
            } else if (action.equals(MediaPlayerService.ACTION_BUFFERING)) {
                playerStatus.setText(R.string.status_buffering);
            } else if (action.equals(MediaPlayerService.ACTION_BUFFERING_TIME)) {
                // The payload is milliseconds as text, shown as whole seconds rounded up: "2500"
                // gives ceil(2.5), which is 3.
                playerStatus.setText(getString(R.string.status_buffering_time, (int) Math.ceil(Float.parseFloat(payload) / 1000)));
            } else if (action.equals(MediaPlayerService.ACTION_ERROR)) {
                showPlaying(false);
                playerStatus.setText(R.string.status_error);
            } else if (action.equals(MediaPlayerService.ACTION_PLAY)) {
                showPlaying(true);
            } else if (action.equals(MediaPlayerService.ACTION_PAUSE) || action.equals(MediaPlayerService.ACTION_STOP)) {
                showPlaying(false);
                playerStatus.setText(action.equals(MediaPlayerService.ACTION_PAUSE) ? R.string.status_paused : R.string.status_stopped);
            } else if (action.equals(MediaPlayerService.ACTION_UPDATE_METADATA)) {
                trackTitle.setText(payload);
            } else if (action.equals(MediaPlayerService.ACTION_NEXT) || action.equals(MediaPlayerService.ACTION_PREVIOUS)) {
                // Next and previous from the service go through skip, the same path as the
                // screen's own buttons.
                skip(action.equals(MediaPlayerService.ACTION_NEXT));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);
        preferences = new PerefrencesManager(this);

        stationTitle = findViewById(R.id.station_title);
        countryLabel = findViewById(R.id.country_label);
        trackTitle = findViewById(R.id.track_title);
        playerStatus = findViewById(R.id.player_status);
        countryFlag = findViewById(R.id.country_flag);
        playButton = findViewById(R.id.play_btn);
        stopButton = findViewById(R.id.stop_btn);
        nextButton = findViewById(R.id.next_btn);
        prevButton = findViewById(R.id.prev_btn);
        recordButton = findViewById(R.id.record_btn);
        stationsButton = findViewById(R.id.stations_btn);
        // onClick handles all seven views and tells them apart by reference.
        for (View button : new View[]{countryFlag, playButton, stopButton, nextButton, prevButton, recordButton, stationsButton})
            button.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{MediaPlayerService.ACTION_LOADED, MediaPlayerService.ACTION_BUFFERING,
                MediaPlayerService.ACTION_BUFFERING_TIME, MediaPlayerService.ACTION_ERROR, MediaPlayerService.ACTION_PLAY,
                MediaPlayerService.ACTION_PAUSE, MediaPlayerService.ACTION_STOP, MediaPlayerService.ACTION_UPDATE_METADATA,
                MediaPlayerService.ACTION_NEXT, MediaPlayerService.ACTION_PREVIOUS})
            filter.addAction(action);
        // Local broadcasts reach only receivers in this process; this one stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);

        showStation();
        // When the service is already running, its stream name and track replace what showStation
        // showed, since the stream may be a recording or a station other than the one at
        // stationIndex.
        if (MediaPlayerService.playerRunning) {
            stationTitle.setText(MediaPlayerService.streamName);
            trackTitle.setText(MediaPlayerService.streamTrack);
            showPlaying(!MediaPlayerService.isPaused);
        }
    }

    /**
     * Shows the station at stationIndex in the current country's list, with the country and its flag.
     */
    private void showStation() {
        countryName = CountryManager.getCurrentCountry(this);
        dba.open();
        // A null result, checked here, in playStation and in onClick, leaves the title empty and
        // makes play and record do nothing.
        station = dba.getCurrentCountryStationByIndex(stationIndex);
        dba.close();
        countryLabel.setText(countryName);
        // Any country name without a flag of its own, the empty default included, gets the default
        // flag.
        countryFlag.setImageResource(ResourceManager.getFlagDrawable(countryName));
        stationTitle.setText(station != null ? station.getName() : "");
        trackTitle.setText("");
    }

    private void playStation() {
        // Nothing plays without a loaded station or when NetworkManager reports no connection.
        if (station != null && NetworkManager.checkConnection(this))
            MediaPlayerService.startAction(this, MediaPlayerService.ACTION_PLAY, station.getName(), station.getUrl());
    }

    /**
     * Plays the shown station as one of the channels list, which the station list then opens on.
     */
    private void playChannel() {
        preferences.setLastSongList(PerefrencesManager.LIST_CHANNELS);
        playStation();
    }

    /**
     * Changes only the flag and the icon; callers set the status text themselves.
     */
    private void showPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.ic_list_pause : R.drawable.ic_play_new);
    }

    /**
     * The next or previous recording while one plays (a random one with shuffle on), else the next or previous station.
     */
    private void skip(boolean forward) {
        if (MediaPlayerService.playingRecording) {
            List<Recording> recordings = new RecordingsFragment().getRecordings(this);
            // An empty recordings list leaves playback as it is.
            if (recordings.isEmpty()) return;
            int count = recordings.size();
            // Shuffle can pick any index, the current one included. Otherwise the index moves by
            // one and wraps at both ends, and the double modulo keeps it non-negative: with 5
            // recordings, going back from 0 gives ((0-1)%5+5)%5 = 4, going forward from 4 gives 0,
            // and going forward from -1 gives 0.
            int index = preferences.isShuffleON() ? new Random().nextInt(count)
                    : ((MediaPlayerService.currentPlayinRecording + (forward ? 1 : -1)) % count + count) % count;
            MediaPlayerService.currentPlayinRecording = index;
            Recording recording = recordings.get(index);
            MediaPlayerService.startAction(this, MediaPlayerService.ACTION_PLAY, recording.getName(), recording.getUrl());
        } else {
            dba.open();
            // The database chooses the neighbour of stationIndex in the given direction;
            // showStation then loads it and playChannel plays it as a channel.
            stationIndex = dba.getCurrentCountryNeighboringStationIndex(stationIndex, forward);
            dba.close();
            showStation();
            playChannel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // While playing, the button pauses whatever the service is streaming, which may be a
            // recording or a station other than the one shown.
            if (playing) {
                MediaPlayerService.startAction(this, MediaPlayerService.ACTION_PAUSE, MediaPlayerService.streamName, MediaPlayerService.streamURL);
            } else {
                playChannel();
            }
        } else if (v == stopButton) {
            MediaPlayerService.startAction(this, MediaPlayerService.ACTION_STOP, null, null);
        } else if (v == nextButton || v == prevButton) {
            skip(v == nextButton);
        } else if (v == recordButton) {
            // A recorder that is pending or running is cancelled without interrupting its thread,
            // so the next press starts a new one; a finished recorder counts as none.
            if (recorder != null && recorder.getStatus() != AsyncTask.Status.FINISHED) {
                recorder.cancel(false);
                recorder = null;
                recordButton.setText(R.string.record);
            } else if (station != null) {
                // Each recording needs a new Recorder, because an AsyncTask can be executed only
                // once; the station's URL is its only parameter.
                recorder = new Recorder(this, stationIndex, station.getName(), countryName);
                AsyncTaskTools.execute(recorder, station.getUrl());
                recordButton.setText(R.string.stop_recording);
            }
        } else if (v == stationsButton) {
            Intent stations = new Intent(this, StationListActivity.class);
            stations.putExtra("station_index", stationIndex);
            // The list's answer comes back in onActivityResult under CHANNELS_REQUEST_CODE.
            startActivityForResult(stations, Constants.CHANNELS_REQUEST_CODE);
        } else if (v == countryFlag) {
            startActivityForResult(new Intent(this, CountriesListActivity.class), Constants.COUNTRIES_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the screen was cancelled or returned no data, nothing changes.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == Constants.CHANNELS_REQUEST_CODE) {
            // A recording picked from the list plays directly by name and URL; the station, the
            // country and the last list stay as they were.
            if (data.getBooleanExtra("isRecording", false)) {
                MediaPlayerService.startAction(this, MediaPlayerService.ACTION_PLAY, data.getStringExtra("name"), data.getStringExtra("url"));
                return;
            }
            // The country is stored before showStation because showStation reads the current
            // country back from preferences; a null name keeps the old country.
            setCurrentCountry(data.getStringExtra("cname"));
            stationIndex = data.getIntExtra("sidx", 0);
            showStation();
            // Records which list the pick came from: the channels list, unless the result marks
            // the station as a favourite.
            preferences.setLastSongList(data.getBooleanExtra("isFavourite", false)
                    ? PerefrencesManager.LIST_FAVOURITES : PerefrencesManager.LIST_CHANNELS);
            playStation();
        } else if (requestCode == Constants.COUNTRIES_REQUEST_CODE && data.hasExtra("cname")) {
            setCurrentCountry(data.getStringExtra("cname"));
            // A newly chosen country starts at its first station, and plays only if something was
            // already playing.
            stationIndex = 0;
            showStation();
            if (playing) playChannel();
        }
    }

    private void setCurrentCountry(String name) {
        // commit() writes synchronously; "country" is the key that
        // CountryManager.getCurrentCountry reads.
        if (name != null) PreferenceManager.getDefaultSharedPreferences(this).edit().putString("country", name).commit();
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate, so the finished activity stops receiving
        // the service's broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onDestroy();
    }
}
