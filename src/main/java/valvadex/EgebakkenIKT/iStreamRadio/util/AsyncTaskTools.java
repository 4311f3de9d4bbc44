package valvadex.EgebakkenIKT.iStreamRadio.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the thread pool, so several tasks (the splash, the lists, the adapters) run at once.
 */
public class AsyncTaskTools {

    @SafeVarargs
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
