/*
 * Lets the user pick a radio station, a favourite or a recording from three swipeable pages, or
 * from a searchable station list, and hands the choice back to the calling activity as an
 * RESULT_OK intent before finishing. onCreate sets everything up, and the order matters: billing
 * comes first, then the buttons, the drawer, the pager and the tabs. The loadStations task fills
 * the shared stationDetails array off the main thread; the adapter and the item click handler then
 * read from that same array. A side drawer offers a sleep timer, a buffer setting, a favourite
 * toggle, Wi-Fi-only mode, a web page and exit, and the billing helper handles ad removal. Every
 * database access opens dba just around the call and closes it right after.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.Adapter.ListAdapterDrawerList;
import valvadex.EgebakkenIKT.iStreamRadio.Adapter.ViewPagerAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.CustomDialog.SetBufferTimeDialog;
import valvadex.EgebakkenIKT.iStreamRadio.CustomDialog.StopTimmerDialog;
import valvadex.EgebakkenIKT.iStreamRadio.Fragments.ChannelsListFragment;
import valvadex.EgebakkenIKT.iStreamRadio.Fragments.FavouritsListFragment;
import valvadex.EgebakkenIKT.iStreamRadio.Fragments.RecordingsFragment;
import valvadex.EgebakkenIKT.iStreamRadio.InAppBilling.MyBilling;
import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;
import valvadex.EgebakkenIKT.iStreamRadio.Recorder.Recording;
import valvadex.EgebakkenIKT.iStreamRadio.database.DBAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.util.AsyncTaskTools;
import valvadex.EgebakkenIKT.iStreamRadio.util.CountryManager;
import valvadex.EgebakkenIKT.iStreamRadio.util.ResourceManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * Besides being an activity, it acts as the callback target for the three fragments, the drawer
 * adapter and the billing helper, so those components report their events back here.
 */
public class StationListActivity extends AppCompatActivity implements View.OnClickListener, ChannelsListFragment.OnFragmentInteractionListener ,FavouritsListFragment.OnFragmentInteractionListener , RecordingsFragment.OnFragmentInteractionListener, ListAdapterDrawerList.OnDrawerItemClicked, MyBilling.InAppPurchaseListener{


    /**
     * When the user submits a search from the keyboard, the text here is lowercased and used as
     * the filter for loadStations.
     */
    private EditText searchField;
    private FloatingActionButton buttonAddLocalStation;
    private ImageButton menuButton;

    /**
     * The adapter is created when the field is initialised, but no connection is held open. Each
     * caller runs open(), one query and close() around its work.
     */
    private DBAdapter dba = new DBAdapter(this);

    private StationDetailsAdapter stationsAdapter;
    private ListView stationsList;
    /**
     * Starts out empty so the adapter has something valid before the first load. loadStations
     * replaces the array, and item positions in the list index into whatever array is current.
     */
    private StationDetails[] stationDetails = new StationDetails[0];

    /**
     * Selects the data source. When true, the list shows the current country's stations; when
     * false, it shows favourites and the returned result also carries the country name.
     */
    private boolean flagBrowse = true;

    ImageButton countryFlagBtn;
    ImageButton favouritesListBtn;
    ImageButton recordingListBtn;

    ViewPager viewPager;

    FavouritsListFragment favouritsListFragment;
    RecordingsFragment recodringFragment;

    String browseTitle;
    int currentCountryFlagDrawable;
    /**
     * Favourite status of the station given by stationIndex. sideMenuAction flips it between 0 and
     * 1 and writes each change to the database.
     */
    int status;
    /**
     * Index of the station within the current country, taken from the launching intent. It keeps
     * its default of 0 when the extra is missing.
     */
    int stationIndex;

    StopTimmerDialog stopTimmerDialog;
    SetBufferTimeDialog setBufferTimeDialog;

    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;

    RecyclerView drawerList;
    ListAdapterDrawerList draweListAdapter;


    /**
     * Created in onCreate before setDrawerLayout, because the drawer adapter is built with this
     * reference. It is released in onDestroy.
     */
    MyBilling billingService;



