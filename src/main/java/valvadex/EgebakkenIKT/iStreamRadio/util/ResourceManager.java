package valvadex.EgebakkenIKT.iStreamRadio.util;

import valvadex.EgebakkenIKT.iStreamRadio.R;

public class ResourceManager {

    /**
     * The flag of a country by its name; a country with no flag of its own, or null, gets the default flag.
     */
    public static int getFlagDrawable(String countryName) {
        if (countryName == null) return R.drawable.flag_default;
        switch (countryName) {
            case "Norway": return R.drawable.flag_norway;
            case "Sweden": return R.drawable.flag_sweden;
            case "Denmark": return R.drawable.flag_denmark;
            default: return R.drawable.flag_default;
        }
    }
}
