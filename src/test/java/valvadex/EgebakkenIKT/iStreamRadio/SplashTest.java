/*
 * Tests of launches through the splash screen. They cover the data seeded on a first launch, a
 * later launch that downloads nothing when the version is unchanged, the player opening once even
 * without a network, and a newer version fetched again until both lists are saved. For that last
 * test, a local HttpServer answers by request path and is made the target of the http.proxyPort
 * system property. The "currentVersion" preference must advance only once the channel list has
 * also been saved.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchLoadsTheStandInsDataAndOpensThePlayer() {
        StationDetailActivity player = launch();

        // A first launch selects Norway, seeds 3 countries and 3 stations, and shows Bergen Rock
        // in the player.
        assertEquals("Norway", PreferenceManager.getDefaultSharedPreferences(app).getString("country", ""));
        DBAdapter dba = new DBAdapter(app).open();
        assertEquals(3, dba.getAllCountries().getCount());
        assertEquals(3, dba.getCurrentCountryStationsCount());
        dba.close();
        assertEquals("Norway", ((TextView) player.findViewById(R.id.country_label)).getText().toString());
        assertEquals("Bergen Rock", ((TextView) player.findViewById(R.id.station_title)).getText().toString());
    }

    @Test
    public void laterLaunchWithTheSameVersionDownloadsNothing() throws Exception {
        launch();
        // The stations are emptied; because the second launch sees the same version, the count
        // stays 0, showing nothing was downloaded again.
        new DBAdapter(app).open().replaceStations(new JSONArray(), null);

        launch();

        DBAdapter dba = new DBAdapter(app).open();
        assertEquals(0, dba.getCountryStations(-1).getCount());
        dba.close();
    }

    @Test
    public void theSplashOpensThePlayerOnceAndAlsoWithoutNetwork() {
        launch();
        // The first launch left no further activity queued, so the player below comes from this
        // splash alone.
        assertNull(shadowOf(app).getNextStartedActivity());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        // The network is removed on the splash's own context before it starts, so it must open the
        // player without one.
        shadowOf(splash.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        StationDetailActivity player = launch(splash);

        assertEquals("Bergen Rock", ((TextView) player.findViewById(R.id.station_title)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAgainUntilBothListsAreSavedWhole() throws Exception {
        launch();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        int version = preferences.getInt("currentVersion", 0);
        Map<String, String> bodies = new HashMap<>();
        // The server reports one version above the stored one, so the next launch tries to
        // download.
        bodies.put("/streams/istreamversion.php", "{\"version\": " + (version + 1) + "}");
        // Only the version and countries are served; the channels path gets status 500, so the
        // version must stay unchanged.
        bodies.put("/streams/istreamcountries.php", "[{\"id\": 1, \"name\": \"Norway\"}]");
        HttpServer server = serve(bodies);
        try {
            launch();
            assertEquals(version, preferences.getInt("currentVersion", 0));

            // The "ø" spans the first 4096 bytes' end.
            String head = "[{\"id\": 1, \"name\": \"", name = "x".repeat(4092 - head.length()) + "Bodø";
            bodies.put("/streams/istreamchannels.php", head + name + "\", \"url\": \"http://radio-data.example/stations/1\", \"country_id\": 1}]");
            launch();
            // With both lists served, the version advances and the station name arrives whole, ø
            // included.
            assertEquals(version + 1, preferences.getInt("currentVersion", 0));
            DBAdapter dba = new DBAdapter(app).open();
            assertEquals(name, dba.getCurrentCountryStationByIndex(0).getName());
            dba.close();
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** Answers radio-data.example's paths with the bodies given, or with an error, in the stand-in's place. */
    private static HttpServer serve(Map<String, String> bodies) throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back for the proxy
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Paths missing from the map give an empty body with status 500, which is how the
            // unserved channel list fails.
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so ø counts as two.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
