package ly.img.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public enum PRIORITY {
        MAX_PRIORITY(Thread.MAX_PRIORITY),
        NORM_PRIORITY(Thread.NORM_PRIORITY),
        MIN_PRIORITY(Thread.MIN_PRIORITY);

        final int threadPriority;

        PRIORITY(int threadPriority) {
            this.threadPriority = threadPriority;
        }
    }

    /**
     * Runs the runnable on a new thread of the given name and priority.
     */
    public static void runOnWorkerThread(String name, PRIORITY priority, WorkerThreadRunnable runnable) {
        // Each call makes a new thread with no pool, so callers bound how many run at once.
        Thread thread = new Thread(runnable, name);
        // Set before start, so the thread runs at this priority from its first step.
        thread.setPriority(priority.threadPriority);
        thread.start();
    }

    /**
     * Runs the runnable on the main looper: at once when called there, else posted.
     */
    public static void runOnMainThread(MainThreadRunnable runnable) {
        // On the main thread the runnable has run by the time this returns; from elsewhere it runs
        // later. Callers can't rely on either order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Runnables posted from one thread run in the order they were posted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public abstract static class WorkerThreadRunnable implements Runnable {
        /**
         * Lets a worker hand its result back to the main thread.
         */
        protected void runOnMainThread(MainThreadRunnable runnable) {
            ThreadUtils.runOnMainThread(runnable);
        }
    }

    public abstract static class MainThreadRunnable implements Runnable {
    }
}
