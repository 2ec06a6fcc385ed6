/*
 * Runs the app's startup path on the JVM and prints what it shows. main starts a PlatformServer
 * and publishes its URL in the ykt.server system property. It then runs the run test through
 * JUnitCore and exits with 0 or 1 by its result. run starts the launcher activity and advances the
 * main looper in 100 ms steps, switching to each activity the current one starts. print idles the
 * looper, then lists every visible non-empty text of the screen and of the latest dialog if that
 * dialog is still showing.
 */
package com.norrinix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;

import stubserver.PlatformServer;

/**
 * The start command: starts the server stand-in, then under Robolectric creates App and the manifest's launcher
 * activity as Android would, lets the main looper run until the splash has moved on, and prints each screen it
 * reaches (activity class and visible texts). Not a test (surefire skips it by name); run as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    /**
     * Seconds to follow the app, set with -Dstart.seconds; run turns it into SECONDS * 10 steps of
     * 100 ms, so the default 12 gives 120 steps.
     */
    static final int SECONDS = Integer.getInteger("start.seconds", 12);

    public static void main(String[] args) throws Exception {
        PlatformServer server = PlatformServer.start();
        // Set before the test starts and in the same JVM, so anything that reads ykt.server during
        // the run gets this server's URL.
        System.setProperty("ykt.server", server.url());
        System.out.println("server stand-in at " + server.url());
        Result result = JUnitCore.runClasses(ProgramStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The server is stopped only after the failures are printed, and any failure makes the
        // exit code 1.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(launch);
        for (int i = 0; i < SECONDS * 10; i++) {
            Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the current activity is asked, so a start made by an activity that is no longer
            // current is not followed.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null) current = start(next);
        }
        // The last screen is printed once more after the loop, even when start already printed it
        // and nothing followed.
        print(current);
    }

    private static Activity start(Intent intent) {
        try {
            // The intent must name its component: getComponent() is dereferenced, and the launch
            // intent from the package manager names one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and making it visible, as a
            // real launch would.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            print(c.get());
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(Activity activity) {
        // Idling first lets posted work, such as text set after a load, land before the views are
        // read.
        Shadows.shadowOf(getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName() + " " + texts);
        // getLatestDialog is the last dialog created during the whole run, so the isShowing check
        // keeps out ones already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + dialogTexts);
        }
    }

    static void texts(View v, List<String> out) {
        // A view that is invisible or gone is skipped together with all its children, and texts
        // are collected depth-first in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
