/*
 * Tests of MediaPlayerService's controls and resources: the notification's action buttons, audio
 * focus, a source that fails to open, the single Wi-Fi lock, the session release on stop, and the
 * no-connection dialog. State is read from the service's static fields and from the last
 * foreground notification. runServices() returns the running service, and the tests use a null
 * return as proof that the service has stopped.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Notification;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerServiceTest extends AppTest {

    private StationDetailActivity playFirstStation() {
        StationDetailActivity player = launch();
        player.findViewById(R.id.play_btn).performClick();
        // Returns only once play() has seen playerRunning, so every caller starts from a playing
        // first station.
        play(() -> MediaPlayerService.playerRunning);
        return player;
    }

    private Notification notification() {
        // The latest foreground notification is read each time, so the button titles reflect the
        // current state.
        return shadowOf(runServices()).getLastForegroundNotification();
    }

    private int wifiLocks() {
        return shadowOf(app.getSystemService(WifiManager.class)).getActiveLockCount();
    }

    @Test
    public void theNotificationsButtonsSkipPauseAndResume() throws Exception {
        playFirstStation();
        // Action 2 moves from the first station, Bergen Rock, to Fjord FM, and action 0 moves back
        // again.
        notification().actions[2].actionIntent.send();
        play(() -> MediaPlayerService.streamName.equals("Fjord FM") && MediaPlayerService.playerRunning);
        notification().actions[0].actionIntent.send();
        play(() -> MediaPlayerService.streamName.equals("Bergen Rock") && MediaPlayerService.playerRunning);

        // Action 1 toggles playback, and its title swaps between "Pause" and "Play" to match.
        assertEquals("Pause", notification().actions[1].title);
        notification().actions[1].actionIntent.send();
        play(() -> MediaPlayerService.isPaused);
        assertEquals("Play", notification().actions[1].title);
        notification().actions[1].actionIntent.send();
        play(() -> !MediaPlayerService.isPaused);
    }

    @Test
    public void aLossOfAudioFocusPausesAndARegainResumes() {
        playFirstStation();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The listener is taken from the service's last focus request, so these calls reach the
        // same code the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss must pause; a later gain must resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        play(() -> MediaPlayerService.isPaused);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        play(() -> !MediaPlayerService.isPaused);
    }

    @Test
    public void aSourceThatCantBeOpenedReportsAnError() {
        StationDetailActivity player = launch();
        DBAdapter dba = new DBAdapter(app).open();
        dba.addLocalStation(new StationDetails(-1, "Aa Gone", "http://radio-data.example/stations/99", dba.getCurrentCountryId(), 0, 1));
        // Moving next and back again lands on the added station, whose URL fails to open.
        player.findViewById(R.id.next_btn).performClick();
        player.findViewById(R.id.prev_btn).performClick();
        TextView status = (TextView) player.findViewById(R.id.player_status);

        play(() -> status.getText().toString().equals(player.getString(R.string.status_error)));
        // After the error nothing is left running: the player flag is off, the service is gone and
        // no Wi-Fi lock is held.
        assertFalse(MediaPlayerService.playerRunning);
        assertNull(runServices());
        assertEquals(0, wifiLocks());
    }

    @Test
    public void oneWifiLockIsHeldWhilePlayingAndTheStopReleasesItAndTheSession() {
        StationDetailActivity player = playFirstStation();
        // Pausing and resuming must reuse the lock, so exactly one lock is active afterwards.
        player.findViewById(R.id.play_btn).performClick();
        play(() -> MediaPlayerService.isPaused);
        player.findViewById(R.id.play_btn).performClick();
        play(() -> !MediaPlayerService.isPaused);
        assertEquals(1, wifiLocks());

        player.findViewById(R.id.stop_btn).performClick();
        assertNull(runServices());
        assertEquals(0, wifiLocks());
        // A null callback in MediaSessionHost shows that the stop cleared the media session's
        // callback.
        assertNull(ReflectionHelpers.getStaticField(MediaSessionHost.class, "callback"));
    }

    @Test
    public void withNoConnectionThePlayerShowsTheNetworkDialogAndDoesNotPlay() {
        StationDetailActivity player = launch();
        // A null active network is the no-connection case: the dialog shows its message and no
        // service is started.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        player.findViewById(R.id.play_btn).performClick();

        assertEquals(player.getString(R.string.no_connection_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
