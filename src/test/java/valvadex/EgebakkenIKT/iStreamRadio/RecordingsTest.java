/*
 * Tests of the recordings tab. It lists mp3 files from the iStreamRadio folder in external
 * storage, plays one in the mini player with a seek bar, moves on when a file ends, and deletes or
 * renames through the long-press dialog. Before each test, openRecordings writes two files, opens
 * the tab and grants the storage permission by calling the activity's result callback. Rows are
 * found by file name through position(), and playback is read from MediaPlayerService's static
 * fields and the service's exoPlayer field.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingsTest extends AppTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private File folder;
    private StationDetailActivity player;
    private StationListActivity list;
    private ListView recordings;

    /**
     * Writes a file of the given number of zero bytes: 160000 for the Fjord FM file played in the
     * seek test, and 1600 for the Oslo Jazz file that must end quickly.
     */
    private void record(String name, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(new byte[bytes]);
        }
    }

    /** Opens the recordings tab, which asks for the storage permission; the user grants it. */
    @Before
    public void openRecordings() throws IOException {
        folder = new File(Environment.getExternalStorageDirectory(), "iStreamRadio");
        // mkdirs creates the folder if it is missing, so the files can be written before the app
        // ever runs.
        folder.mkdirs();
        record("Fjord FM-20261201080000.mp3", 160000);
        record("Oslo Jazz-20261202090000.mp3", 1600);
        player = launch();
        list = openList(player);
        list.findViewById(R.id.recording_btn).performClick();
        // Idling lets the click's posted work run, which is when the permission request is made.
        shadowOf(Looper.getMainLooper()).idle();
        // The same code, 3762, is passed back to the callback two lines below.
        assertEquals(3762, shadowOf(list).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // Delivering the granted result through the callback lets the tab go on to list the files.
        list.onRequestPermissionsResult(3762, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        recordings = (ListView) list.findViewById(R.id.recordings_list);
    }

    /**
     * Rows show names without ".mp3", and lookups use that form; a missing name fails with an
     * AssertionError that names it.
     */
    private int position(String name) {
        for (int i = 0; i < recordings.getAdapter().getCount(); i++)
            if (text(row(recordings, i), R.id.recorded_file_name).equals(name)) return i;
        throw new AssertionError(name + " is not listed");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return list.findViewById(id);
    }

    /** Taps a recording: the fragment stops the player and plays the file half a second later. */
    private void tap(String name) {
        // runServices lets the service handle the stop before the 500 ms idle releases the delayed
        // play; play() then waits until streamName is the tapped file.
        recordings.performItemClick(null, position(name), 0);
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        play(() -> MediaPlayerService.playingRecording && MediaPlayerService.streamName.equals(name));
    }

    @Test
    public void theFilesAreListedWithTheirStationAndDate() {
        // For a file named "Fjord FM-…", the row's station text is the part before the '-', "Fjord
        // FM".
        View row = row(recordings, position("Fjord FM-20261201080000"));
        assertEquals("Fjord FM", text(row, R.id.station_name));
        assertEquals(2, recordings.getAdapter().getCount());
        // The date text must be two digits, a space and a word.
        assertTrue(text(row, R.id.file_date).matches("\\d\\d \\w+"));
    }

    @Test
    public void aTappedRecordingPlaysInTheMiniPlayerWhoseSeekBarFollowsAndSeeks() {
        tap("Fjord FM-20261201080000");
        assertEquals(View.VISIBLE, view(R.id.player_for_recordings).getVisibility());
        SeekBar seekBar = (SeekBar) view(R.id.seek_bar);
        ExoPlayer exoPlayer = ReflectionHelpers.getField(runServices(), "exoPlayer");
        // Once playback passes one second and another 500 ms of updates run, the bar's max is 10,
        // progress is at least 1 and the time label ends "/00:10".
        await(() -> exoPlayer.getCurrentPosition() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1);
        assertTrue(((TextView) view(R.id.player_time)).getText().toString().endsWith("/00:10"));

        // Progress 0 with fromUser true acts as a user seek to the start, so the position must
        // fall back below one second.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> exoPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void theMiniPlayersButtonsPauseResumeSkipAndStop() {
        tap("Fjord FM-20261201080000");
        // The first click pauses; the second resumes, which shows as playWhenReady on the
        // service's player.
        view(R.id.sl_imgBtnPlay).performClick();
        play(() -> MediaPlayerService.isPaused);
        view(R.id.sl_imgBtnPlay).performClick();
        ExoPlayer exoPlayer = ReflectionHelpers.getField(runServices(), "exoPlayer");
        assertTrue(exoPlayer.getPlayWhenReady());

        // Next moves from the Fjord FM file to the Oslo Jazz file; shuffle is then stored in
        // PerefrencesManager.
        view(R.id.sl_imgBtnNext).performClick();
        play(() -> MediaPlayerService.streamName.equals("Oslo Jazz-20261202090000"));
        view(R.id.shuffle_btn).performClick();
        assertTrue(new PerefrencesManager(app).isShuffleON());

        // Stop must clear both playerRunning and playingRecording.
        view(R.id.sl_imgBtnStop).performClick();
        runServices();
        assertFalse(MediaPlayerService.playerRunning);
        assertFalse(MediaPlayerService.playingRecording);
    }

    @Test
    public void aRecordingThatEndsMovesToTheNext() {
        tap("Oslo Jazz-20261202090000");
        // When the short Oslo Jazz file ends, playback moves to the Fjord FM file, whose URL
        // carries the space as %20.
        play(() -> MediaPlayerService.streamURL.endsWith("Fjord%20FM-20261201080000.mp3"));
    }

    @Test
    public void aLongPressDeletesTheCheckedRecordings() {
        // The long press opens the action dialog; after the delete action, pressing delete_btn
        // with nothing checked only shows a toast.
        recordings.getOnItemLongClickListener().onItemLongClick(recordings, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_delete).performClick();
        view(R.id.delete_btn).performClick();
        assertEquals("Please select a file first", ShadowToast.getTextOfLatestToast());

        int position = position("Oslo Jazz-20261202090000");
        // Clicking the row checks it, so delete_btn now removes that file.
        recordings.performItemClick(null, position, 0);
        row(recordings, position);
        view(R.id.delete_btn).performClick();

        // The file is removed from disk and the list drops to one row.
        assertFalse(new File(folder, "Oslo Jazz-20261202090000.mp3").exists());
        assertEquals(1, recordings.getAdapter().getCount());
    }

    @Test
    public void aLongPressRenamesARecording() {
        recordings.getOnItemLongClickListener().onItemLongClick(recordings, null, position("Oslo Jazz-20261202090000"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.name_input);
        assertEquals("Oslo Jazz-20261202090000", name.getText().toString());
        // An empty name is refused with a toast, and the file keeps its old name.
        name.setText("");
        rename.findViewById(R.id.save_btn).performClick();
        assertEquals("Input a new name", ShadowToast.getTextOfLatestToast());

        // Saving renames the file on disk with ".mp3" kept and the old file gone; position() fails
        // unless the list shows the new name.
        name.setText("Oslo Jazz-evening");
        rename.findViewById(R.id.save_btn).performClick();
        assertTrue(new File(folder, "Oslo Jazz-evening.mp3").exists());
        assertFalse(new File(folder, "Oslo Jazz-20261202090000.mp3").exists());
        position("Oslo Jazz-evening");
    }
}