    /**
     * Called by the billing helper when a purchase ends. On success it stores an ad status of 0
     * and redraws the drawer so the items can reflect the new state.
     */
    @Override
    public void purchaseFinish(boolean isSuccess) {
        if (isSuccess){
            new PerefrencesManager(this).setAdStatus(0);
            draweListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The order of setup is important here. Billing is created before the drawer, and the flag,
     * favourite and recording buttons are found before setupViewPager, which highlights one of
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storelist);

        billingService = new MyBilling(this);
        billingService.onCreate();


        // Reads the station's favourite status so the drawer's favourite action knows which way to
        // toggle. If no row exists for the index, status stays 0.
        Intent extras = getIntent();
        if (extras!=null){
            stationIndex = extras.getIntExtra("station_index", stationIndex);
            dba.open();
            StationDetails stationDetails =  dba.getCurrentCountryStationByIndex(stationIndex);
            if (stationDetails!=null){
                status = stationDetails.getStatus();
            }

            dba.close();
        }


        //get handles to UI elements
        buttonAddLocalStation = findViewById(R.id.addLocalStation);
        menuButton = findViewById(R.id.menuButton);
        searchField = findViewById(R.id.searchField);
        // Only the search IME action triggers a reload. Returning false for any other action
        // leaves it to the default handling.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean didHandle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // load station serach
                    AsyncTaskTools.execute(new loadStations());
                    // Clearing focus and hiding the keyboard lets the user see the reloaded list
                    // once the progress dialog closes.
                    searchField.clearFocus();

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    didHandle = true;
                }

