package valvadex.EgebakkenIKT.iStreamRadio.Fragments;

/**
 * All favourite stations, of every country; a tap hands the station to the activity as a favourite.
 */
public class FavouritsListFragment extends ChannelsListFragment {

    public FavouritsListFragment() {
        super(true);
    }

    public interface OnFragmentInteractionListener extends ChannelsListFragment.OnFragmentInteractionListener {
    }
}
