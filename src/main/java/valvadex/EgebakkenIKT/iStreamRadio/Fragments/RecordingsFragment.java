/*
 * Shows the audio files kept in a folder named after the app on external storage, and lets the
 * user play them through MediaPlayerService, delete several at once through checkbox selection, or
 * rename one. onCreateView inflates the layout once, wires every control, fills the list from disk
 * if the storage permission is granted, and registers a local broadcast receiver. Taps on the list
 * stop the service and then start it again on the chosen file. The service's broadcasts update the
 * play icon, title and seek bar. The list, the adapter and the long-pressed position are shared by
 * the click handlers and the dialogs, and onDetach releases the dialogs and the receiver.
 */
package valvadex.EgebakkenIKT.iStreamRadio.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import valvadex.EgebakkenIKT.iStreamRadio.Adapter.RecordingsAdapter;
import valvadex.EgebakkenIKT.iStreamRadio.CustomDialog.RecordingAction;
import valvadex.EgebakkenIKT.iStreamRadio.CustomDialog.RenameDialog;
import valvadex.EgebakkenIKT.iStreamRadio.MediaPlayerService;
import valvadex.EgebakkenIKT.iStreamRadio.PermissionManager.PermissionManager;
import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;
import valvadex.EgebakkenIKT.iStreamRadio.R;
import valvadex.EgebakkenIKT.iStreamRadio.Recorder.Recording;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordingsFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is also handed to each new
     * RecordingsAdapter.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Cached root view: onCreateView inflates and wires everything only while this is null, so a
     * later call returns the same view with its listeners already in place.
     */
    View view;
    PermissionManager permissionManager;
    ListView recordingsListView;
    RecordingsAdapter recordingsAdapter;
    RecordingAction recordingAction;
    RenameDialog renameDialog;
    TextView noRecordings, recordingTitle, playerTime;
    LinearLayout playerWrapper;
    ImageButton playBtn, stopBtn, nextBtn, prevBtn, shuffleBtn;
    SeekBar playerSeekbar;
    Button deleteBtn;
    PerefrencesManager preference;
    /**
     * Scratch values overwritten for each file while getRecordings walks the folder.
     */
    String fullFileName, fileNameWithoutExtension;
    /**
     * Rebuilt on each showFilesList; list and adapter positions index directly into it.
     */
    List<Recording> recordingList;
    /**
     * Position of the last long-pressed row, used by the rename dialog; stays -1 until the first
     * long press.
     */
    int selectedItem=-1;
    /**
     * Stays null until setPlayer runs; onDetach checks it so it only unregisters a receiver that
     * was registered.
     */
    LocalBroadcastManager broadcastManager = null;
    IntentFilter filter;
    private String playerTag = "fragment_player";

    public RecordingsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle, so they survive re-creation of the fragment
     * and reach onCreate.
     */
    public static RecordingsFragment newInstance(String param1, String param2) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs only on first creation; on later calls the existing view is returned unchanged.
        if(view==null){
            view = inflater.inflate(R.layout.fragment_recordings, container, false);
            try {
                permissionManager = new PermissionManager(getActivity());
                preference = new PerefrencesManager(getContext());

                recordingsListView = view.findViewById(R.id.recordings_list);
                noRecordings = view.findViewById(R.id.no_recordings);

                playerWrapper = view.findViewById(R.id.player_for_recordings);
                playBtn = view.findViewById(R.id.sl_imgBtnPlay);
                stopBtn = view.findViewById(R.id.sl_imgBtnStop);
                nextBtn = view.findViewById(R.id.sl_imgBtnNext);
                prevBtn = view.findViewById(R.id.sl_imgBtnPrev);
                recordingTitle = view.findViewById(R.id.recording_title);
                playerTime = view.findViewById(R.id.player_time);
                playerSeekbar = view.findViewById(R.id.seek_bar);
                // Makes the thumb fully transparent; mutate() gives this seek bar its own drawable
                // state, so other users of the same drawable keep their thumb.
                playerSeekbar.getThumb().mutate().setAlpha(0);
                // The player strip is visible only while the service flags a recording as playing.
                showHidePlayer();

                // Without the permission the list is not filled here; a permission request with
                // code 3762 goes out instead.
                if (permissionManager.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showFilesList();
                } else {
                    permissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3762);
                }

                // Syncs the button icon and title with the service's static state, because
                // playback may already be running when the view is built.
                isPlaying(MediaPlayerService.isPlaying);
                recordingTitle.setText(MediaPlayerService.streamName);
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggle: a paused service gets ACTION_PLAY and any other state gets
                        // ACTION_PAUSE, both with an empty name and the recording-player source
                        // tag.
                        if (MediaPlayerService.isPaused) {
                            MediaPlayerService.startAction(getContext(),MediaPlayerService.ACTION_PLAY,"", MediaPlayerService.FROM_RECORDING_PLAYER);
                        } else MediaPlayerService.startAction(getContext(),MediaPlayerService.ACTION_PAUSE,"", MediaPlayerService.FROM_RECORDING_PLAYER);
                    }
                });
                stopBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaPlayerService.startAction(getContext(),MediaPlayerService.ACTION_STOP,"", MediaPlayerService.FROM_RECORDING_PLAYER);
                    }
                });
                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Next and previous go out as local broadcasts rather than service starts.
                        // This fragment's own receiver also listens for them and refreshes the
                        // title.
                        broadcastAction(MediaPlayerService.ACTION_NEXT,"");
                    }
                });
                prevBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        broadcastAction(MediaPlayerService.ACTION_PREVIOUS,"");
                    }
                });

                recordingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In selection mode a tap toggles the row's checkbox; otherwise it plays
                        // the row.
                        if (!recordingsAdapter.showCheckbox) {
                            // Starts playback, marks the row as playing, records the index in the
                            // service, remembers that the last list played from was recordings,
                            // and saves the first visible row so showFilesList can scroll back to
                            // it.
                            playRecordingPlayer(recordingList.get(position));
                            setPlayingAt(position);
                            MediaPlayerService.currentPlayinRecording = position;
                            preference.setLastSongList(PerefrencesManager.LIST_RECORDINGS);
                            saveScrollPosition(recordingsListView.getFirstVisiblePosition());
                        } else {
                            recordingsAdapter.markCheck(position);
                        }
                    }
                });

                recordingsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        // Long press opens the action dialog only outside selection mode.
                        // Returning true consumes the event, so the normal item click does not
                        // fire as well.
                        if (!recordingsAdapter.showCheckbox) {
                            recordingAction.show();
                            selectedItem = position;
                        }
                        return true;
                    }
                });

               // Same folder that getRecordings reads, so the paths rebuilt below point at the
               // listed files.
               final File recodringsFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                deleteBtn = view.findViewById(R.id.delete_btn);
                deleteBtn.setVisibility(View.GONE);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing unless the adapter is in selection mode.
                        if(recordingsAdapter!=null && recordingsAdapter.showCheckbox){
                            List<RecordingsAdapter.Item> seletedItem = recordingsAdapter.getSelectedItems();
                            if(seletedItem.size()>0){
                                for (RecordingsAdapter.Item item: seletedItem){
                                    try{
                                        // Names were stored without their extension, so the path
                                        // is rebuilt with ".mp3". A file listed as "show" from
                                        // "show.wav" resolves to "show.mp3", is not found, and
                                        // gives the toast.
                                        File tmp = new File(recodringsFolder, recordingList.get(item.getPosition()).getName()+".mp3");
                                        if(tmp.exists()){
                                            tmp.delete();
                                            Log.d("delete","file name: "+recordingList.get(item.getPosition()).getName());
                                        }
                                        else Toast.makeText(getContext(),"File not found",Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                        Log.e("delete","file name: "+recordingList.get(item.getPosition()).getName());
                                        Log.e("delete","error: "+e.getMessage());
                                    }
                                }

                                // After the loop, the button is hidden and the list is reloaded
                                // from disk, so deleted files drop out and the adapter is
                                // replaced.
                                deleteBtn.setVisibility(View.GONE);
                                showFilesList();

                            }else{
                                // An empty selection deletes nothing and leaves the button and
                                // selection mode as they are.
                                print("Please select a file first");
                            }
                        }
                    }
                });

                recordingAction = new RecordingAction(getContext());
                LinearLayout deleteOption = recordingAction.findViewById(R.id.action_delete);
                LinearLayout renameOption = recordingAction.findViewById(R.id.action_rename);

                deleteOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switches the adapter into checkbox mode and shows the delete button that
                        // acts on the checked rows.
                        recordingsAdapter.showCheckbox = true;
                        recordingsAdapter.notifyDataSetChanged();
                        deleteBtn.setVisibility(View.VISIBLE);
                        recordingAction.hide();
                    }
                });

                renameDialog = new RenameDialog(getContext(), recodringsFolder);

                final EditText renameInput = renameDialog.findViewById(R.id.name_input);
                Button closeBtn = renameDialog.findViewById(R.id.close_btn);
                Button saveBtn = renameDialog.findViewById(R.id.save_btn);

                renameOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordingAction.hide();
                        // Pre-fills the stored name, without its extension, for the row chosen by
                        // the last long press.
                        renameInput.setText(recordingList.get(selectedItem).getName());
                        renameDialog.show();
                    }
                });

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        renameDialog.hide();
                    }
                });
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            String newName =renameInput.getText().toString();
                            // An empty name only shows a toast, and the dialog stays open.
                            if(newName.equals("")) print("Input a new name");
                            else{
                                // Forces the extension: "Morning" becomes "Morning.mp3" and
                                // "Morning.mp3" is left as is. The old file name is rebuilt the
                                // same way, as name plus ".mp3".
                                if(!newName.endsWith(".mp3")) newName+=".mp3";
                                renameDialog.rename(recordingList.get(selectedItem).getName()+".mp3",newName);
                                // Reloads from disk so the list shows the new name before the
                                // dialog closes.
                                showFilesList();
                                renameDialog.hide();
                                print("Changes saved");
                            }
                        }
                        catch (Exception e){
                            // Any failure is only printed; the dialog stays open and no
                            // confirmation toast appears.
                            e.printStackTrace();
                        }


                    }
                });

                // Registers the broadcast receiver; this happens only on the first inflation.
                setPlayer();
                shuffleBtn = view.findViewById(R.id.shuffle_btn);
                // Button colour reflects the stored shuffle flag when the view is built.
                shuffleBtnOn(preference.isShuffleON());

                shuffleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the persisted shuffle flag and restyles the button to match.
                        if(preference.isShuffleON()){
                            preference.shuffleON(false);
                            shuffleBtnOn(false);
                        }
                        else{
                            preference.shuffleON(true);
                            shuffleBtnOn(true);
                        }
                    }
                });

                playerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user are forwarded. Progress set from position
                        // broadcasts therefore does not echo back as seek commands.
                        if(fromUser){
                            // The value is sent as a decimal string, in the same units as the
                            // maximum taken from the service's "total" extra.
                            broadcastAction(MediaPlayerService.ACION_SEEK_TO,""+progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Highlights the shuffle button in dark blue when on and clears its background when off.
     */
    private void shuffleBtnOn(boolean status){
        if(status){

            shuffleBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));
        }else{
            shuffleBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    //  get recordings from SDCARD
    public List<Recording> getRecordings(Activity activity) {
        // Creates the folder when it is missing, so listFiles has a directory to read on first
        // run.
        File filePath = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // Every entry in the folder is listed, in no guaranteed order, and each one becomes a row.
        File  recordingsList[] = filePath.listFiles();

        recordingList = new ArrayList<>();
        for (int i = 0; i < recordingsList.length; i++) {
            fullFileName = recordingsList[i].getName();
            try {
                // Cuts at the last dot, so "rec.1.mp3" gives "rec.1". With no dot, lastIndexOf
                // returns -1 and substring throws; the catch then keeps the whole name, so "notes"
                // stays "notes".
                fileNameWithoutExtension = fullFileName.substring(0,
                        fullFileName.lastIndexOf('.'));
            } catch (Exception e) {
                e.printStackTrace();
                fileNameWithoutExtension = fullFileName;
            }
            // Each row gets the modification day formatted as day and short month, such as "05
            // Mar", the file's Uri string as its URL, and the size in bytes.
            recordingList.add(new Recording(fileNameWithoutExtension, new SimpleDateFormat("dd MMM").format(recordingsList[i].lastModified()),
                    Uri.fromFile(recordingsList[i]).toString(),recordingsList[i].length()));
        }
        return recordingList;
    }

    //set List Adapter
    public void showFilesList() {
        // Every call re-reads the folder and builds a fresh adapter, which replaces any checkbox
        // state the previous adapter held.
        recordingList = getRecordings(getActivity());
        recordingsAdapter = new RecordingsAdapter(getActivity(), recordingList, mListener);
        recordingsListView.setAdapter(recordingsAdapter);

        // An empty folder hides the list and shows the placeholder text instead.
        if (recordingList.isEmpty()) {
            recordingsListView.setVisibility(View.GONE);
            noRecordings.setVisibility(View.VISIBLE);
        } else {
            recordingsListView.setVisibility(View.VISIBLE);
            noRecordings.setVisibility(View.GONE);

            try{
                // The saved scroll position is restored only when the recordings list was the last
                // one played from; any error here is printed and ignored.
                if(preference.getLastSongList().equals(PerefrencesManager.LIST_RECORDINGS)) scrollToPreviousPost(preference.getListScrollPosition());
            }
            catch (Exception e){
                e.printStackTrace();}
        }
    }

    private void saveScrollPosition(int firstVisibleItem) {
        preference.setListScrollPosition(firstVisibleItem);
    }

    /**
     * Waits 500 ms and then posts to the list's own queue, so setSelection runs after the new
     * adapter has been set and laid out.
     */
    private void scrollToPreviousPost(final int posY) throws Exception {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recordingsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        recordingsListView.setSelection(posY);
                    }
                });
            }
        }, 500);

    }

    /**
     * Clears every row's playing flag before setting the one at position, so only one row is
     * marked; position must be a valid index into recordingList.
     */
    private void setPlayingAt(int position) {
        for (Recording recording : recordingList) {
            recording.setPlaying(false);
        }
        recordingList.get(position).setPlaying(true);
        recordingsAdapter.notifyDataSetChanged();
    }

    private void print(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Forwards the recording to the host, but only while the fragment is attached.
     */
    public void onButtonPressed(Recording recording) {
        if (mListener != null) {
            mListener.onFragmentInteraction(recording);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException
        // naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Dismisses both dialogs and unregisters the receiver; any exception during this cleanup
        // is printed and ignored.
        super.onDetach();
        mListener = null;
        try {
            if (recordingAction != null)
                recordingAction.dismiss();
            if (renameDialog != null)
                renameDialog.dismiss();

            if(broadcastManager!=null)broadcastManager.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Recording recording);
    }


    /**
     * Mirrors service events into the player strip; the actions come from the filter built in
     * setPlayer.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // The payload is null for broadcasts sent without this extra.
            String intentActionPayload = intent.getStringExtra(MediaPlayerService.ACION_PAYLOAD);
            // Actions are matched without regard to case.
            if (intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_LOADED)) {
                Log.d(playerTag, "Loaded");
                // Load and play both re-check whether the player strip should show, then switch
                // the icon to pause.
                showHidePlayer();
                isPlaying(true);
            } else if (intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_ERROR)) {
                Log.e(playerTag, "Error");
                isPlaying(false);
                // On an error the icon returns to play and the title is replaced with a message.
                recordingTitle.setText("Unable to play");

            } else if (intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_PLAY)) {
                Log.d(playerTag, "Play");
                showHidePlayer();
                isPlaying(true);

            } else if (intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_PAUSE)) {
                isPlaying(false);
            } else if (intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_STOP)) {
                Log.d(playerTag, "stop");
                isPlaying(false);
            }
            else if(intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_CURRENT_POS)){

                // The payload carries the current position as a decimal string, and the "total"
                // extra carries the length. With total "180" and payload "45", the bar gets max
                // 180 and progress 45, and the text is both values run through the adapter's
                // formatter, joined by "/".
                final int currentPosotion = Integer.parseInt(intentActionPayload);
                try {
                    // The bar is shown only while a recording, not a stream, is playing; otherwise
                    // it is hidden.
                    if (intentActionPayload!= null && MediaPlayerService.playingRecording) {
                        final int audioLength = Integer.valueOf(intent.getStringExtra("total"));

                        playerSeekbar.setMax(audioLength);
                        playerSeekbar.setProgress(currentPosotion);
                        playerSeekbar.setVisibility(View.VISIBLE);

                        String playbackTotalTime = recordingsAdapter.getTimeFromSec(audioLength);
                        String playbackCurrentTime = recordingsAdapter.getTimeFromSec(currentPosotion);

                        playerTime.setText(playbackCurrentTime +"/"+playbackTotalTime);
                    } else {
                        playerSeekbar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if(intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_PREVIOUS)
                    || intentAction.equalsIgnoreCase(MediaPlayerService.ACTION_NEXT)){
                // Reads the service's static stream name 500 ms after a track change rather than
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordingTitle.setText(MediaPlayerService.streamName);
                    }
                },500);

            }
        }
    };

    /**
     * Buffering actions are in the filter, but onReceive has no branch for them, so they arrive
     * with no effect.
     */
    private void setPlayer() {
        filter = new IntentFilter();
        filter.addAction(MediaPlayerService.ACTION_LOADED);
        filter.addAction(MediaPlayerService.ACTION_ERROR);
        filter.addAction(MediaPlayerService.ACTION_BUFFERING);
        filter.addAction(MediaPlayerService.ACTION_BUFFERING_TIME);
        filter.addAction(MediaPlayerService.ACTION_CURRENT_POS);
        filter.addAction(MediaPlayerService.ACTION_PLAY);
        filter.addAction(MediaPlayerService.ACTION_PAUSE);
        filter.addAction(MediaPlayerService.ACTION_PREVIOUS);
        filter.addAction(MediaPlayerService.ACTION_NEXT);
        filter.addAction(MediaPlayerService.ACTION_STOP);

        // Registration ties the receiver to this fragment until onDetach unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Pause icon while playing, play icon otherwise.
     */
    private void isPlaying(boolean playing) {
        if (playing) {
            playBtn.setImageResource(R.drawable.ic_list_pause);
        } else {
            playBtn.setImageResource(R.drawable.ic_play_new);
        }
    }

    /**
     * Visibility follows the service's static playingRecording flag, not the list selection.
     */
    private void showHidePlayer() {
        if (MediaPlayerService.playingRecording) {
            playerWrapper.setVisibility(View.VISIBLE);
        } else playerWrapper.setVisibility(View.GONE);
    }

    /**
     * Sends stop with the new name and URL first, then play with the same values after 500 ms. The
     * title changes only when play is sent.
     */
    private void playRecordingPlayer(final Recording recordingItem) {
        MediaPlayerService.startAction(getContext(),MediaPlayerService.ACTION_STOP, recordingItem.getName(), recordingItem.getUrl());
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MediaPlayerService.startAction(getContext(),MediaPlayerService.ACTION_PLAY,recordingItem.getName(), recordingItem.getUrl());

                recordingTitle.setText(recordingItem.getName());
            }
        },500);

    }

    /**
     * Sends an in-process broadcast with the payload under the service's payload key. Every local
     * receiver registered for the action gets it, this fragment's own receiver included.
     */
    private void broadcastAction(String action, String payload){
        Intent intent = new Intent(action);
        intent.putExtra(MediaPlayerService.ACION_PAYLOAD,payload);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.sendBroadcast(intent);
    }
}
