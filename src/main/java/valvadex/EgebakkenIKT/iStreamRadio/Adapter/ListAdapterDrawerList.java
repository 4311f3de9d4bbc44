package valvadex.EgebakkenIKT.iStreamRadio.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valvadex.EgebakkenIKT.iStreamRadio.InAppBilling.MyBilling;
import valvadex.EgebakkenIKT.iStreamRadio.NetworkManager;
import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;
import valvadex.EgebakkenIKT.iStreamRadio.R;

/**
 * Class ListAdapterDrawerList
 */
public class ListAdapterDrawerList extends RecyclerView.Adapter<ListAdapterDrawerList.ViewHolder> {
    Activity activity;
    OnDrawerItemClicked drawerClickListener;
    MyBilling billingService;
    PerefrencesManager preferences;

    private static final int TYPE_HEADER_INDEX = 0;
    private static final int TYPE_ITEM_INDEX = 1;
    int itemPosition;
    /**
     * Titles, icons and the click branches are all indexed by the same position. Index 0 is the
     * header, with an empty title and icon 0.
     */
    private final String mNavTitles[] = {"", "Set as Favorite", "Set Stop Time", "Set Buffer Time", "Restrict to WIFI", "Remove Ads", "Facebook", "Exit"};
    /**
     * Must equal the position of "Remove Ads" in mNavTitles.
     */
    private static final int TYPE_REMOVE_AD_INDEX = 5;
    private final int[] mIcons = {0, R.drawable.ic_favourite_blue_off, R.drawable.ic_timer_blue, R.drawable.ic_buffering_blue,
            R.drawable.ic_wifi_blue, R.drawable.ic_mobile_ads, R.drawable.ic_facebook_blue_new, R.drawable.ic_exit};

    /**
     * Constructor of ListAdapterDrawerList
     *
     * @param activity represent the calling activity.
     * @param billingService instance of MyBilling
     */
    public ListAdapterDrawerList(Activity activity, MyBilling billingService) {
        this.activity = activity;
        itemPosition = 0;
        // The activity must implement OnDrawerItemClicked, or this cast throws during
        // construction.
        this.drawerClickListener = (OnDrawerItemClicked) this.activity;
        this.billingService = billingService;
        preferences = new PerefrencesManager(activity);
    }

    /**
     * Class ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        int Holderid;
        LinearLayout itemRow;

        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
            // Header holders keep Holderid at 0 and their views null, so onBindViewHolder skips
            // them.
            if (ViewType == TYPE_HEADER_INDEX)
                return;
            else {
                textView = itemView.findViewById(R.id.rowText);
                imageView = itemView.findViewById(R.id.rowIcon);
                Holderid = 1;
                itemRow = itemView.findViewById(R.id.row);
            }
        }
    }

    /**
     * Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        // With no activity this returns no holder at all.
        if (activity == null)
            return null;
        else {
            View v;
            if (viewType == TYPE_HEADER_INDEX) {
                v = LayoutInflater.from(activity).inflate(R.layout.drawer_header, parent, false);
                vh = new ViewHolder(v, viewType);
                return vh;

            } else {
                v = LayoutInflater.from(activity).inflate(R.layout.list_item_drawer, parent, false);
                vh = new ViewHolder(v, viewType);
                return vh;
            }
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder != null) {
            if (holder.Holderid == 1) {
                // The label reflects the current restriction: when Wi-Fi is restricted, the row
                // offers to turn it off.
                if(position == 4){
                    holder.textView.setText(NetworkManager.isRestrictedToWiFi(activity)?activity.getString(R.string.action_restrict_to_wifi_off): activity.getString(R.string.action_restrict_to_wifi_on));
                }else {
                    holder.textView.setText(mNavTitles[position]);
                }
                itemPosition++;
                try {
                    holder.imageView.setImageResource(mIcons[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The position is captured per bind. This works because the list is fixed and
                // never reordered.
                holder.itemRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {     //header view
                            Log.d("tag", "header clicked");
                        } else if (position == 1) {
                            drawerClickListener.drawerItemClicked(R.id.action_favorite);
                        } else if (position == 2) {
                            drawerClickListener.drawerItemClicked(R.id.action_set_time);
                        } else if (position == 3) {
                            drawerClickListener.drawerItemClicked(R.id.action_buffer_time);
                        } else if (position == 4) {
                            drawerClickListener.drawerItemClicked(R.id.action_restrict_to_wifi);
                            // Rebinding after the toggle refreshes the Wi-Fi label at position 4.
                            notifyDataSetChanged();
                        } else if (position == 5) {
                            // This starts the purchase and then also notifies the activity.
                            billingService.purchaseRemoveAds();
                            drawerClickListener.drawerItemClicked(R.id.action_remove_ads);
                        } else if (position == 6) {
                            drawerClickListener.drawerItemClicked(R.id.action_fb);
                        } else if (position == 7) {
                            drawerClickListener.drawerItemClicked(R.id.action_exit);
                        }
                    }
                });

                // Ad status 0 hides the Remove Ads row. The else branch resets visibility because
                // rows are recycled.
                if (position == TYPE_REMOVE_AD_INDEX && preferences.getAdStatus() == 0) {
                    holder.itemRow.setVisibility(View.GONE);
                } else {
                    holder.itemRow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Return the view type of the item at position for the purposes of view recycling.
     *
     * @param position position for determine the type of view item.
     * @return the view type of the item
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header; every other position is a normal item row.
        if (position == 0)
            return TYPE_HEADER_INDEX;
        return TYPE_ITEM_INDEX;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // Always 8 rows, including the header.
        return mNavTitles.length;
    }

    /**
     * OnDrawerItemClicked
     */
    public interface OnDrawerItemClicked {
        void drawerItemClicked(int resId);
    }

}
