package valvadex.EgebakkenIKT.iStreamRadio.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

public class CountryManager {

    /**
     * The current country's name, as SplashActivity stores it under "country" in the default shared preferences.
     */
    public static String getCurrentCountry(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("country", "");
    }

    /**
     * The English name of an ISO country code, as the countries table names countries: "NO" gives "Norway".
     */
    public static String getCountryNameFromCountryCode(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }
}
