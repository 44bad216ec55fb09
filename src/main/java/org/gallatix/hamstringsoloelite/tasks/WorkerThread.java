package org.gallatix.hamstringsoloelite.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs onWorkInBackground on its own thread and hands the result to onWorkFinished on the UI
 * thread. onWorkStarted runs first, on the thread that starts it, which must be the UI thread.
 * Each instance runs once, like any Thread.
 */
public abstract class WorkerThread<T> extends Thread {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WorkerThread(Context context) {
        this.context = context;
    }

    /**
     * The context given to the constructor, not the application context.
     */
    protected Context getContext() {
        return context;
    }

    public void execute() {
        start();
    }

    /**
     * execute() and a plain start() both come here, so onWorkStarted runs in either case.
     */
    @Override
    public void start() {
        onWorkStarted();
        super.start();
    }

    @Override
    public void run() {
        final T result = onWorkInBackground();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onWorkFinished(result);
            }
        });
    }

    protected void onWorkStarted() {
    }

    protected abstract T onWorkInBackground();

    protected void onWorkFinished(T result) {
    }
}
