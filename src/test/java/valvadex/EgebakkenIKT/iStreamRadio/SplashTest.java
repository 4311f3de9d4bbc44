package valvadex.EgebakkenIKT.iStreamRadio;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

import static org.junit.Assert.assertEquals;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchLoadsTheStandInsDataAndOpensThePlayer() {
        StationDetailActivity player = launch();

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
        new DBAdapter(app).open().replaceStations(new JSONArray(), null);

        launch();

        DBAdapter dba = new DBAdapter(app).open();
        assertEquals(0, dba.getCountryStations(-1).getCount());
        dba.close();
    }
}
