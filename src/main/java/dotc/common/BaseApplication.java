/*
 * Keeps a static application context and, in the main process only, attaches the application to
 * ActivityTracker and runs the initComponents hook before the framework's onCreate.
 */
package dotc.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import app.live.ActivityTracker;
import app.live.ProcessInfo;

public abstract class BaseApplication extends MultiDexApplication {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Set before super.attachBaseContext so getAppContext returns this instance as early as
        // possible; it is null until then.
        appContext = this;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        if (ProcessInfo.of(this).isMainProcess()) {
            ActivityTracker.getInstance().attach(this);
            this.initComponents();
        }


        super.onCreate();
        Log.d("display" , "BaseApplication onCreate end");
    }

    public void initComponents(){

    }
}
