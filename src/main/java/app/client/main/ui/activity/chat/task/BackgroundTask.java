package app.client.main.ui.activity.chat.task;

import android.os.Handler;
import android.os.Looper;

import app.message.MessageExecutor;

/**
 * Runs doInBackground on the chat's background pool, then onPostExecute with its result on the
 * main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        MessageExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
