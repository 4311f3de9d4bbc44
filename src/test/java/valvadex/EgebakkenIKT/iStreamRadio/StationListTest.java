/*
 * Robolectric tests that drive the station list, the country list and the local-station form by
 * clicking their views. Each test then checks the outcome through shadows, toasts, dialogs, the
 * database, preferences and MediaPlayerService's static flags. Every test starts from the
 * StationDetailActivity that launch() returns, and most reach StationListActivity through
 * openList. Drawer rows are addressed by position: 1 favourite, 2 stop time, 3 buffer time, 4 WiFi
 * restriction, 6 Facebook, 7 exit. Timed behaviour is tested by advancing the main looper with
 * idleFor and calling runServices before reading the player's state.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import valvadex.EgebakkenIKT.iStreamRadio.Fragments.ChannelsListFragment;
import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;
import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationListTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id naming another kind of view fails with
     * ClassCastException, and an id that is not found fails with NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Presses play and hands play the condition that MediaPlayerService.playerRunning is set; the
     * stop-time, WiFi and exit tests need playback running before they can show it stopping.
     */
    private void playFirstStation(StationDetailActivity player) {
        player.findViewById(R.id.play_btn).performClick();
        play(() -> MediaPlayerService.playerRunning);
    }

    @Test
    public void countriesShowTheirFlagsAndTheMenuOpensFacebookOrExits() {
        StationDetailActivity player = launch();
        CountriesListActivity countries = openCountries(player);
        ListView list = (ListView) countries.findViewById(R.id.countriesList);
        // Row 1 must be Sweden, and its flag must be created from the flag_sweden resource, which
        // is read back through the drawable's shadow.
        assertEquals("Sweden", text(row(list, 1), R.id.countryName));
        assertEquals(R.drawable.flag_sweden, shadowOf(((ImageView) row(list, 1).findViewById(R.id.countryFlag)).getDrawable()).getCreatedFromResId());

        countries.findViewById(R.id.menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_fb));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_exit));
        // Exit must set no result, so once the result goes back to the player the country label is
        // still Norway.
        assertNull(shadowOf(countries).getResultIntent());
        returnResult(player, countries);
        assertEquals("Norway", text(player.getWindow().getDecorView(), R.id.country_label));
    }

    @Test
    public void aLocalStationIsAddedOnOkAndNotOnCancel() throws InterruptedException {
        StationDetailActivity player = launch();
        player.findViewById(R.id.stations_btn).performClick();
        // The stations button starts StationListActivity for a result; its intent is run through a
        // controller so the test can pause and resume the list.
        ActivityController<StationListActivity> controller = start(StationListActivity.class, shadowOf(player).getNextStartedActivityForResult().intent);
        ListView stations = (ListView) controller.get().findViewById(R.id.stationsList);
        await(() -> stations.getAdapter().getCount() == 3);

        // Cancel runs before OK: the count awaited below is 4, one more than the 3 rows at the
        // start, so a cancelled form that still saved would show as 5.
        for (int button : new int[]{R.id.cancelButton, R.id.okButton}) {
            controller.get().findViewById(R.id.addLocalStation).performClick();
            CreateLocalStationActivity create = start(CreateLocalStationActivity.class, shadowOf(app).getNextStartedActivity()).get();
            ((EditText) create.findViewById(R.id.stationName)).setText("Attic Radio");
            ((EditText) create.findViewById(R.id.stationURL)).setText("http://radio-data.example/stations/2");
            create.findViewById(button).performClick();
            assertTrue(create.isFinishing());
            controller.pause().resume();
        }

        await(() -> stations.getAdapter().getCount() == 4);
        // The added local station is expected at row 0, ahead of the three that were there.
        assertEquals("Attic Radio", text(row(stations, 0), R.id.stationName));
        ListView channels = page(controller.get(), ChannelsListFragment.class);
        await(() -> channels.getAdapter().getCount() == 4);
        // A reload hands its rows to the list on the main thread, not while it loads them.
        controller.pause().resume();
        // Polls every 20 ms until every task queued on AsyncTask's shared pool has finished; the
        // main looper does not run meanwhile, so whatever those tasks post back stays queued.
        ThreadPoolExecutor loader = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (loader.getCompletedTaskCount() < loader.getTaskCount()) Thread.sleep(20);
        // With loading finished but its results not yet delivered, the channel list must be empty,
        // so the reload clears the list before it refills it.
        assertEquals(0, channels.getAdapter().getCount());
        await(() -> channels.getAdapter().getCount() == 4);
        DBAdapter dba = new DBAdapter(app).open();
        assertEquals("http://radio-data.example/stations/2", dba.getCurrentCountryStationByIndex(0).getUrl());
    }

    @Test
    public void theSearchFiltersTheListIgnoringCaseAndATapReturnsTheStation() {
        StationListActivity list = openList(launch());
        ListView stations = (ListView) list.findViewById(R.id.stationsList);
        await(() -> stations.getAdapter().getCount() == 3);
        EditText search = (EditText) list.findViewById(R.id.searchField);
        // The mixed case checks that matching ignores case; of the three stations only Fjord FM
        // must match.
        search.setText("fJoRd");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> stations.getAdapter().getCount() == 1);

        stations.performItemClick(null, 0, 0);
        Intent result = shadowOf(list).getResultIntent();
        // The tap is on filtered position 0, yet sidx is 1: the result carries the station's index
        // in the full list, not its place in the filtered one.
        assertEquals(1, result.getIntExtra("sidx", -1));
        assertEquals("Fjord FM", result.getStringExtra("sname"));
    }

    @Test
    public void theTabButtonsSwitchThePages() {
        StationListActivity list = openList(launch());
        ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
        // Clicking the recording tab first means every assertion follows a real page change, and
        // ending on page 0 proves the country button moves the pager.
        list.findViewById(R.id.recording_btn).performClick();
        assertEquals(2, pager.getCurrentItem());
        list.findViewById(R.id.favourite_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        list.findViewById(R.id.country_flag_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void setAsFavoriteTogglesThePlayersStation() {
        StationListActivity list = openList(launch());
        DBAdapter dba = new DBAdapter(app);
        // Drawer row 1 marks the current country's first station as favourite (status 1), and a
        // second click sets it back to 0.
        drawerRow(list, 1).performClick();
        assertEquals(1, dba.open().getCurrentCountryStationByIndex(0).getStatus());
        drawerRow(list, 1).performClick();
        assertEquals(0, dba.open().getCurrentCountryStationByIndex(0).getStatus());
    }

    @Test
    public void setStopTimeStopsThePlayerAfterThatTime() {
        StationDetailActivity player = launch();
        playFirstStation(player);
        StationListActivity list = openList(player);
        drawerRow(list, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.set_time_btn).performClick();
        assertEquals("Please enter a time interval", ShadowToast.getTextOfLatestToast());
        // Sets 1 s and then 2 s, so the later setting must replace the earlier one: at 1.9 s
        // playback still runs, and at 2.1 s it has stopped.
        for (String seconds : new String[]{"1", "2"}) {
            drawerRow(list, 2).performClick();
            dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.time_input)).setText(seconds);
            dialog.findViewById(R.id.set_time_btn).performClick();
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        runServices();
        assertTrue(MediaPlayerService.playerRunning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        runServices();
        assertFalse(MediaPlayerService.playerRunning);
    }

    @Test
    public void setBufferTimeMakesTheServiceWaitBeforeItPlays() {
        StationDetailActivity player = launch();
        StationListActivity list = openList(player);
        drawerRow(list, 3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.time_input)).setText("");
        dialog.findViewById(R.id.set_time_btn).performClick();
        assertEquals("Please enter a valid interval", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.time_input)).setText("2");
        dialog.findViewById(R.id.set_time_btn).performClick();
        // The entered seconds are kept in preferences as a float: 2 becomes 2f.
        assertEquals(2f, new PerefrencesManager(app).getBufferTime(), 0);

        playFirstStation(player);
        // Reads the private exoPlayer field of the object runServices returns, to check whether
        // playback is being held back.
        ExoPlayer exoPlayer = ReflectionHelpers.getField(runServices(), "exoPlayer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1.1 s of the 2 s buffer time the status shows Buffering 1 s and playWhenReady is
        // still false; by 2.1 s it is true.
        assertEquals("Buffering 1 s", text(player.getWindow().getDecorView(), R.id.player_status));
        assertFalse(exoPlayer.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(exoPlayer.getPlayWhenReady());

        player.findViewById(R.id.play_btn).performClick();
        play(() -> MediaPlayerService.isPaused);
        player.findViewById(R.id.next_btn).performClick();
        // After pause and next, the status may already read playing while playWhenReady stays
        // false: switching stations waits the full 2 s again.
        play(() -> text(player.getWindow().getDecorView(), R.id.player_status).equals(player.getString(R.string.status_playing)));
        assertFalse(exoPlayer.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(exoPlayer.getPlayWhenReady());
    }

    @Test
    public void restrictToWifiTogglesItsLabelAndStopsPlaybackWithoutWifi() {
        StationDetailActivity player = launch();
        playFirstStation(player);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        StationListActivity list = openList(player);
        // Row 4's label names what a click would do, so it flips to Allow mobile data once the
        // restriction is on.
        assertEquals("Restrict to WIFI", text(drawerRow(list, 4), R.id.rowText));

        drawerRow(list, 4).performClick();

        assertTrue(NetworkManager.isRestrictedToWiFi(app));
        assertEquals("Allow mobile data", text(drawerRow(list, 4), R.id.rowText));
        // With only a connected mobile network active, turning the restriction on shows a dialog
        // and stops the player.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runServices();
        assertFalse(MediaPlayerService.playerRunning);
    }

    @Test
    public void facebookOpensItsPageAndExitStopsPlaybackAndCloses() {
        StationDetailActivity player = launch();
        playFirstStation(player);
        StationListActivity list = openList(player);
        drawerRow(list, 6).performClick();
        // Drawer row 6 opens the Facebook page as a URL intent; row 7 below stops playback and
        // finishes the list.
        assertEquals("https://m.facebook.com/example.radio.page", shadowOf(app).getNextStartedActivity().getDataString());

        drawerRow(list, 7).performClick();
        runServices();
        assertFalse(MediaPlayerService.playerRunning);
        assertTrue(list.isFinishing());
    }
}
