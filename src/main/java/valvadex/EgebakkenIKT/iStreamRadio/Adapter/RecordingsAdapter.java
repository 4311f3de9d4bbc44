package valvadex.EgebakkenIKT.iStreamRadio.Adapter;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import valvadex.EgebakkenIKT.iStreamRadio.Fragments.RecordingsFragment;
import valvadex.EgebakkenIKT.iStreamRadio.MediaPlayerService;
import valvadex.EgebakkenIKT.iStreamRadio.R;
import valvadex.EgebakkenIKT.iStreamRadio.Recorder.Recording;

import java.util.ArrayList;
import java.util.List;

/**
 * RecordingsAdapter
 */
public class RecordingsAdapter extends BaseAdapter {
    private final int PAUSE_ICON = R.drawable.ic_list_pause;
    private final int PLAY_ICON = R.drawable.ic_play_list;
    List<Recording> recordingList;
    List<Item> selectedItem;
    private Activity context;
    public boolean showCheckbox;
    /**
     * -2 means no toggle is pending. It can never equal a list position.
     */
    public int selectItem = -2;
    RecordingsFragment.OnFragmentInteractionListener mListener;
    private MediaMetadataRetriever mmr;

    private int millSecond;
    String durationMillisec, stationName;
    String[] nameParts;

    /**
     * Constructor
     *
     * @param context       Context.
     * @param recordingList List<Recording>.
     * @param mListener     instance of Fragment.OnFragmentInteractionListener.
     */
    public RecordingsAdapter(Activity context, List<Recording> recordingList, RecordingsFragment.OnFragmentInteractionListener mListener) {
        this.context = context;
        this.recordingList = recordingList;
        this.mListener = mListener;
        // selectedItem is indexed by the same positions as recordingList, and it is sized only
        // here.
        selectedItem = new ArrayList<>();
        for (int i = 0; i < recordingList.size(); i++)
            selectedItem.add(new Item(i));
    }

    /**
     * Returns the size of recordingList.
     *
     * @return recordingList count.
     */
    @Override
    public int getCount() {
        return recordingList.size();
    }

    /**
     * Returns the item at position i of recordingList.
     *
     * @param i represent the position of an item inside recordingList.
     * @return Recording.
     */
    @Override
    public Object getItem(int i) {
        return recordingList.get(i);
    }

