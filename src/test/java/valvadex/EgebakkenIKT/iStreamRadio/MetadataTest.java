/*
 * Tests of track titles. Three stations are reached in turn with the previous button, and for each
 * the player's title view must show the title and MediaPlayerService.streamTrack must hold the
 * same text. IcyStreamMeta is also read directly from two stream URLs, one of which gives empty
 * strings.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import valvadex.EgebakkenIKT.iStreamRadio.StreamMetadata.IcyStreamMeta;

import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MetadataTest extends AppTest {

    /**
     * Polls through play() until the title view shows the given text, then checks that the
     * service's static streamTrack agrees with it.
     */
    private void awaitTitle(StationDetailActivity player, String title) {
        TextView track = (TextView) player.findViewById(R.id.track_title);
        play(() -> track.getText().toString().equals(title));
        assertEquals(title, MediaPlayerService.streamTrack);
    }

    @Test
    public void thePlayerShowsTheTitleFromThe7HtmlPageOrFromTheStream() {
        StationDetailActivity player = launch();
        player.findViewById(R.id.play_btn).performClick();
        awaitTitle(player, "Rain Town - Seven Hills");

        player.findViewById(R.id.prev_btn).performClick();
        runServices();
        // The main looper's clock is advanced ten seconds so that delayed tasks posted after the
        // station switch come due before the title is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitTitle(player, "Blue Harbour - Night Tram");
        // The second station's URL ends in "/;", the form used for the stream whose title comes
        // from the stream itself.
        assertEquals("http://radio-data.example/stations/2/;", MediaPlayerService.streamURL);

        player.findViewById(R.id.prev_btn).performClick();
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitTitle(player, "Hekla, the Singing Mountain - Frost Choir");
    }

    @Test
    public void theStreamsIcyMetadataGivesTheTitle() throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta();
        meta.setStreamUrl(new URL("http://radio-data.example/stations/5/;"));
        meta.refreshMeta();
        assertEquals("Bridge Hour - Morning Talk", meta.getStreamTitle());
        // getTitle gives the part after " - ": "Bridge Hour - Morning Talk" yields "Morning Talk".
        assertEquals("Morning Talk", meta.getTitle());

        meta.setStreamUrl(new URL("http://radio-data.example/stations/7/;"));
        meta.refreshMeta();
        // For this URL both getters return empty strings rather than null.
        assertEquals("", meta.getStreamTitle());
        assertEquals("", meta.getTitle());
    }
}
