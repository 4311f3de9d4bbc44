/* Stand-in for ExoPlayer 2.1 (not served here): only what MediaPlayerService calls; named in README.md. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
