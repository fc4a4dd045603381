/*
 * Logs any uncaught exception with its message and stack trace, then passes it to whichever
 * default handler existed when this object was constructed.
 */
package cn.garmetor.CBubble;

import android.util.Log;

public class CatchUnknowExceptionHandler  implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";
    private Thread.UncaughtExceptionHandler mDefaultUEH;
 
    /**
     * Must be created before being installed, so it captures the previous default rather than
     * itself.
     */
    public CatchUnknowExceptionHandler() {
        Log.d(TAG, "################## CustomExceptionHandler ##################");  
        this.mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
 
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Log.e(TAG, "################## UncaughtException ################## " + ex.getMessage());         
        ex.printStackTrace();
 
        
        mDefaultUEH.uncaughtException(t, ex);
        
    }
}
