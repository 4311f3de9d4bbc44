/*
 * Robolectric shadows that route MediaController transport commands to the MediaSession's
 * callback. Session keeps the callback in a static field each time setCallback runs. Controls
 * posts each command to the main looper, so it runs only when a test idles that looper. The static
 * field is shared by all tests; PlayerServiceTest reads it to see that a stop left the session
 * with a null callback.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * The host's part that Robolectric leaves out: Android hands a media controller's transport commands to the
 * session's callback, on the main thread.
 */
public class MediaSessionHost {
    /**
     * Holds the callback from the latest setCallback on any session; a call with null clears it.
     */
    private static MediaSession.Callback callback;

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
            // The handler argument is ignored; dispatch decides the thread the callback runs on.
            callback = sessionCallback;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        private static void dispatch(Runnable command) {
            // Posting rather than calling at once means play, pause and skips take effect only
            // when the main looper runs, as they do on a device.
            new Handler(Looper.getMainLooper()).post(command);
        }

        @Implementation
        protected void play() {
            dispatch(() -> callback.onPlay());
        }

        @Implementation
        protected void pause() {
            dispatch(() -> callback.onPause());
        }

        @Implementation
        protected void skipToNext() {
            dispatch(() -> callback.onSkipToNext());
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch(() -> callback.onSkipToPrevious());
        }
    }
}
