/* Stand-in for ExoPlayer 2.1 (not served here): only what MediaPlayerService calls; named in README.md. */
package com.google.android.exoplayer2;

/** A source that can't be opened or read: the cause is the IOException. */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
