package valvadex.EgebakkenIKT.iStreamRadio.Recorder;

/**
 * A recorded file: its name without extension, its date label, its "file:" URL (its size in bytes is not kept).
 */
public class Recording {
    private final String name;
    private final String date;
    private final String url;
    private boolean playing;

    public Recording(String name, String date, String url, long size) {
        this.name = name;
        this.date = date;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
