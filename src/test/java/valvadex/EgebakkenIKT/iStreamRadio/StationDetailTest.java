/*
 * Tests of the player screen. They check that starting a station reaches MediaPlayerService and
 * its notification, that a play echo starts no new service, and that next and previous wrap
 * around. They also cover station and country picks returned from list activities and the status
 * text through play, pause, a country change and stop. Recording must write a file and close it
 * even when the stream fails. For Norway the tests rely on the order Bergen Rock, Fjord FM, Oslo
 * Jazz.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationDetailTest extends AppTest {

    private static String text(StationDetailActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlayedStationReachesTheServiceAndItsNotification() {
        StationDetailActivity player = launch();
        player.findViewById(R.id.play_btn).performClick();
        play(() -> MediaPlayerService.playerRunning);

        MediaPlayerService service = runServices();
        // The service's URL and the notification title are both the first station's.
        assertEquals("http://radio-data.example/stations/3", MediaPlayerService.streamURL);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Bergen Rock", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(player.getString(R.string.status_playing), text(player, R.id.player_status));
    }

    @Test
    public void aPlayEchoSendsNoNewCommand() {
        StationDetailActivity player = launch();
        int[] echoes = {0};
        // The receiver counts ACTION_PLAY broadcasts on the local broadcast manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                echoes[0]++;
            }
        }, new IntentFilter(MediaPlayerService.ACTION_PLAY));
        player.findViewById(R.id.play_btn).performClick();
        play(() -> MediaPlayerService.playerRunning);
        await(() -> true);

        // Echoes were broadcast, yet none of them led to another service start.
        assertTrue(echoes[0] > 0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void nextAndPreviousWrapRoundTheCountrysStations() {
        StationDetailActivity player = launch();
        // Previous from the first station wraps to the last, Oslo Jazz, and next wraps back to
        // Bergen Rock.
        player.findViewById(R.id.prev_btn).performClick();
        assertEquals("Oslo Jazz", text(player, R.id.station_title));
        player.findViewById(R.id.next_btn).performClick();
        assertEquals("Bergen Rock", text(player, R.id.station_title));

        // Only after runServices does the service hold the station shown after the wraps.
        runServices();
        assertEquals("Bergen Rock", MediaPlayerService.streamName);
    }

    @Test
    public void aStationPickedInTheListPlays() {
        StationDetailActivity player = launch();
        player.findViewById(R.id.stations_btn).performClick();
        StationListActivity list = forResult(player, StationListActivity.class);
        ListView stations = (ListView) list.findViewById(R.id.stationsList);
        await(() -> stations.getAdapter().getCount() == 3);
        // Item 1 is Fjord FM; returnResult hands the list's result to the player, which then plays
        // it.
        stations.performItemClick(null, 1, 1);
        returnResult(player, list);

        runServices();
        assertEquals("Fjord FM", MediaPlayerService.streamName);
        assertEquals("http://radio-data.example/stations/1", MediaPlayerService.streamURL);
    }

    @Test
    public void aPickedCountryChangesTheStationShown() {
        StationDetailActivity player = launch();
        CountriesListActivity countries = openCountries(player);
        ((ListView) countries.findViewById(R.id.countriesList)).performItemClick(null, 1, 1);
        returnResult(player, countries);

        assertEquals("Sweden", text(player, R.id.country_label));
        assertEquals("Malmo Talk", text(player, R.id.station_title));
    }

    @Test
    public void theStatusTellsPauseAndStopAndACountryPickedWhilePlayingPlays() {
        StationDetailActivity player = launch();
        BooleanSupplier playingShown = () -> text(player, R.id.player_status).equals(player.getString(R.string.status_playing));
        player.findViewById(R.id.play_btn).performClick();
        play(playingShown);
        // The second click pauses; runServices lets the service handle it before the status is
        // read.
        player.findViewById(R.id.play_btn).performClick();
        runServices();
        assertEquals(player.getString(R.string.status_paused), text(player, R.id.player_status));

        player.findViewById(R.id.play_btn).performClick();
        play(playingShown);
        // A country picked while playing starts playing that country's station, whose URL ends in
        // "/;".
        CountriesListActivity countries = openCountries(player);
        ((ListView) countries.findViewById(R.id.countriesList)).performItemClick(null, 1, 1);
        returnResult(player, countries);
        play(playingShown);
        assertEquals("http://radio-data.example/stations/5/;", MediaPlayerService.streamURL);

        player.findViewById(R.id.stop_btn).performClick();
        runServices();
        assertEquals(player.getString(R.string.status_stopped), text(player, R.id.player_status));
    }

    @Test
    public void recordingWritesTheStreamToAFileAndClosesItAlsoWhenTheStreamFails() throws IOException {
        StationDetailActivity player = launch();
        File folder = new File(Environment.getExternalStorageDirectory(), "iStreamRadio");
        player.findViewById(R.id.record_btn).performClick();
        // The recording is stopped only after a single file holds more than 1000 bytes; its name
        // begins with the station name and '-'.
        await(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 1000);
        player.findViewById(R.id.record_btn).performClick();

        assertTrue(folder.listFiles()[0].getName().startsWith("Bergen Rock-"));

        DBAdapter dba = new DBAdapter(app).open();
        // Moving next and back again lands on the added station, whose stream fails, and recording
        // it ends with the "Recording Stoped" toast.
        dba.addLocalStation(new StationDetails(-1, "Aa Gone", "http://radio-data.example/stations/99", dba.getCurrentCountryId(), 0, 1));
        player.findViewById(R.id.next_btn).performClick();
        player.findViewById(R.id.prev_btn).performClick();
        player.findViewById(R.id.record_btn).performClick();
        await(() -> "Recording Stoped".equals(ShadowToast.getTextOfLatestToast()));
        // The failed file's canonical path is compared with every open descriptor in
        // /proc/self/fd; a match would mean the file was still open.
        File failed = folder.listFiles((dir, name) -> name.startsWith("Aa Gone-"))[0].getCanonicalFile();
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(failed.equals(fd.getCanonicalFile()));
    }
}
