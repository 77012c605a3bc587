/*
 * The start command's host run: the app in Robolectric, with the app-list backend stand-in on
 * loopback. It launches MainActivity through the Application, waits for the splash list, prints
 * the app names it shows and, once the icons have had time to load, writes a screenshot of the
 * screen to target/screenshot.png.
 * Run it with the command in README.md.
 */
package com.di.zoomhdcamera.backend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.activity.MainActivity;
import com.di.zoomhdcamera.parser.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppListServer server = new AppListServer();
        Globals.serverUrl = server.getUrl();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = activity.findViewById(R.id.rvApplist);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 200 && names.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            collectNames(grid, names);
        }
        System.out.println("Apps shown: " + names);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The icons fade in from their first drawing on: draw, let the fade pass, draw again.
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/screenshot.png");
        server.stop();
    }

    private static void collectNames(View view, List<String> names) {
        if (view instanceof TextView && view.getId() == R.id.txtname) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