    /**
     * Returns the item index.
     *
     * @param i represent an item index.
     * @return item index.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Gets a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * @param view        The old view to reuse, if possible.
     *                    Note: You should check that this view is non-null and of an appropriate type before using.
     *                    If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param viewGroup The parent that this view will eventually be attached to
     * @return view
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;
        ImageButton checkbox;
        ImageView playingStatus;
        TextView recordingName, date, size;
        View active_line;
        FrameLayout checkbox_wrapper;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.recordings_list_item, viewGroup, false);
        }

        recordingName = v.findViewById(R.id.recorded_file_name);
        TextView station_name = v.findViewById(R.id.station_name);
        date = v.findViewById(R.id.file_date);
        size = v.findViewById(R.id.file_size);
        active_line = v.findViewById(R.id.active_line);
        checkbox = v.findViewById(R.id.checkbox);
        playingStatus = v.findViewById(R.id.music_icon);
        // The tag is read back as the index into selectedItem when toggling.
        checkbox.setTag(position);
        checkbox_wrapper = v.findViewById(R.id.checkbox_wrapper);

        // A row shows as active only while a recording is playing and its index equals this
        // position.
        if (!MediaPlayerService.playingRecording || MediaPlayerService.currentPlayinRecording != position) {
            playingStatus.setImageResource(PLAY_ICON);
            playingStatus.setVisibility(View.VISIBLE);
            active_line.setVisibility(View.INVISIBLE);
        } else {
            playingStatus.setImageResource(PAUSE_ICON);
            playingStatus.setVisibility(View.INVISIBLE);
            active_line.setVisibility(View.VISIBLE);
        }

        recodingFileName = recordingList.get(position).getName();
        recordingName.setText(recodingFileName);
        station_name.setText(getChannelName(recodingFileName));
        date.setText(recordingList.get(position).getDate());
        // Opens a metadata retriever for the file on every bind. The text shown in the size view
        // is the duration.
        durationMillisec = getFileDuration(recordingList.get(position).getUrl());
        size.setText(durationMillisec);
        // Checkbox mode hides the duration and shows the checkbox in its place.
        if (showCheckbox) {
            checkbox.setVisibility(View.VISIBLE);
            size.setVisibility(View.INVISIBLE);
            checkbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            checkbox.setVisibility(View.INVISIBLE);
            size.setVisibility(View.VISIBLE);
            checkbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // markCheck sets selectItem and refreshes. The toggle happens when that row is next bound,
        // then resets to -2 so later binds only display the state.
        if (selectItem == position) {
            int pos = (Integer) checkbox.getTag();
            if (selectedItem.get(pos).getSelected()) {
                checkbox.setImageResource(R.mipmap.ic_check_off);
                selectedItem.get(pos).setSelected(false);
            } else {
                checkbox.setImageResource(R.mipmap.ic_check_on);
                selectedItem.get(pos).setSelected(true);
            }
            selectItem = -2;
        } else {
            if (selectedItem.get(position).getSelected())
                checkbox.setImageResource(R.mipmap.ic_check_on);
            else
                checkbox.setImageResource(R.mipmap.ic_check_off);
        }

        return v;
    }

    private String getFileDuration(String path) {
        Uri uri;
        // Returned when parsing, metadata extraction or number conversion fails.
        String formattedDuration = "00:00";
        try {
            uri = Uri.parse(path);
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            millSecond = Integer.parseInt(durationStr);
            formattedDuration = getTimeFromMilliSec(millSecond);
        } catch (Exception ex) {
        }

        return formattedDuration;
    }

    private int seconds, minutes;
    private String durationStr;

    /**
     * For example, 125500 ms is 125 s, giving "02:05". Minutes do not wrap at an hour: 3725000 ms
     * gives "62:05".
     */
    public String getTimeFromMilliSec(int millSecond) throws Exception {
        seconds = (millSecond / 1000) % 60;
        minutes = (millSecond / 1000) / 60;
        String formattedTime = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        return formattedTime;
    }

    /**
     * For example, 185 s gives "03:05".
     */
    public String getTimeFromSec(int sec) {
        String formattedTime = "00:00";
        try {
            seconds = sec % 60;
            minutes = sec / 60;
            formattedTime = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formattedTime;
    }

    /**
     * The station name is the text before the first hyphen. "Jazz-001.mp3" gives "Jazz", a name
     * without a hyphen is returned whole, and a null name gives "".
     */
    private String getChannelName(String recodingFileName) {
        int length;
        stationName = "";
        try {
            nameParts = recodingFileName.split("-");
            length = nameParts.length;
            if (length > 0) {
                stationName = nameParts[0];
            }
        } catch (Exception ex) {
            return stationName;
        } catch (Throwable t) {
            return stationName;
        }

        return stationName;
    }

    String recodingFileName;

    /**
     * Marks the item at a given position.
     *
     * @param pos position of the item that we desire to mark.
     */
    public void markCheck(int pos) {
        selectItem = pos;
        notifyDataSetChanged();
    }

    /**
     * Gets the selected items
     *
     * @return List<Item>.
     */
    public List<Item> getSelectedItems() {
        // Each returned Item keeps its position, which indexes recordingList.
        List<Item> l = new ArrayList<>();
        for (Item it : selectedItem) {
            if (it.getSelected())
                l.add(it);
        }
        return l;
    }

    /**
     * class Item
     */
    public class Item {
        private boolean selected;
        private int position;

        /**
         * Constructor of class Item
         *
         * @param position The position of the item within the adapter's data set of the item whose view we want.
         */
        public Item(int position) {
            this.position = position;
        }

        /**
         * Returns whether the item is selected.
         *
         * @return boolean.
         */
        public boolean getSelected() {
            return selected;
        }

        /**
         * Sets whether the item is selected.
         *
         * @param selected boolean.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Gets the position of {@link Item}
         *
         * @return int position.
         */
        public int getPosition() {
            return position;
        }

        /**
         * Sets the position of {@link Item}.
         *
         * @param position The position of the item within the adapter's data set of the item whose view we want.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }
}
