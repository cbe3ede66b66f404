// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: logs
// an uncaught exception, then hands it on to the handler that was there before.
package nl.ralvetec.mobile.library.exceptions;

import android.util.Log;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnhandledException", "Uncaught in " + thread.getName(), throwable);
        if (mPrevious != null)
            mPrevious.uncaughtException(thread, throwable);
    }
}
