/* Stand-in for ExoPlayer 2.1 (not served here): only what MediaPlayerService calls; named in README.md. */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the source on a background thread and, while playWhenReady, consumes its bytes at 128 kbit/s; it decodes
 * and plays no sound. Events reach the listeners on the thread that made the player.
 */
public final class SimpleExoPlayer implements ExoPlayer {
    private static final int BYTES_PER_SECOND = 16000;
    private static final int TICK_MS = 100;

    private final Handler eventHandler = new Handler(Looper.myLooper());
    /**
     * Only onTimelineChanged, onPlayerStateChanged and onPlayerError are ever called on these;
     * ExoPlayer also reports loading, track and discontinuity events.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile int playbackState = STATE_IDLE;
    private volatile Thread loader;
    private volatile InputStream input;
    private volatile long consumedBytes;
    private volatile long fileBytes = -1;
    private volatile long seekBytes = -1;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        stopLoading();
        // A source other than ExtractorMediaSource throws ClassCastException here, whereas
        // ExoPlayer's prepare takes any MediaSource.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        consumedBytes = 0;
        fileBytes = -1;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) listener.onTimelineChanged(new Timeline(), null);
            }
        });
        setState(STATE_BUFFERING);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load(source);
            }
        }, "ExoPlayer stand-in");
        loader = thread;
        thread.start();
    }

    private void load(ExtractorMediaSource source) {
        Thread self = Thread.currentThread();
        byte[] buffer = new byte[BYTES_PER_SECOND * TICK_MS / 1000];
        InputStream in = null;
        try {
            in = input = open(source, 0);
            int pending = in.read(buffer);
            if (loader == self) setState(STATE_READY);
            while (loader == self) {
                if (seekBytes >= 0) {
                    consumedBytes = seekBytes;
                    seekBytes = -1;
                    in.close();
                    in = input = open(source, consumedBytes);
                    pending = in.read(buffer);
                }
                if (playWhenReady) {
                    if (pending < 0) {
                        setState(STATE_ENDED);
                        break;
                    }
                    consumedBytes += pending;
                    pending = in.read(buffer);
                }
                Thread.sleep(TICK_MS);
            }
        } catch (final IOException e) {
            if (loader == self) {
                loader = null;
                playbackState = STATE_IDLE;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) listener.onPlayerError(new ExoPlaybackException(e));
                    }
                });
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            close(in);
        }
    }

    /** http through HttpURLConnection with the factory's user agent; "file:" from the file, from the given byte. */
    private InputStream open(ExtractorMediaSource source, long position) throws IOException {
        Uri uri = source.uri;
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            InputStream in = new FileInputStream(file);
            fileBytes = file.length();
            in.skip(position);
            return in;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", ((DefaultDataSourceFactory) source.dataSourceFactory).userAgent);
        return connection.getInputStream();
    }

    private void setState(int state) {
        if (state != playbackState) {
            playbackState = state;
            reportState();
        }
    }

    private void reportState() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady != this.playWhenReady) {
            this.playWhenReady = playWhenReady;
            reportState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Moves within a file; a stream can't seek. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (fileBytes >= 0) seekBytes = Math.min(fileBytes, Math.max(0, positionMs) * BYTES_PER_SECOND / 1000);
    }

    @Override
    public void stop() {
        stopLoading();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stopLoading();
        listeners.clear();
    }

    private void stopLoading() {
        Thread thread = loader;
        loader = null;
        close(input);
        if (thread != null) thread.interrupt();
    }

    private static void close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        // Fixed at 0 in this stub; ExoPlayer returns the window being played, which differs only
        // for sources with several windows.
        return 0;
    }

    /** A file's length at 128 kbit/s; negative (unknown) for a stream. */
    @Override
    public long getDuration() {
        return fileBytes < 0 ? -1 : fileBytes * 1000 / BYTES_PER_SECOND;
    }

    @Override
    public long getCurrentPosition() {
        // Derived from the bytes consumed at the fixed rate rather than from decoded media: 32000
        // consumed bytes give 2000 ms.
        return consumedBytes * 1000 / BYTES_PER_SECOND;
    }
}
