/*
 * Plays a network stream or a recording file with ExoPlayer inside a started Android service. The
 * service is driven entirely by intents built with startAction, each carrying an action string
 * plus an optional name and URL. onStartCommand keeps the current name, URL and flags in static
 * fields that other components can read, creates and prepares the player on PLAY, and reports
 * player events back out as local broadcasts that reuse the same action strings. A media session
 * and a foreground notification mirror the play and pause state, and their buttons send intents
 * back into the service. Playback starts only after the player is ready and a preference-driven
 * buffer delay has run out; the readyToPlay flag coordinates these two events.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * The service is its own audio focus listener, so the same instance passed to requestAudioFocus is
 * later passed to abandonAudioFocus in onDestroy.
 */
public class MediaPlayerService extends Service implements  AudioManager.OnAudioFocusChangeListener {

    /**
     * Created again on every start command, and read only by playAfterBufferTime to get the buffer
     * delay in seconds.
     */
    PerefrencesManager preferences;
    /**
     * True only while a recording file, or the recording player source, is ready, because ready
     * streams force it false. It also keeps the position polling loop alive.
     */
    public static boolean isPlaying = false;
    public static boolean playingRecording = false;
    public static boolean isPaused = false;
    /**
     * True from the first ready state until the player ends, fails or stops. It decides whether a
     * metadata update shows a pause button or a play button.
     */
    public static boolean playerRunning = false;
    /**
     * These are static, so the current title, track text and URL are shared with any component
     * that reads them. A command whose extras are null keeps the last values.
     */
    public static String streamName = "";
    public static String streamTrack = "";
    public static String streamURL = "";

    //Actions
    final public static String ACTION_PREVIOUS = "action_previous";
    /**
     * Each action string serves two roles: as an intent action sent to this service and as a local
     * broadcast action sent out to listeners.
     */
    final public static String ACTION_NEXT = "action_next";
    final public static String ACTION_PAUSE = "action_pause";
    final public static String ACTION_PLAY = "action_play";
    final public static String ACTION_STOP = "action_stop";
    final public static String ACTION_LOADED = "action_loaded";
    final public static String ACTION_ERROR = "action_error";
    final public static String ACTION_BUFFERING = "action_buffering";
    /**
     * A seek broadcast carries its target position as whole seconds in the payload extra.
     */
    final public static String ACION_SEEK_TO = "action_seek_to";
    final public static String ACTION_CURRENT_POS = "action_current_pos";
    final static public String ACION_PAYLOAD = "action_payload";
    final static public String ACTION_BUFFERING_TIME = "action_buffering_time";
    final static public String ACTION_UPDATE_METADATA = "action_update_metadata";
    /**
     * Used as a URL value rather than as an action. A streamURL equal to it is handled like a
     * file: URL, that is, as a recording.
     */
    final static public String FROM_RECORDING_PLAYER = "from_recording_player";
    /**
     * Set back to -1 when a network stream becomes ready; nothing else in this class assigns it.
     */
    public static int currentPlayinRecording = -1;


    //notification
    private static final int NOTIFICATION_TAG = 7953;
    /**
     * Extra keys read by onStartCommand. A null extra leaves the matching static field unchanged.
     */
    private static final String STREAM_NAME_PARAMETER = "parameter_stream_name";
    private static final String STREAM_URL_PARAMETER = "parameter_stream_url";

    /**
     * Null until the first PLAY that gets audio focus, and set back to null after a playback or
     * load error, so the next PLAY builds a new player.
     */
    private ExoPlayer exoPlayer;

    LocalBroadcastManager broadcastManager;

    int resumeWindow;
    private WifiManager.WifiLock wifiLock;
    private AudioManager mAudioManager;
    /**
     * Records whether the player was set to play when focus was lost, so that regaining focus
     * resumes only playback that was actually interrupted.
     */
    private boolean shouldResumeAfterInterruption;

    /**
     * milliSec holds the remaining buffer delay; startBufferTimer counts it down in 100 ms steps.
     */
    float seconds;
    float milliSec;
    Handler bufferHandler;
    Runnable bufferRunnable;

