/*
 * Robolectric tests of the favourite star on channel rows, the favourites tab across countries and
 * deleting a local station after confirmation. The lists fill asynchronously, so each test waits
 * on an adapter's count before it reads or clicks rows. Favourites are written through DBAdapter,
 * and the "country" preference decides which country's station a write or a play refers to.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import valvadex.EgebakkenIKT.iStreamRadio.Fragments.ChannelsListFragment;
import valvadex.EgebakkenIKT.iStreamRadio.Fragments.FavouritsListFragment;
import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FavouritesTest extends AppTest {

    @Test
    public void starringAChannelTogglesItInTheFavouritesTab() {
        StationListActivity list = openList(launch());
        ListView channels = page(list, ChannelsListFragment.class);
        ListView favourites = page(list, FavouritsListFragment.class);
        await(() -> channels.getAdapter().getCount() == 3);

        // Starring row 1 (Fjord FM) and then showing the favourites tab should leave exactly that
        // station listed.
        row(channels, 1).findViewById(R.id.list_favourite).performClick();
        list.findViewById(R.id.favourite_btn).performClick();
        await(() -> favourites.getAdapter().getCount() == 1);
        assertEquals("Fjord FM", ((TextView) row(favourites, 0).findViewById(R.id.stationName)).getText().toString());

        // The second click on the same star unstars it; switching to the flag tab and back shows
        // the favourites tab again, which must now be empty.
        row(channels, 1).findViewById(R.id.list_favourite).performClick();
        list.findViewById(R.id.country_flag_btn).performClick();
        list.findViewById(R.id.favourite_btn).performClick();
        await(() -> favourites.getAdapter().getCount() == 0);
    }

    @Test
    public void aFavouriteOfAnotherCountryReturnsItsCountryAndPlays() {
        StationDetailActivity player = launch();
        // The favourite is written while "country" is Sweden, so station 1 of Sweden is marked;
        // the preference then goes back to Norway, yet the tab still lists it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("country", "Sweden").commit();
        new DBAdapter(app).open().updateCurrentCountryStationStatus(1, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("country", "Norway").commit();

        StationListActivity list = openList(player);
        ListView favourites = page(list, FavouritsListFragment.class);
        await(() -> favourites.getAdapter().getCount() == 1);
        // Picking the favourite gives the list a result for the player, which switches its country
        // to Sweden and plays Stockholm Pop.
        favourites.performItemClick(null, 0, 0);
        returnResult(player, list);

        assertEquals("Sweden", ((TextView) player.findViewById(R.id.country_label)).getText().toString());
        runServices();
        assertEquals("Stockholm Pop", MediaPlayerService.streamName);
    }

    @Test
    public void aConfirmedDeleteRemovesALocalStation() {
        StationDetailActivity player = launch();
        DBAdapter dba = new DBAdapter(app).open();
        // Adding a local station to the current country raises the channel count from 3 to 4.
        dba.addLocalStation(new StationDetails(-1, "My Radio", "http://radio-data.example/stations/1", dba.getCurrentCountryId(), 0, 1));
        StationListActivity list = openList(player);
        ListView channels = page(list, ChannelsListFragment.class);
        await(() -> channels.getAdapter().getCount() == 4);

        View delete = row(channels, 2).findViewById(R.id.deleteButton);
        // The local station sits at row 2 and shows its delete button there.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Nothing is removed until the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> channels.getAdapter().getCount() == 3);
        // The three remaining rows are each checked by name, so the deleted station is gone from
        // every position.
        for (int i = 0; i < 3; i++)
            assertFalse("My Radio".equals(((StationDetails) channels.getAdapter().getItem(i)).getName()));
    }
}
