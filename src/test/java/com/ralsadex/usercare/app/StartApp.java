/*
 * Starts the whole app under Robolectric on a 360x640 dp xhdpi screen with native drawing, then
 * reads the result as a person would see it. start() finds the launcher activity through the
 * package's launch intent, brings it up, and lets the main looper run so that UserCareServer's
 * replies arrive before anything is read. print() lists each row of the home and menu adapters,
 * and the decor view is drawn into a PNG.
 */
package com.ralsadex.usercare.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.standin.UserCareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start on its host (Robolectric), with the stand-in server: Android creates
 * MyApplication, then the launcher activity from the launcher intent. Prints the home screen's and
 * the side menu's rows and writes target/home-screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        UserCareServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launcher entry, so the test names no screen
        // class; without a launcher entry this intent would be null.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views have a size when they are drawn below.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // let the start-up requests to the stand-in server come back
        for (int i = 0; i < 100; i++) {
            // Each pass runs the queued main-thread work and then sleeps 20 ms so background
            // threads can post their results, which gives about 2 s in all.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Both lists use the id listView, so each lookup first narrows to its container before
        // finding the list.
        print("Home", (ListView) activity.findViewById(R.id.content_frame).findViewById(R.id.listView), R.id.main_menuTitle, R.id.main_subTitle);
        print("Side menu", (ListView) activity.findViewById(R.id.menu_drawer).findViewById(R.id.listView), R.id.txtTitle, R.id.subTitle);

        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view's layout, and createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target folder must exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to target/home-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(String name, ListView list, int titleId, int subtitleId) {
        System.out.println(name + ":");
        // getView with a null convertView inflates a fresh row for each position, so rows that are
        // off screen are printed too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(titleId);
            TextView subtitle = (TextView) row.findViewById(subtitleId);
            // Rows without a title view are skipped, and the subtitle is optional.
            if (title != null) {
                System.out.println("  " + title.getText() + (subtitle == null ? "" : " - " + subtitle.getText()));
            }
        }
    }
}
