package valvadex.EgebakkenIKT.iStreamRadio.StreamMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current title from a Shoutcast/Icecast stream's ICY metadata: the stream is requested with
 * "Icy-MetaData: 1", and every icy-metaint audio bytes a metadata block follows (its length byte times 16).
 */
public class IcyStreamMeta {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private URL streamUrl;
    private String streamTitle = "";

    public void setStreamUrl(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Reads the first metadata block of the stream; a stream that sends no icy-metaint leaves the title empty.
     */
    public void refreshMeta() throws IOException {
        streamTitle = "";
        URLConnection connection = streamUrl.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        String metaInt = connection.getHeaderField("icy-metaint");
        try (InputStream stream = connection.getInputStream()) {
            if (metaInt == null) return;
            skipFully(stream, Long.parseLong(metaInt.trim()));
            int length = stream.read() * 16;
            if (length <= 0) return;
            byte[] block = new byte[length];
            int read = 0;
            while (read < length) {
                int n = stream.read(block, read, length - read);
                if (n < 0) break;
                read += n;
            }
            Matcher matcher = STREAM_TITLE.matcher(new String(block, 0, read, StandardCharsets.UTF_8));
            if (matcher.find()) streamTitle = matcher.group(1);
        }
    }

    private static void skipFully(InputStream stream, long count) throws IOException {
        while (count > 0) {
            long skipped = stream.skip(count);
            if (skipped <= 0) {
                if (stream.read() < 0) throw new IOException("The stream ended before its metadata");
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * The whole title, "Artist - Title".
     */
    public String getStreamTitle() {
        return streamTitle;
    }

    /**
     * The part after " - ", or the whole title when there is none.
     */
    public String getTitle() {
        int separator = streamTitle.indexOf(" - ");
        return separator < 0 ? streamTitle : streamTitle.substring(separator + 3);
    }
}