                return didHandle;
            }
        });

        // The same flag drawable is used for both the flag button and the first tab. The browse
        // title combines the country name with the channels string, so "Norway" would become
        // "Norway <channels text>".
        String currentCountry = CountryManager.getCurrentCountry(this);
         currentCountryFlagDrawable = ResourceManager.getFlagDrawable(currentCountry);
        browseTitle = String.format(Locale.US,"%s %s", currentCountry, this.getString(R.string.tab_channel));





        //setting buttons
        countryFlagBtn = findViewById(R.id.country_flag_btn);
        favouritesListBtn = findViewById(R.id.favourite_btn);
        recordingListBtn = findViewById(R.id.recording_btn);

        countryFlagBtn.setOnClickListener(this);
        favouritesListBtn.setOnClickListener(this);
        recordingListBtn.setOnClickListener(this);

        // If the flag lookup gives an unusable resource id, the exception is only printed and the
        // button keeps its default image.
        try {
            countryFlagBtn.setImageResource(currentCountryFlagDrawable);
        }catch (Exception e){
            e.printStackTrace();
        }


        //add event listener to UI elements
        buttonAddLocalStation.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // Set the stations list
        stationsAdapter = new StationDetailsAdapter(this, R.layout.activity_storelist_row, stationDetails);
        stationsList = findViewById(R.id.stationsList);
        stationsList.setAdapter(stationsAdapter);
        // A tapped row returns its station to the caller. The result holds the station's 0-based
        // position among its country's stations and its name, plus the country name when not
        // browsing, and then the activity finishes.
        stationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id)
            {
                // The position is valid here because onPostExecute hands the adapter this same
                // array.
                StationDetails selStationDetails = stationDetails[position];

                Intent returnIntent = new Intent();
                returnIntent.putExtra("sidx", getStationCountryIndex(selStationDetails));
                returnIntent.putExtra("sname", selStationDetails.getName());
                if (!flagBrowse)
                    returnIntent.putExtra("cname", getStationCountry(selStationDetails));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Must run after billingService is created, since the drawer adapter receives it.
        setDrawerLayout();



        //get handles to UI elements
        viewPager = findViewById(R.id.view_pager);


        //add pages to the ViewPager
        favouritsListFragment = new FavouritsListFragment();
        recodringFragment = new RecordingsFragment();

        // The fragments must exist before this call, because the favourites and recordings
        // instances are added to the pager here and refreshed later through these fields.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tab_lyaout);
        tabLayout.setupWithViewPager(viewPager);




        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout tabLayout_one = (LinearLayout)inflater.inflate(R.layout.tab_custom_layout, null);
        LinearLayout tabLayout_two = (LinearLayout)inflater.inflate(R.layout.tab_custom_layout, null);
        LinearLayout tabLayout_three = (LinearLayout)inflater.inflate(R.layout.tab_custom_layout, null);


        TextView country_name =tabLayout_one.findViewById(R.id.country_name);
        ImageView countryIcon = tabLayout_one.findViewById(R.id.flag_ic);

        country_name.setText("");
        countryIcon.setImageResource(currentCountryFlagDrawable);

        TextView favourit_label =tabLayout_two.findViewById(R.id.country_name);
        favourit_label.setText(getResources().getString(R.string.tab_favorite));

        TextView recordings_label =tabLayout_three.findViewById(R.id.country_name);
        recordings_label.setText(getResources().getString(R.string.tab_recording));

        // The code assumes setupViewPager added exactly three pages. getTabAt(0..2) depends on
        // that, and a missing page would give a null tab.
        tabLayout.getTabAt(0).setCustomView(tabLayout_one);
        tabLayout.getTabAt(1).setCustomView(tabLayout_two);
        tabLayout.getTabAt(2).setCustomView(tabLayout_three);


        // Selecting a tab keeps the pager and the matching top button in step. The favourites list
        // is refreshed every time its tab is chosen, so changes made elsewhere are shown.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());

                switch (tab.getPosition()){
                    case 0: //Channels
                        setSelectedBtn(countryFlagBtn);

                        break;
                    case 1: //Favorit
                        favouritsListFragment.refreshList();
                        setSelectedBtn(favouritesListBtn);

                        break;
                    case 2: //Recdoring
                        setSelectedBtn(recordingListBtn);

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Both dialogs are built once and reused by the drawer actions. onBackPressed dismisses
        // them.
        stopTimmerDialog = new StopTimmerDialog(this);
        setBufferTimeDialog = new SetBufferTimeDialog(this);



    }
    /**
     * Adds the pages in a fixed order (0 channels, 1 favourites, 2 recordings), which the tab and
     * button handlers rely on. It then reopens the list the user last used, as stored in
     * preferences.
     */
    private void setupViewPager(ViewPager viewPager){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ChannelsListFragment(), "");
        adapter.addFrag(favouritsListFragment,  getResources().getString(R.string.tab_favorite));
        adapter.addFrag(recodringFragment, getResources().getString(R.string.tab_recording));
        viewPager.setAdapter(adapter);

        // If reading or comparing the stored value throws, the trace is printed and the pager
        // stays on page 0 with no button highlighted.
        try {

            String previousSelectedList = new PerefrencesManager(this).getLastSongList();
            if (previousSelectedList.equals(PerefrencesManager.LIST_CHANNELS)){
                viewPager.setCurrentItem(0, true);
                setSelectedBtn(countryFlagBtn);
            }else if (previousSelectedList.equals(PerefrencesManager.LIST_FAVOURITES)){
                viewPager.setCurrentItem(1, true);
                setSelectedBtn(favouritesListBtn);
            }else if (previousSelectedList.equals(PerefrencesManager.LIST_RECORDINGS)){
                viewPager.setCurrentItem(2, true);
                setSelectedBtn(recordingListBtn);
            }

        }catch (Exception e){
            e.printStackTrace();
        }




    }
    /**
     * Highlights one button and makes the other two transparent. Any argument other than the
     * favourites or recordings button, including null, highlights the country flag button.
     */
    private void setSelectedBtn(ImageButton selectedBtn){

        if (selectedBtn == favouritesListBtn) {
            countryFlagBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
            favouritesListBtn.setBackgroundColor(getResources().getColor(R.color.light_dark));
            recordingListBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

        }else if (selectedBtn == recordingListBtn) {
            countryFlagBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
            favouritesListBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
            recordingListBtn.setBackgroundColor(getResources().getColor(R.color.light_dark));

        }else { //flag country
            countryFlagBtn.setBackgroundColor(getResources().getColor(R.color.light_dark));
            favouritesListBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
            recordingListBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

        }

    }


    /**
     * The station list is reloaded whenever the activity comes back to the foreground. For
     * example, a station added in CreateLocalStationActivity shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        AsyncTaskTools.execute(new loadStations());
    }

    /**
     * Forwards every result to the billing helper so a purchase flow started from here can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingService.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Views are matched by identity against the stored fields. The flag, favourite and recording
     * buttons only move the pager, and the tab listener then updates the highlight.
     */
    @Override
    public void onClick(View v)
    {


        if(v == buttonAddLocalStation)
        {
            Intent createLocalStation = new Intent(this, CreateLocalStationActivity.class);
            startActivity(createLocalStation);

        }

        else if (v == countryFlagBtn ){
            viewPager.setCurrentItem(0);

        }else if (v==  favouritesListBtn){
            viewPager.setCurrentItem(1);

        }else if (v == recordingListBtn){
            viewPager.setCurrentItem(2);

        }else if (v==menuButton){
            // toggleDrawerLayout declares Exception, so any failure is printed here rather than
            // passed on.
            try {
                toggleDrawerLayout();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Looks up the country name from the station's country id. The database is opened and closed
     * for this single query.
     */
    private String getStationCountry(StationDetails stationDetails)
    {
        int stCountryId = stationDetails.getCountryId();

        dba.open();
        String stCountry = dba.getCountryName(stCountryId);
        dba.close();

        return stCountry;
    }


    /**
     * Finds the station's 0-based position among its country's stations by comparing column 0 (the
     * id) row by row. For example, with rows holding ids 7, 12 and 30, station 12 gives 1, and the
     * loop stops after the matching row because sidx is no longer negative. If the cursor is empty
     * or has no match, the result is -1.
     */
    private int getStationCountryIndex(StationDetails stationDetails)
    {
        int stCountryId = stationDetails.getCountryId();
        int stationId = stationDetails.getId();
        int searchIndex = 0;
        int sidx = -1;

        dba.open();
        Cursor cursor = dba.getCountryStations(stCountryId);
        // moveToFirst is only called when rows exist, so an empty cursor skips the loop.
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            do
            {
                if (cursor.getInt(0) == stationId)
                    sidx = searchIndex;
                searchIndex++;

            } while (cursor.moveToNext() && sidx<0);
        }

        cursor.close();

        dba.close();

        return sidx;
    }



    /**
     * Reloads the station list. onPreExecute captures the search term and shows a blocking
     * progress dialog on the main thread, doInBackground queries and filters, and onPostExecute
     * gives the new array to the adapter.
     */
    private class loadStations extends AsyncTask<String, Void, Void>
    {
        private ProgressDialog pd;
        private String searchTerm;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The term is read here on the main thread, because the background step must not touch
            // the EditText.
            searchTerm = searchField.getText().toString().toLowerCase();
            pd = new ProgressDialog(StationListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("Loading ...");
            pd.setCancelable(false);
            pd.show();

            // Reset first, so a query that returns no rows, or one that fails, leaves an empty
            // list and not the previous results.
            stationDetails = new StationDetails[0];
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try {
                dba.open();
                Cursor cursor;
                // Column order from either query: 0 is the id and 1 is the name, and columns 2 to
                // 5 go to the StationDetails constructor in that order.
                if (flagBrowse) {
                    cursor = dba.getCurrentCountryStations();
                } else {
                    cursor = dba.getAllFavStations();
                }

                // The array is sized to the full row count before filtering, then trimmed
                // afterwards.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    StationDetails[] stations = new StationDetails[cursor.getCount()];

                    int stationsCount = 0;
                    do {
                        String stationName = cursor.getString(1);
                        // An empty term keeps every row. Otherwise the match is a case-insensitive
                        // substring, so "rock" keeps "Classic Rock" but drops "Jazz".
                        if (searchTerm.length() == 0 || stationName.toLowerCase().contains(searchTerm)) {
                            stations[stationsCount] = new StationDetails(cursor.getInt(0), stationName, cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5));
                            stationsCount++;
                        }

                    } while (cursor.moveToNext());

                    // Trims to the number of matches. For example, five rows with two matches give
                    // an array of length 2.
                    stationDetails = Arrays.copyOf(stations, stationsCount);

                }
                cursor.close();
                dba.close();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Dismissed before the adapter update, and it runs whether or not the background step
            // caught an exception.
            pd.dismiss();
            stationsAdapter.changeStationDetails(stationDetails);

        }
    }





    /**
     * Keeps its own array reference. getCount and getView read this array rather than the
     * ArrayAdapter's internal list, so changeStationDetails only needs to replace the reference.
     */
    class StationDetailsAdapter extends ArrayAdapter<StationDetails>
    {
        private int itemResourceId;
        /**
         * Holds the same array as the activity's stationDetails field after each load, which is
         * what lets click positions line up with rows.
         */
        private StationDetails[] stationDetails;

        /**
         * The initial array is also passed to ArrayAdapter, but later swaps go only to the local
         * field.
         */
        public StationDetailsAdapter(Context context, int itemResourceId, StationDetails[] stationDetails)
        {
            super(context, itemResourceId, stationDetails);

            this.itemResourceId = itemResourceId;
            this.stationDetails = stationDetails;
        }

        /**
         * Swaps in a new array and triggers a redraw. getCount then reports the new length, and an
         * empty array shows an empty list.
         */
        public void changeStationDetails(StationDetails[] stationDetails) {
            this.stationDetails = stationDetails;
            this.notifyDataSetChanged();
        }

        /**
         * Overridden so the row count follows the local array and not the superclass's list.
         */
        @Override
        public int getCount()
        {
            return stationDetails.length;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Reuses a recycled row when one is given. Otherwise it inflates itemResourceId, and
            // every field of the row is set below either way.
            if(convertView == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(itemResourceId, null);
            }

            // get country flag
            final StationDetails stationDetailsItem = stationDetails[position];
            // Each row needs a database lookup of its country name to choose the flag, so
            // favourites from different countries show their own flags.
            String country = getStationCountry(stationDetailsItem);
            int countryFlagDrawableResId = ResourceManager.getFlagDrawable(country);

            ImageView imgCountryFlag = view.findViewById(R.id.stationCountryFlag);
            TextView txtStationName = view.findViewById(R.id.stationName);
            Button deleteButton = view.findViewById(R.id.deleteButton);


            imgCountryFlag.setImageResource(countryFlagDrawableResId);
            txtStationName.setText(stationDetailsItem.getName());

            // Only stations with a local status of 1 get a delete button.
            if (stationDetailsItem.getLocalStatus() == 1) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Asks for confirmation first. A yes removes the local station by its id
                        // and then reloads the list, while a no only closes the dialog.
                        new AlertDialog.Builder(StationListActivity.this)
                                .setTitle(R.string.confirm)
                                .setMessage(String.format(getString(R.string.delete_station), stationDetailsItem.getName()))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue with delete
                                        dba.open();
                                        dba.removeLocalStation(stationDetailsItem.getId());
                                        dba.close();
                                        dialog.dismiss();
                                        // Reloading rebuilds stationDetails, so positions stay
                                        // consistent once the row is deleted.
                                        AsyncTaskTools.execute(new loadStations());

                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // close dialog
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                });
            } else {
                // A recycled row may have shown a delete button before, so it is hidden explicitly
                // for non-local stations.
                deleteButton.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * The parent's back handling runs first, and then any open timer or buffer dialog is dismissed
     * so it is not left attached to a finishing activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (stopTimmerDialog!=null)
                stopTimmerDialog.dismiss();
            if (setBufferTimeDialog!=null)
                setBufferTimeDialog.dismiss();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(StationDetails stationDetailsItem, boolean isFavourite) {
        // The caller receives the station's position within its country (-1 if not found), its
        // name, its id and the favourite flag. cname is added for a favourite, which may be of another country.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("sidx", getStationCountryIndex(stationDetailsItem));
        returnIntent.putExtra("sname", stationDetailsItem.getName());
        returnIntent.putExtra("sid", stationDetailsItem.getId());
        returnIntent.putExtra("isFavourite", isFavourite);
        if (isFavourite)
            returnIntent.putExtra("cname", getStationCountry(stationDetailsItem));

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * A recording picked from its fragment is returned with isRecording set to true, along with
     * its URL and name, and no station fields.
     */
    @Override
    public void onFragmentInteraction(Recording recording) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isRecording", true);
        returnIntent.putExtra("url",recording.getUrl());
        returnIntent.putExtra("name",recording.getName());

        setResult(RESULT_OK, returnIntent);
        finish();
    }



    /**
     * Sets up the drawer's RecyclerView with the drawer adapter, which reports taps through
     * drawerItemClicked. It also links the toolbar toggle to the drawer, and syncState updates the
     * toggle's indicator to the drawer's current state.
     */
    private void setDrawerLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.DrawerLayout);
        // Find our drawer view
        drawerList = findViewById(R.id.drawer_recycler_view);
        // Recycle view
        drawerList.setHasFixedSize(true);
        // This runs after billingService is assigned in onCreate, so the adapter never receives
        // null here.
        draweListAdapter = new ListAdapterDrawerList(this,  billingService);
        drawerList.setAdapter(draweListAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        drawerList.setLayoutManager(mLayoutManager);

        // The overrides only call super. They give places to react to opening, closing and
        // sliding.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // Registering the toggle as the listener keeps its icon in step as the drawer moves.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * An open right drawer is closed first, then an open left one. Only when neither is open does
     * the left drawer open, so one tap never opens a drawer while another is showing.
     */
    public void toggleDrawerLayout() throws Exception{
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            //Close right drawer
            drawerLayout.closeDrawer(Gravity.RIGHT, true);
        }else if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT, true);
        } else {
            //Open left drawer insted
            drawerLayout.openDrawer(Gravity.LEFT, true);
        }
    }

    @Override
    public void drawerItemClicked(int action) {
        sideMenuAction(action);
    }

    /**
     * Runs the chosen drawer action, then always tries to close the left drawer, and any failure
     * from that is only printed.
     */
    private void sideMenuAction(int action){
        switch (action){
            case R.id.action_set_time:
                stopTimmerDialog.show();

                break;
            case R.id.action_buffer_time:
                setBufferTimeDialog.showDialog();

                break;
            // Flips the station's favourite state using the cached status, saves it for
            // stationIndex and shows a toast. For example, a status of 0 becomes 1 and the station
            // is marked as a favourite.
            case R.id.action_favorite:
                dba.open();
                if (status == 0) {
                    status = 1;
                    dba.updateCurrentCountryStationStatus(stationIndex, true);
                    Toast.makeText(this,this.getString(R.string.action_setfav), Toast.LENGTH_SHORT).show();
                } else {
                    status = 0;
                    dba.updateCurrentCountryStationStatus(stationIndex, false);
                    Toast.makeText(this, this.getString(R.string.action_removefav),Toast.LENGTH_SHORT).show();
                }
                dba.close();

                break;

            // Inverts the stored Wi-Fi-only setting. If there is no usable connection under the
            // new setting, playback is stopped.
            case R.id.action_restrict_to_wifi:
                boolean restrict = !NetworkManager.isRestrictedToWiFi(this);
                NetworkManager.toggleRestrictToWiFi(restrict, this);
                // The service is given empty strings as the two extra arguments for a stop.
                if (!NetworkManager.checkConnection(this))
                    MediaPlayerService.startAction(this, MediaPlayerService.ACTION_STOP,"","");

                break;
            // Opens the web page in a browser only when a connection is available. Otherwise the
            // tap does nothing except close the drawer.
            case R.id.action_fb:
                if (NetworkManager.checkConnection(this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://m.facebook.com/example.radio.page"));
                    startActivity(i);
                }
                break;

            // Stops playback and then finishes this activity together with every activity below it
            // in the same task.
            case R.id.action_exit:
                MediaPlayerService.startAction(this, MediaPlayerService.ACTION_STOP,"","");
                finishAffinity();
                break;
        }
        try {
            drawerLayout.closeDrawer(Gravity.LEFT, true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * An empty grantResults array, which happens when the request is cancelled, is treated the
     * same as a denial. Each known request code returns here without calling super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2993: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission granted, the ad-removal purchase continues.
                    billingService.purchaseRemoveAds();
                } else {


                    billingService.alert("Unable to proceed payment, account ID is required.");
                }
                return;
            }
            case 3762 :{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recodringFragment.showFilesList();
                }else{
                    Toast.makeText(this,"Unable load recordings without permission",Toast.LENGTH_LONG).show();

                }

                return;
            }

            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Billing is released before super.onDestroy. The null check covers the case where onCreate
     * ended before billingService was assigned.
     */
    @Override
    protected void onDestroy() {
        if (billingService!=null){
            billingService.onDestroy();
        }
        super.onDestroy();
    }
}
