/*
 * Plain JUnit tests, not built on AppTest, of the static lookups from country code to English name
 * and from country name to flag drawable.
 */
package valvadex.EgebakkenIKT.iStreamRadio.util;

import org.junit.Test;

import valvadex.EgebakkenIKT.iStreamRadio.R;

import static org.junit.Assert.assertEquals;

public class CountryAndFlagTest {

    @Test
    public void aCountryCodeGivesItsEnglishName() {
        assertEquals("Norway", CountryManager.getCountryNameFromCountryCode("NO"));
        assertEquals("Denmark", CountryManager.getCountryNameFromCountryCode("DK"));
    }

    @Test
    public void aCountryWithoutAFlagOfItsOwnGetsTheDefaultFlag() {
        assertEquals(R.drawable.flag_sweden, ResourceManager.getFlagDrawable("Sweden"));
        // An unknown name and null both fall back to flag_default rather than failing.
        assertEquals(R.drawable.flag_default, ResourceManager.getFlagDrawable("Atlantis"));
        assertEquals(R.drawable.flag_default, ResourceManager.getFlagDrawable(null));
    }
}
