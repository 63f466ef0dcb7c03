/*
 * Keeps a process-wide handle to the running application and to the activity that most recently
 * started, and starts the ad, helper and push-notification libraries once at launch. onCreate
 * stores the instance and then registers the class as its own activity-lifecycle callback, so
 * onActivityStarted keeps currentActivity up to date from then on. The instance is set before the
 * initializers run, so they can already reach App through getInstance or Companion.getApp.
 * onLowMemory drops the activity reference, and the next activity start fills it in again.
 */
package zennoren.mk.recetagatimi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.onesignal.OneSignal;

import ads.AdsInitializer;
import adstate.AdsStatus;
import helpers.Initializer;
import kotlin.jvm.internal.Intrinsics;

public final  class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    public static final Companion Companion = new Companion();
    @SuppressLint({"StaticFieldLeak"})
    private static App instance;
    /**
     * Holds the last activity passed to onActivityStarted; null before any activity starts and
     * after onLowMemory.
     */
    private Activity currentActivity;

    /**
     * Returns null until onCreate has run; Companion.getApp is the throwing variant.
     */
    public final static App getInstance() {
        return instance;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }

    public final Activity getCurrentActivity() {
        return this.currentActivity;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the start event updates the reference, so a stopped or destroyed activity stays
        // here until another one starts.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    private static final void printMessage(AdsStatus it) {
        System.out.print(it);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without this registration the empty callbacks and onActivityStarted would never be
        // called.
        registerActivityLifecycleCallbacks(this);
        // Each status reported during ad initialization is only printed to standard output.
        AdsInitializer.initialize(this, status -> printMessage(status));
        Initializer.init(this);
        OneSignal.LOG_LEVEL logLevel = OneSignal.LOG_LEVEL.NONE;
        OneSignal.setLogLevel(logLevel, logLevel);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.initWithContext(this);
        OneSignal.promptForPushNotifications();
    }

    @Override
    public void onLowMemory() {
        // Releasing the activity lets it be collected; getCurrentActivity returns null until the
        // next activity start.
        this.currentActivity = null;
        super.onLowMemory();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws through Intrinsics when onCreate has not yet stored the instance; otherwise
         * returns the same singleton as getInstance.
         */
        public final App getApp() {
            App app = App.getInstance();
            if (app == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
            }
            return app;
        }
    }
}
