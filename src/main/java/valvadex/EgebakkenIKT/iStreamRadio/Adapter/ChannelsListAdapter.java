/*
 * Shows radio stations in a ListView, one row each with a country flag, a name, a favourite toggle
 * and, for local stations, a delete button that asks for confirmation before removing the station.
 * A row counts as a favourite if its URL is in an in-memory list of favourite URLs, which is read
 * from the database in the constructor and read again after each toggle. getItem and getCount read
 * the adapter's own station array, so any new data must go through replaceStationDetails or
 * changeStationDetails, which notify the list. reload and a confirmed delete run the inner
 * AsyncTask. That task blanks the list and shows a progress dialog, queries and filters stations
 * in the background, then hands the result back on the UI thread.
 */
package valvadex.EgebakkenIKT.iStreamRadio.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.R;
import valvadex.EgebakkenIKT.iStreamRadio.StationDetails;
import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.util.AsyncTaskTools;
import valvadex.EgebakkenIKT.iStreamRadio.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Custom list adapter for displaying player channels.
 */

public class ChannelsListAdapter extends ArrayAdapter<StationDetails> {
    Context context;
    /**
     * The two drawables swapped on a row's favourite toggle to show its current state.
     */
    private final int favouriteIconON = R.drawable.ic_favourite_blue_on, favouriteIconOFF = R.drawable.ic_favourite_blue_off;
    /**
     * Passed as the new status to updateCurrentCountryStationStatus when a favourite is toggled.
     */
    private final boolean favourite = true, not_favourite = false;
    // list of favourites (urls)
    List<String> favouritesList;
    private int itemResourceId;
    /**
     * Backing data for getItem and getCount; the array given to the superclass is not kept in step
     * once this is replaced.
     */
    private StationDetails[] stationDetails;
    /**
     * flagBrowse picks the loadStations query (current-country stations or all favourites);
     * forFavourites hides the favourite toggle in every row.
     */
    private boolean flagBrowse, forFavourites;
    /**
     * Each helper opens and closes this adapter around its own queries, except
     * getStationCountryIndex, which relies on its caller having opened it.
     */
    private DBAdapter dba;
    EditText searchField;

    /**
     * Class constructor
     *
     * @param context              The context where the ListView associated with this ListAdapter is running
     * @param itemResourceId       The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param stationDetails       An array of StationDetails
     * @param searchTerm           The Edit Text View where you enter the text to search
     * @param flagBrowse           The flag for Browse/Favourites
     * @param forFavouritesFragment Whether the adapter lists the favourites
     */
    public ChannelsListAdapter(Context context, int itemResourceId, StationDetails[] stationDetails, EditText searchTerm,
                               boolean flagBrowse, boolean forFavouritesFragment) {
        super(context, itemResourceId, stationDetails);

        this.itemResourceId = itemResourceId;
        this.stationDetails = stationDetails;
        this.context = context;
        dba = new DBAdapter(context);
        this.searchField = searchTerm;
        this.flagBrowse = flagBrowse;
        this.forFavourites = forFavouritesFragment;
        // Must come after dba is created because it opens the database; it fills favouritesList
        // before the first getView so the star icons start out correct.
        getAllFavouritesList();
    }

    /**
     * Replaces the station details and refreshes the list
     *
     * @param stationDetails An array of StationDetails
     */
    public void replaceStationDetails(StationDetails[] stationDetails) {
        this.stationDetails = stationDetails;
        dba = new DBAdapter(context);
        notifyDataSetChanged();
    }

    /**
     * Loads the stations again, as a delete does.
     */
    public void reload() {
        AsyncTaskTools.execute(new loadStations());
    }

    @Override
    public StationDetails getItem(int position) {
        return stationDetails[position];
    }

