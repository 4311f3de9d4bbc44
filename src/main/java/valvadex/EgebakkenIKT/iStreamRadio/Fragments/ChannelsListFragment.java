/*
 * Shows a list of stations through ChannelsListAdapter, in either channels mode or favourites
 * mode, chosen once at construction. The adapter starts empty and fills from the database on every
 * onResume through refreshList. A tap passes the tapped station and the mode flag to the host
 * activity, which must implement OnFragmentInteractionListener, because onAttach casts the context
 * to it.
 */
package valvadex.EgebakkenIKT.iStreamRadio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import valvadex.EgebakkenIKT.iStreamRadio.Adapter.ChannelsListAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.R;
import valvadex.EgebakkenIKT.iStreamRadio.StationDetails;

/**
 * The current country's stations; a tap hands the station to the activity.
 */
public class ChannelsListFragment extends Fragment {
    private final boolean forFavourites;
    private OnFragmentInteractionListener mListener;
    private ChannelsListAdapter adapter;

    public ChannelsListFragment() {
        this(false);
    }

    /**
     * Package-private, so only code in this package, such as a subclass, can choose favourites
     * mode; the public no-argument constructor is the one the framework uses to recreate the
     * fragment.
     */
    ChannelsListFragment(boolean forFavourites) {
        this.forFavourites = forFavourites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_stations_list, container, false);
        // The search field sits in the host activity's layout, not the fragment's, so it is looked
        // up there; the adapter gets it along with the two mode flags, which are always opposite.
        EditText searchField = getActivity().findViewById(R.id.searchField);
        adapter = new ChannelsListAdapter(getActivity(), R.layout.activity_storelist_row, new StationDetails[0],
                searchField, !forFavourites, forFavourites);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) mListener.onFragmentInteraction(adapter.getItem(position), forFavourites);
            }
        });
        return list;
    }

    /**
     * Reloads on resume too, so a station added or deleted meanwhile shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Reloads the stations from the database.
     */
    public void refreshList() {
        // adapter is null until onCreateView has run, so a call made before then does nothing.
        if (adapter != null) adapter.reload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(StationDetails stationDetails, boolean isFavourite);
    }
}
