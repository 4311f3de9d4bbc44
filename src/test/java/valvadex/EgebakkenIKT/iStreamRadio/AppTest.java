package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import radiodata.RadioDataServer;
import valvadex.EgebakkenIKT.iStreamRadio.StreamMetadata.MetadataTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as Android would: the radio-data stand-in behind the proxy setting, the started
 * service intents handed to one MediaPlayerService, the started activities built from their intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controls.class})
public abstract class AppTest {
    private static RadioDataServer server;
    protected Application app;
    private ServiceController<MediaPlayerService> service;
    private int startId;
    private Intent request;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new RadioDataServer(Integer.getInteger("radiodata.port", 0));
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        MediaPlayerService.isPlaying = MediaPlayerService.playingRecording = MediaPlayerService.isPaused = false;
        MediaPlayerService.playerRunning = MetadataTask.alreadyRunning = false;
        MediaPlayerService.streamName = MediaPlayerService.streamTrack = MediaPlayerService.streamURL = "";
        MediaPlayerService.currentPlayinRecording = -1;
    }

    /** The test's end ends the app: its activities and its service are destroyed. */
    @After
    public void stopApp() {
        for (ActivityController<?> activity : activities) activity.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    /** Launches the app from SplashActivity until it opens the player screen. */
    protected StationDetailActivity launch() {
        return launch(Robolectric.buildActivity(SplashActivity.class));
    }

    /** Launches the app from the splash built, not yet created, until it opens the player screen. */
    protected StationDetailActivity launch(ActivityController<SplashActivity> built) {
        SplashActivity splash = built.setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            splashShown(splash);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opens the player screen", next);
        return start(StationDetailActivity.class, next).get();
    }

    /** Called each second of the splash's loading. */
    protected void splashShown(SplashActivity splash) {
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertTrue(intent.getComponent() == null || intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        activities.add(activity);
        return activity;
    }

    /** The player's Stations button. */
    protected StationListActivity openList(StationDetailActivity player) {
        player.findViewById(R.id.stations_btn).performClick();
        return forResult(player, StationListActivity.class);
    }

    /** The player's flag, once the countries are listed. */
    protected CountriesListActivity openCountries(StationDetailActivity player) {
        player.findViewById(R.id.country_flag).performClick();
        CountriesListActivity countries = forResult(player, CountriesListActivity.class);
        await(() -> ((ListView) countries.findViewById(R.id.countriesList)).getAdapter() != null);
        return countries;
    }

    /** Builds the activity that `from` started for result last. */
    protected <T extends Activity> T forResult(Activity from, Class<T> type) {
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        return start(type, new Intent(request)).get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    protected void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds. */
    protected void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands each recorded startService intent to MediaPlayerService; a service that stopped itself is destroyed. */
    protected MediaPlayerService runServices() {
        for (Intent intent = shadowOf(app).getNextStartedService(); ; intent = shadowOf(app).getNextStartedService()) {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (intent == null) break;
            if (service == null) service = Robolectric.buildService(MediaPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service == null ? null : service.get();
    }

    /** Runs the services and the main looper until the condition holds. */
    protected void play(BooleanSupplier condition) {
        await(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    /** The drawer's row at the position, laid out. */
    protected static View drawerRow(StationListActivity list, int position) {
        RecyclerView drawer = (RecyclerView) list.findViewById(R.id.drawer_recycler_view);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 2000);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the station list's tab that the fragment type shows. */
    protected static ListView page(StationListActivity list, Class<? extends Fragment> type) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == type) return (ListView) fragment.getView();
        throw new AssertionError(type + " is not shown");
    }

    protected static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