    @Override
    public int getCount() {
        // return the size of the Channels rowItem array
        return stationDetails.length;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        View itemView_temp = itemView;
        try {
            // A recycled row is reused as is, so every view below has its content and visibility
            // set again to clear the previous station's state.
            if (itemView_temp == null) {
                // inflate the layout
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView_temp = li.inflate(itemResourceId, null);
            }

            final StationDetails stationDetailsItem = stationDetails[position];
            // Each bound row does its own open, query and close to turn the station's country ID
            // into a name for the flag lookup.
            String stationCountryName = getStationCountry(stationDetailsItem);
            // retrieve the id of the flag drawable
            int flagId = ResourceManager.getFlagDrawable(stationCountryName);
            ImageView stationCountryFlag = itemView_temp.findViewById(R.id.stationCountryFlag);
            TextView stationName = itemView_temp.findViewById(R.id.stationName);
            Button deleteButton = itemView_temp.findViewById(R.id.deleteButton);
            ImageView favButton = itemView_temp.findViewById(R.id.list_favourite);
            // The station rides on the toggle's tag so the click handler reads it from the clicked
            // view rather than from a captured position.
            favButton.setTag(stationDetailsItem);

            // populate fields with data for each ListView item
            stationCountryFlag.setImageResource(flagId);
            stationName.setText(stationDetailsItem.getName());

            if (forFavourites) {
                favButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
                favButton.setVisibility(View.VISIBLE);
                if(isFavourite(stationDetailsItem.getUrl()))
                    favButton.setImageResource(favouriteIconON);
                else
                    favButton.setImageResource(favouriteIconOFF);
            }
            // Only a local status of 1 shows the delete button; any other value hides it, in both
            // browse and favourites mode.
            if (stationDetailsItem.getLocalStatus() == 1) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.confirm)
                                .setMessage(String.format(context.getString(R.string.delete_station), stationDetailsItem.getName()))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int whichButton) {
                                        // The row array is not edited in place: after the database
                                        // delete the whole list is rebuilt by loadStations.
                                        dba.open();
                                        dba.removeLocalStation(stationDetailsItem.getId());
                                        dba.close();
                                        dialog.dismiss();
                                        AsyncTaskTools.execute(new loadStations());
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dba.open();
                        StationDetails station = (StationDetails) view.getTag();
                        // The update takes the station's position among its country's stations in
                        // cursor order, not its database ID; -1 means it was not found.
                        int index = getStationCountryIndex(station);
                        // The choice uses the cached favouritesList, which the finally block
                        // refreshes, so repeated taps alternate between on and off.
                        if (isFavourite(station.getUrl())) {
                            dba.updateCurrentCountryStationStatus(index, not_favourite);
                            ((ImageView) view).setImageResource(favouriteIconOFF);
                        } else {
                            dba.updateCurrentCountryStationStatus(index, favourite);
                            ((ImageView) view).setImageResource(favouriteIconON);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, "Err: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        dba.close();
                        // Refreshes the cache whether or not the update threw; it runs after close
                        // because it opens and closes the database itself.
                        getAllFavouritesList();
                    }
                }
            });

        } catch (Exception e) {
            // A failure while binding is only logged, and the possibly half-filled row is still
            // returned.
            e.printStackTrace();
        }
        return itemView_temp;
    }

    /**
     * Returns the name of the country given the StationDetails
     *
     * @param sd StationDetails.
     * @return Country name, e.g. UK
     */
    private String getStationCountry(StationDetails sd) {
        // queries the country table for the name of the station's country of origin
        int countryId = sd.getCountryId();
        dba.open();
        String countryName = dba.getCountryName(countryId);
        dba.close();
        return countryName;
    }

    /**
     * Returns the index of a station given the StationDetails
     *
     * @param sd StationDetails.
     * @return return index of the station
     */
    private int getStationCountryIndex(StationDetails sd) {
        int countryId = sd.getCountryId();
        int stationId = sd.getId();
        // Example: the cursor yields IDs 7, 12, 30 and the station's ID is 12, so targetIndex
        // becomes 1 and the loop stops after that row.
        int targetIndex = -1, index = 0;
        boolean hasFound = false;

        // No open call here: the favourite click handler has already opened dba before calling
        // this.
        Cursor c = dba.getCountryStations(countryId);
        // An empty cursor skips the loop and the method returns -1.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                int id = c.getInt(0);
                if (id == stationId) {
                    targetIndex = index;
                    hasFound = true;
                }
                index++;
            } while (c.moveToNext() && !hasFound);
        }
        c.close();
        return targetIndex;
    }

    /**
     * Updates the stationDetails parameter
     *
     * @param newStationDetailArray StationDetails[].
     */
    public void changeStationDetails(StationDetails[] newStationDetailArray) {
        stationDetails = newStationDetailArray;
        notifyDataSetChanged();
    }

    private void getAllFavouritesList() {
        // list of all favourites (urls)
        favouritesList = new ArrayList<>();
        dba.open();
        Cursor c = dba.getAllFavStations();
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                // Column 2 of the favourites cursor holds the URL, matching what isFavourite
                // compares against.
                String url = c.getString(2);
                favouritesList.add(url);
            } while (c.moveToNext());
        }
        c.close();
        dba.close();
    }

    private boolean isFavourite(String url) {
        boolean isFav = false;
        // Linear scan by exact string match; a null or empty list means the station is not a
        // favourite.
        if (favouritesList != null && favouritesList.size() > 0) {
            for (String s : favouritesList) {
                if (s.equals(url)) {
                    isFav = true;
                    break;
                }
            }
        }
        return isFav;
    }

    /**
     * Inner class for loading stations
     */
    private class loadStations extends AsyncTask<String, Void, Void> {
        private String searchTerm;
        private ProgressDialog pd;
        // Filled in the background and handed to the adapter on the UI thread.
        private StationDetails[] loadedStations = new StationDetails[0];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background work starts, and lower-cased to match
            // the lower-cased station names.
            searchTerm = searchField.getText().toString().toLowerCase();
            pd = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("Loading ...");
            pd.setCancelable(false);
            pd.show();

            // Clears the visible list while the dialog is up, so old rows can't be tapped during
            // the reload.
            changeStationDetails(new StationDetails[0]);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                dba.open();
                Cursor c;
                if (flagBrowse)
                    c = dba.getCurrentCountryStations();
                else
                    c = dba.getAllFavStations();

                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // Sized for every row, although the filter may skip some; Arrays.copyOf below
                    // trims the unused tail. Example: 10 rows with 3 matches copies out an array
                    // of length 3.
                    StationDetails[] retrievedStationDetails = new StationDetails[c.getCount()];
                    int i = 0;
                    do {
                        String station_name = c.getString(1);
                        // An empty search keeps every row; otherwise this is a case-insensitive
                        // substring match on the name.
                        if (searchTerm.length() == 0 || station_name.toLowerCase().contains(searchTerm)) {
                            // Columns are read as ID, name, URL, then three ints, in the order the
                            // StationDetails constructor takes them.
                            retrievedStationDetails[i] = new StationDetails(c.getInt(0), station_name, c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5));
                            i++;
                        }
                    } while (c.moveToNext());
                    loadedStations = Arrays.copyOf(retrievedStationDetails, i);
                }
                c.close();
                dba.close();
            } catch (Exception ex) {
                // On failure loadedStations keeps its earlier value, which is empty unless the
                // copy step already ran.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Runs on the UI thread, where swapping the array and notifying the ListView is
            // allowed.
            changeStationDetails(loadedStations);
        }
    } // end of inner class loadStations
}
