/*
 * Tests the home screen against a local AppListServer. setUp points Globals.serverUrl at a fresh
 * server and empties the static app lists and privacy link; tearDown stops the server. setOnline
 * fakes Wi-Fi connectivity, names collects the text of every txtname view in a tree, and shownApps
 * waits until the app grid holds enough of them. The tests cover the app grid online and offline,
 * the buttons that start other screens, the exit screen and the camera preview across pause and
 * resume.
 */
package com.di.zoomhdcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.Wait;
import com.di.zoomhdcamera.backend.AppListServer;
import com.di.zoomhdcamera.parser.AppList;
import com.di.zoomhdcamera.parser.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.acs.Cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four app names the grid must show, in this order, both online and offline.
     */
    static final List<String> SPLASH = Arrays.asList("Photo Collage", "Beauty Camera", "Photo Frames", "Video Maker");

    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppListServer();
        // Every test starts with empty static lists and no privacy link, whatever an earlier test
        // left in Globals.
        Globals.serverUrl = server.getUrl();
        Globals.splashApps = new ArrayList<AppList>();
        Globals.exitApps = new ArrayList<AppList>();
        Globals.privacyLink = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A connected Wi-Fi NetworkInfo is always registered; only the active network is toggled, to
     * it when online and to null when offline.
     */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(online ? wifi : null);
    }

    /**
     * Depth-first in child order, so the list follows the on-screen order of the grid's name
     * views.
     */
    static List<String> names(View view) {
        List<String> names = new ArrayList<String>();
        if (view instanceof TextView && view.getId() == R.id.txtname) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(names(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    /**
     * Waits for at least count names and then reads the grid again, so any extra names end up in
     * the list and fail an equality check.
     */
    static List<String> shownApps(final Activity activity, final int count) throws Exception {
        Wait.until(() -> names(activity.findViewById(R.id.rvApplist)).size() >= count);
        return names(activity.findViewById(R.id.rvApplist));
    }

    @Test
    public void theGridShowsTheSplashListOnlineAndTheCachedOneOffline() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SPLASH, shownApps(main, 4));
        // After the online load, the privacy link is the server url plus /privacy.html and four
        // splash apps are held in Globals.
        assertEquals(server.getUrl() + "/privacy.html", Globals.privacyLink);
        assertEquals(4, Globals.splashApps.size());

        // The second activity runs offline and must still show the same four names, from what the
        // online run left in Globals.
        setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SPLASH, shownApps(offline, 4));
    }

    @Test
    public void theButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnGallery).performClick();
        // The gallery button asks for an image with GET_CONTENT; returning a uri stores it in
        // MainActivity.contentUri and opens Gallery_Activity.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, MainActivity.contentUri);
        assertEquals(Gallery_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnPrivacy).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndYesOnTheExitScreenFinishIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back does not finish the home screen; it opens BackActivity for a result, and only a yes
        // from there passed back through receiveResult finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        BackActivity back = Robolectric.buildActivity(BackActivity.class, exit.intent).setup().get();
        back.findViewById(R.id.btnYes).performClick();
        assertTrue(back.isFinishing());
        shadowOf(main).receiveResult(exit.intent, shadowOf(back).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theCameraPreviewRunsWhileTheScreenIsInFront() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The camera preview starts and stops off the test thread, so each lifecycle step is
        // followed by a wait on the Cam singleton.
        Wait.until(() -> Cam.getInstance().isPreviewRunning());
        controller.pause();
        Wait.until(() -> !Cam.getInstance().isPreviewRunning());
        controller.resume();
        Wait.until(() -> Cam.getInstance().isPreviewRunning());
    }
}