    /**
     * Once this is true, any buffer countdown still posted stops without starting playback.
     */
    boolean playerStoped;
    /**
     * Handshake between the buffer timer and the player's ready state. Whichever calls
     * startPlaying first only sets this flag, and the second call turns output on.
     */
    boolean readyToPlay;

    /**
     * Delivers a command through startService. This is how audio focus handling and the stopper
     * reach onStartCommand, as do the notification buttons through their own intents to this
     * service.
     */
    public static void startAction(Context context, String action, String streamName, String streamURL){
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(action);
        intent.putExtra(STREAM_NAME_PARAMETER, streamName);
        intent.putExtra(STREAM_URL_PARAMETER, streamURL);
        context.startService(intent);
    }

    /**
     * The payload may be null. Receivers get it back as a string under ACION_PAYLOAD.
     */
    private void broadcastAction(String action, String payload){
        Intent intent = new Intent(action);
        intent.putExtra(ACION_PAYLOAD, payload);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(intent);
    }

    public MediaPlayerService() {
    }

    /**
     * Returns null, so the service cannot be bound and works only in started mode.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every notification button uses request code 1. Their PendingIntents stay distinct because
     * the intent actions differ, and intent matching compares actions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Same as generateAction, but built with the support library for versions before Lollipop.
     */
    private NotificationCompat.Action generateCompactAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }



    /**
     * The action argument names the button to show in the middle slot, not the current state:
     * ACTION_PLAY draws a play button and any other value draws pause. Calling startForeground
     * with the same id replaces the earlier notification each time.
     */
    private void buildNotification(String action) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Intent notificationIntent = new Intent(this, StationDetailActivity.class);
            // Tapping the notification body opens StationDetailActivity. FLAG_UPDATE_CURRENT keeps
            // reusing one PendingIntent.
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.MediaStyle style = new Notification.MediaStyle();

            Notification.Builder builder = new Notification.Builder(this).setShowWhen(false)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon))
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(streamName)
                    .setContentText(streamTrack)
                    .setStyle(style)
                    .setOngoing(true);

            builder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));

            if (action.equals(ACTION_PLAY)){  //if paused, the play button is shown in the notification
                builder.addAction(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
            }
            else{ //else if playing, pause btn
                builder.addAction(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
            }

            builder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
            builder.setContentIntent(intent);

            // Indices 0, 1 and 2 are previous, play or pause, and next, in the order they were
            // added above.
            style.setShowActionsInCompactView(0,1,2);

            startForeground(NOTIFICATION_TAG, builder.build());

        }else{

            Intent notificationIntent = new Intent(this, StationDetailActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setShowWhen(false)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon))
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(streamName)
                    .setContentText(streamTrack)
                    .setOngoing(true);

            builder.addAction(generateCompactAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));

            if (action.equals(ACTION_PLAY)){  //if paused, the play button is shown in the notification
                builder.addAction(generateCompactAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
            }
            else{ //else if playing, pause btn
                builder.addAction(generateCompactAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
            }

            builder.addAction(generateCompactAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
            builder.setContentIntent(intent);
            startForeground(NOTIFICATION_TAG, builder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //register action area seekbar --> control player through this area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mSession == null) {
            // Built once per service instance. mController is used further down to trigger the
            // session's callbacks.
            initMediaSessions();
        }

        preferences = new PerefrencesManager(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter seekbarfilter = new IntentFilter();
        seekbarfilter.addAction(ACION_SEEK_TO);
        seekbarfilter.addAction(ACTION_UPDATE_METADATA);
        // Registers for seek and metadata broadcasts. This runs on every start command, even one
        // that has no action.
        broadcastManager.registerReceiver(seekbarBroadcastReceiver, seekbarfilter);
        Log.d(MY_TAG, "ACION_SEEK_TO is registered");

        //------------------------//

        if (intent == null) {
            // A null intent or a null action still runs the setup above but changes no playback
            // state.
            return super.onStartCommand(intent, flags, startId);
        }

         if (intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        String streamNameParameter = intent.getStringExtra(STREAM_NAME_PARAMETER);
        String streamURLParameter = intent.getStringExtra(STREAM_URL_PARAMETER);

        //-------------------

        Boolean shouldResetMediaPlayer = false;
        // A missing player or a new URL means a fresh media source must be prepared. The same URL
        // on an existing player just resumes.
        if (exoPlayer == null) {
            shouldResetMediaPlayer = true;
        }

        //set stream name to title and clear the track
        if (streamNameParameter != null) {  //check if another stream name
            // A new name clears the track text, so the notification stops showing the previous
            // stream's track.
            streamName = streamNameParameter;
            streamTrack = "";
        }

        //set stream url
        if (streamURLParameter != null) {
            // Example: while URL A plays, a PLAY with URL B sets the reset flag. An empty URL, as
            // the stopper sends, also counts as different, but only the PLAY branch acts on the
            // flag.
            if (!streamURL.equals(streamURLParameter)) {
                shouldResetMediaPlayer = true;
            }
            streamURL = streamURLParameter;
        }


        if (intent.getAction().equals(ACTION_PLAY)) {
            Log.d("log", "---SERVICE RECEIVED PLAY COMMAND");
            // Cleared before focus is requested, so the ready state is allowed to start output.
            isPaused = false;

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // If focus is denied, nothing below runs: no wifi lock, no player and no prepare.
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Keeps Wi-Fi active while streaming with the screen off. One lock serves the
                // service's life; STOP and destroy release it only if it is held.
                if (wifiLock == null) wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
                if (!wifiLock.isHeld()) wifiLock.acquire();

                if (exoPlayer == null) {
                    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    LoadControl loadControl = new DefaultLoadControl();
                    // The player and its listener are built once and reused by later PLAY
                    // commands, even those with other URLs.
                    exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);


                    exoPlayer.addListener(new ExoPlayer.EventListener() {

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest) {
                            // Each timeline change is reported to listeners as STOP and clears
                            // isPlaying.
                            isPlaying = false;
                            Log.d(MY_TAG, "onTimelineChanged()");

                            broadcastAction(ACTION_STOP, null);
                        }
                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        }
                        @Override
                        public void onLoadingChanged(boolean isLoading) {
                        }
                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            // When playback ends, a recording broadcasts NEXT so that a listener
                            // can move on, while an ended stream broadcasts PLAY so that it can be
                            // started again.
                            if (playbackState == ExoPlayer.STATE_ENDED) { //Player end --> for Recording + isPlaying Right Behaviour

                                isPlaying = false;
                                playerRunning = false;

                                Log.d(MY_TAG, "ExoPlayer.STATE_ENDED");

                                //Recording file: go to next, stream: play again
                                if (streamURL.startsWith("file:") || streamURL.equals(FROM_RECORDING_PLAYER)) {

                                    broadcastAction(ACTION_NEXT, null);
                                } else {
                                    broadcastAction(ACTION_PLAY, null);
                                }

                            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                                isPlaying = false;
                                Log.d(MY_TAG, "ExoPlayer.STATE_BUFFERING");

                                // Buffering is only reported; the player keeps its playWhenReady
                                // setting.
                                broadcastAction(ACTION_BUFFERING, null);
                            } else if (playbackState == ExoPlayer.STATE_READY) {
                                try {
                                    playerRunning = true;

                                    // This is one of the two startPlaying calls in the readyToPlay
                                    // handshake. A paused player skips it, so the flag stays
                                    // unchanged.
                                    if (!isPaused) { //if paused do not start audio
                                        startPlaying();
                                    }

                                    // Recordings turn on isPlaying and the 500 ms position
                                    // polling. Streams clear all of the recording state.
                                    if (streamURL.startsWith("file:") || streamURL.equals(FROM_RECORDING_PLAYER)) { //RecordingFile

                                        Log.d(MY_TAG, "Playing Recorded File");

                                        isPlaying = true; //recording is started
                                        playingRecording = true;
                                        startGettingPlayerPosition();

                                    } else { //Streaming

                                        Log.d(MY_TAG, "Streaming URL: " + streamURL);

                                        isPlaying = false; //isPlaying is only used to Recordings
                                        playingRecording = false; //playingRecording is only used to Recordings
                                        currentPlayinRecording = -1; //currentPlayinRecording is only used to Recordings


                                    }

                                } catch (Exception e) {
                                    Log.e(MY_TAG, "ExoPlayer.STATE_BUFFERING :: File Exception - " + e.toString());
                                    e.printStackTrace();
                                }

                                // LOADED is broadcast on every ready state, including after a
                                // rebuffer and after an exception in the block above.
                                broadcastAction(ACTION_LOADED, null);
                                Log.d(MY_TAG, "ExoPlayer.STATE_READY");
                            }
                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            Log.e(MY_TAG, "-- Playback error " + error.getMessage());
                            error.printStackTrace();

                            broadcastAction(ACTION_ERROR, null);

                            // The player is released and nulled before stopSelf, so onDestroy
                            // finds it null and does not release it a second time.
                            exoPlayer.release();
                            exoPlayer = null;

                            isPlaying = false;
                            playerStoped = true;
                            playerRunning = false;

                            stopSelf();
                        }
                        @Override
                        public void onPositionDiscontinuity() {
                        }
                    });

                    resumeWindow = exoPlayer.getCurrentWindowIndex();
                }

                if (shouldResetMediaPlayer) {
                    try {
                        //Produces DataSource instances through which media data is loaded.
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "GeekBoyApp"), bandwidthMeter);


                        // This is the MediaSource representing the media to be played.
                        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        // Recording file: URIs and network URLs both go through the same extractor
                        // source.
                        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(streamURL), dataSourceFactory, extractorsFactory, null, null);

                        // Prepare the player with the source. The new source waits for its own
                        // buffer time and ready state.
                        readyToPlay = false;
                        exoPlayer.prepare(videoSource);

                        // Starts the buffer countdown, or makes the first handshake call at once
                        // when no delay applies.
                        playAfterBufferTime();


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("log", "--STATION LOADING FAILED " + e);

                        // On a load failure, listeners get ERROR, the player is dropped and the
                        // service stops.
                        broadcastAction(ACTION_ERROR, null);

                        exoPlayer.release();
                        exoPlayer = null;
                        stopSelf();
                    }
                } else {
                    // Same source on an existing player: resume at once without the buffer delay.
                    // A recording also starts position polling again.
                    exoPlayer.setPlayWhenReady(true);

                    if (playingRecording) {
                        startGettingPlayerPosition();
                    }
                }
            }
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            Log.d("log", "---SERVICE RECEIVED PAUSE COMMAND");
            if (exoPlayer != null) {
                // isPaused stops later ready states from starting output until the next PLAY
                // clears it.
                isPaused = true;

                //pause
                exoPlayer.setPlayWhenReady(false);
            }
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {
            Log.d("log", "---SERVICE RECEIVED STOP COMMAND");
            // With no player, STOP skips this block, but the wifi lock is still released and the
            // service still stops.
            if (exoPlayer != null) {
                exoPlayer.stop();
                isPlaying = false;
                exoPlayer.release();
                playerStoped = true;
                playingRecording = false;
                broadcastAction(ACTION_STOP, null);
                playerRunning = false;
            }

            if (wifiLock != null) {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }

            stopSelf();
        }

        // On Lollipop and later, the command is also passed to the media session. The session's
        // callback rebuilds the notification and rebroadcasts the action locally, and the
        // notification is also rebuilt directly here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (action.equalsIgnoreCase(ACTION_PLAY)) {
                mController.getTransportControls().play();
                // After PLAY, and after previous or next, the notification offers pause.
                buildNotification(ACTION_PAUSE);
            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                mController.getTransportControls().pause();
                buildNotification(ACTION_PLAY);
            } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the notification that startForeground posted, using the same id.
                manager.cancel(NOTIFICATION_TAG);
            } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {

                mController.getTransportControls().skipToPrevious();
                buildNotification(ACTION_PAUSE);

            } else if (action.equalsIgnoreCase(ACTION_NEXT)) {

                mController.getTransportControls().skipToNext();
                buildNotification(ACTION_PAUSE);

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every 500 ms, broadcasts ACTION_CURRENT_POS with the total duration and the current position
     * in whole seconds; for example, 185400 ms becomes 185. The runnable posts itself again only
     * while isPlaying is true.
     */
    private void startGettingPlayerPosition() {
        final Intent intent = new Intent(ACTION_CURRENT_POS);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // A fresh handler is made on each call. The running runnable posts through this field, not
        // through the handler it was first posted on.
        handlerPlayerPosition = null;
        handlerPlayerPosition = new Handler();

        try {

            handlerPlayerPosition.postDelayed(new Runnable() {

                public void run() {

                    intent.putExtra("total", String.valueOf(exoPlayer.getDuration() / 1000));  //sends seconds
                    intent.putExtra(ACION_PAYLOAD, String.valueOf(exoPlayer.getCurrentPosition() / 1000)); //sends seconds
                    broadcastManager.sendBroadcast(intent);

                    // Read at every tick, so clearing isPlaying anywhere ends the loop on its next
                    // run.
                    boolean loop = isPlaying; //loops until the player stops

                    if ((handlerPlayerPosition != null) & loop) {
                        handlerPlayerPosition.postDelayed(this, 500);
                    } else {
                        Log.d(MY_TAG, "Buffering: Thread stops");
                    }

                }

            }, 500);

        } catch (Exception e) {
            Log.e(MY_TAG, "Exception: " + e.toString());
            e.printStackTrace();
        }
    }



    /**
     * A buffer time of zero or less, or any file: URL, skips the countdown and makes the first
     * handshake call at once. Example: 2.5 seconds gives milliSec 2500 and a countdown of 25
     * ticks.
     */
    private void playAfterBufferTime() {
        seconds = preferences.getBufferTime();
        milliSec = seconds * 1000;

        if (milliSec <= 0 || streamURL.startsWith("file:")) {
            startPlaying();
        } else {
            // startBufferTimer must create the runnable before it can be posted here.
            bufferHandler = new Handler();
            startBufferTimer();
            bufferHandler.postDelayed(bufferRunnable, 100);
        }
    }

    /**
     * Each tick broadcasts the remaining milliseconds before subtracting 100. So 2500 sends 2500
     * down to 100 and then calls startPlaying, and 250 sends 250, 150 and 50 before starting.
     */
    private void startBufferTimer() {

        bufferRunnable = new Runnable() {

            @Override
            public void run() {
                // A stopped or failed player ends the countdown without playing.
                if (!playerStoped) {

                    broadcastAction(ACTION_BUFFERING_TIME, String.valueOf(milliSec));
                    milliSec = milliSec - 100;

                    if (milliSec <= 0) {
                        startPlaying();
                    } else {
                        bufferHandler.postDelayed(this, 100);
                    }
                }
            }
        };
    }

    /**
     * Only the second call actually plays. readyToPlay is cleared before each new source is
     * prepared, and once it is set, later ready states play immediately.
     */
    private void startPlaying(){
        if (readyToPlay) {

            exoPlayer.setPlayWhenReady(true);

        } else {
            readyToPlay = true;
        }

    }

    private void print(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Handler for the position polling loop; each startGettingPlayerPosition call replaces it.
     */
    Handler handlerPlayerPosition;

    /**
     * Audio focus loss values are negative and gain values are positive. Both outcomes go through
     * startAction, so they follow the same command path as the notification buttons.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if (focusChange <= 0) {
            try {
                // This snapshot is taken before the pause intent is sent, because handling that
                // intent turns playWhenReady off.
                shouldResumeAfterInterruption = exoPlayer != null && exoPlayer.getPlayWhenReady();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            startAction(this, ACTION_PAUSE, streamName, streamURL);
        } else if (shouldResumeAfterInterruption) {
            // Resumes with the current name and URL, so an existing player neither resets nor
            // waits for a buffer delay.
            startAction(this, ACTION_PLAY, streamName, streamURL);
        }
    }

    //---------------------------------------------------------------------------------------------
    // media session controls for the notification area

    private MediaController mController;

    /**
     * The session and controller exist only on Lollipop and later; the controller talks to this
     * service's own session.
     */
    private MediaSession mSession;

    /**
     * Each session callback rebuilds the notification and rebroadcasts its action locally. None of
     * them touches the player itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSessions() {

        mSession = new MediaSession(getApplicationContext(), "Player Session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());
        mSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                Log.d("log", "onPlay");
                buildNotification(MediaPlayerService.ACTION_PAUSE);
                broadcastAction(ACTION_PLAY, null);
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.d("log", "onPause");
                buildNotification(MediaPlayerService.ACTION_PLAY);
                broadcastAction(ACTION_PAUSE, null);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.d("log", "onSkipToPrevious");
                buildNotification(MediaPlayerService.ACTION_PAUSE);
                broadcastAction(ACTION_PREVIOUS, null);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.d("log", "onSkipToNext");
                buildNotification(MediaPlayerService.ACTION_PAUSE);
                broadcastAction(MediaPlayerService.ACTION_NEXT, null);
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mSession != null) {
                mSession.release();
            }
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Each resource taken in onStartCommand is checked before it is undone, since the service
        // can be destroyed before any PLAY has run.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }

        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(seekbarBroadcastReceiver);
        }

        if (exoPlayer != null) {
            Log.d("log", "SERVICE DESTROY");
            exoPlayer.release();
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        // A started service is never bound, so onUnbind doesn't run.
        if (mSession != null) {
            mSession.release();
        }
    }

    /**
     * Handles seek and metadata broadcasts from other components for as long as the service is
     * registered.
     */
    BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(MY_TAG, "Seekbar progress received");

            try {

                // A missing payload makes equals throw; the outer catch swallows that, so the
                // broadcast is ignored.
                String seekTo = intent.getStringExtra(ACION_PAYLOAD);

                if(!seekTo.equals("") && exoPlayer != null){
                    if (intent.getAction().equals(ACION_SEEK_TO)) {
                        //do stuff to seek player
                        try {
                            long progress = Long.parseLong(intent.getStringExtra(ACION_PAYLOAD));

                            // Payload seconds become milliseconds: a payload of 42 seeks to 42000
                            // ms in the current window. A non-numeric payload is caught and
                            // ignored.
                            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), progress * 1000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(intent.getAction().equals(ACTION_UPDATE_METADATA)){  //Update Notification Metadata

                        // The new track text appears at once because the notification is rebuilt,
                        // offering pause while the player is running and play otherwise.
                        streamTrack = intent.getStringExtra(ACION_PAYLOAD);
                        if(playerRunning) {
                            buildNotification(ACTION_PAUSE);
                        }else{
                            buildNotification(ACTION_PLAY);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final String MY_TAG = "mytag";

    //STOPPER
    static Handler handler;
    static Runnable runnable;

    /**
     * Sends STOP after the given delay, so 30 minutes is 1800000 ms. The handler and runnable are
     * static and are replaced by every call, which cancels the earlier one.
     */
    public static void setStopper(long afterMilliSecs, final Context activity){

        if (handler != null) handler.removeCallbacks(runnable);
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // Sends STOP with an empty name and URL through the normal command path, which
                // also sets the shared stream name to empty.
                startAction(activity, ACTION_STOP, "", "");
                Toast.makeText(activity, "Player stopped", Toast.LENGTH_SHORT).show();
            }
        };

        handler.postDelayed(runnable, afterMilliSecs);

        Toast.makeText(activity, "Stopwatch active", Toast.LENGTH_SHORT).show();
    }
}
