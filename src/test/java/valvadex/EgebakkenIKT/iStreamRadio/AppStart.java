package valvadex.EgebakkenIKT.iStreamRadio;

import android.widget.TextView;

import org.junit.Test;

/**
 * The start (README): runs the app from SplashActivity against the radio-data stand-in and prints what it shows.
 * Not part of the test run.
 */
public class AppStart extends AppTest {
    private String shown = "";

    @Override
    protected void splashShown(SplashActivity splash) {
        String now = text(splash, R.id.downloadLabel) + " " + text(splash, R.id.progress_text);
        if (!now.equals(shown)) System.out.println("Splash: " + now);
        shown = now;
    }

    @Test
    public void start() {
        StationDetailActivity player = launch();
        System.out.println("Player: " + text(player, R.id.country_label) + ", " + text(player, R.id.station_title));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
