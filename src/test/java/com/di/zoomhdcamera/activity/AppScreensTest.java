/*
 * Robolectric tests that drive the exit, gallery, share, creations and web screens, the app-list
 * parser and the connectivity refresh against a local AppListServer whose URL is put in
 * Globals.serverUrl. setUp resets the static app lists and empties the creations folder, and
 * tearDown stops the server and empties the folder again, so no test sees another's cached lists
 * or files. Each screen is built with buildActivity(...).setup() and checked through its views and
 * through what the shadows recorded: started intents, result codes, toasts and dialogs.
 */
package com.di.zoomhdcamera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.Wait;
import com.di.zoomhdcamera.backend.AppListServer;
import com.di.zoomhdcamera.parser.AppList;
import com.di.zoomhdcamera.parser.AppListJSONParser;
import com.di.zoomhdcamera.parser.Globals;
import com.di.zoomhdcamera.parser.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.di.zoomhdcamera.activity.MainActivityTest.names;
import static com.di.zoomhdcamera.activity.MainActivityTest.setOnline;
import static com.di.zoomhdcamera.activity.MainActivityTest.shownApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give real Bitmap encoding, decoding and pixel sizes, which the creation and
 * wallpaper checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreensTest {
    /**
     * The names expected in the exit list, in display order, for the online and offline exit
     * screens and for the network-change test.
     */
    static final List<String> EXIT = Arrays.asList("Photo Frames", "Video Maker");
    /** Where MyCreationActivity looks. */
    static final File CREATIONS = new File("/mnt/sdcard/DCIM/Zoom HD Camera");

    /**
     * A new server is made for each test and stopped in tearDown, and the parser test expects
     * cached icon links to start with its URL.
     */
    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppListServer();
        Globals.serverUrl = server.getUrl();
        // These statics outlive each test instance, so empty lists clear whatever an earlier test
        // loaded.
        Globals.exitApps = new ArrayList<AppList>();
        Globals.splashApps = new ArrayList<AppList>();
        // Runs both before and after each test, so leftovers from a failed test don't change the
        // next test's file count.
        deleteCreations();
    }

    @After
    public void tearDown() {
        server.stop();
        deleteCreations();
    }

    private static void deleteCreations() {
        // listFiles gives null when the folder doesn't exist, and the loop condition covers that
        // case.
        File[] files = CREATIONS.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private static String nextStarted(Activity activity) {
        // Throws NullPointerException when nothing was started or the started intent has no
        // component.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theExitScreenShowsTheExitListOnlineAndTheCachedOneOffline() throws Exception {
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        assertEquals(EXIT, shownApps(back, 2));
        // Back alone is expected to leave the screen open, and only the Yes or No button closes
        // it.
        back.onBackPressed();
        assertFalse(back.isFinishing());
        back.findViewById(R.id.btnYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());

        // With the in-memory list cleared and the network off, the second screen is expected to
        // show the list cached by the first load.
        Globals.exitApps = new ArrayList<AppList>();
        setOnline(false);
        BackActivity offline = Robolectric.buildActivity(BackActivity.class).setup().get();
        assertEquals(EXIT, shownApps(offline, 2));
        // No is expected to cancel the result and still finish the screen.
        offline.findViewById(R.id.btnNo).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aTapOnAnAppIconOpensItsLink() throws Exception {
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        // The result is ignored here, and the call is made so the grid holds its cells before they
        // are read.
        shownApps(back, 2);
        ViewGroup grid = back.findViewById(R.id.rvApplist);
        // Walks child 0, child 0, then child 1 of the grid's nesting to reach a cell whose logo is
        // expected to open a view intent for the second app's store listing.
        View secondRowCell = ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(1);
        secondRowCell.findViewById(R.id.imglogo).performClick();
        Intent view = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.video"), view.getData());
    }

    @Test
    public void theGallerySharesThePhotoAndOpensTheShareScreenOnlyForAResultWithExtras() {
        // Set before the screen is built, and both the share intent and the edit intent are
        // expected to carry it.
        MainActivity.contentUri = Uri.parse("content://media/external/images/media/7");
        Gallery_Activity gallery = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
        gallery.findViewById(R.id.share_img).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The started intent is a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(MainActivity.contentUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        gallery.findViewById(R.id.edit_img).performClick();
        // The edit is started for a result, and the same start is then read through nextStarted to
        // check its target class.
        Intent edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.contentUri, edit.getData());
        assertEquals(MainActivity2.class.getName(), nextStarted(gallery));
        // The result carries a data Uri but no extras, so the share screen must not open.
        shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///x.jpg")));
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void theShareScreenSendsToInstalledAppsOnly() {
        // A static path that the share screen is expected to send as a file Uri.
        MainActivity2.resultImagePath = "/sdcard/DCIM/Zoom HD Camera/result_1.jpg";
        // Registers one resolvable handler for an image send to a single package, so only one
        // share button finds an installed app.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "Share";
        Intent toFacebook = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.facebook.katana");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(toFacebook, facebook);
        // With activity checking on, starting an intent that nothing resolves throws, so only the
        // registered package can be sent to.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.iv_facebook).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(Uri.fromFile(new File(MainActivity2.resultImagePath)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // The other two buttons have no registered handler and are each expected to show a
        // not-installed toast.
        share.findViewById(R.id.iv_instagram).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());

        // Back is expected to keep the screen open, while the home button finishes it with
        // RESULT_OK.
        share.onBackPressed();
        assertFalse(share.isFinishing());
        share.findViewById(R.id.iv_Home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    /**
     * Writes a 64 by 64 PNG of random pixels under the given name, whatever its extension, and the
     * fixed seed 1 makes each run write the same bytes.
     */
    private static void writeImage(String name) throws Exception {
        int[] noise = new int[64 * 64];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Setting the top byte makes every ARGB pixel fully opaque.
            noise[i] = random.nextInt() | 0xFF000000;
        }
        FileOutputStream out = new FileOutputStream(new File(CREATIONS, name));
        Bitmap.createBitmap(noise, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void myCreationListsTheResultsNewestPathFirstAndDeletesAfterAConfirm() throws Exception {
        // Created first so that the screens find the folder even while it is empty.
        CREATIONS.mkdirs();
        MyCreationActivity asking = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // The first screen runs without the permission and is expected to ask for read access.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A second screen built after the grant finds the empty folder and is expected to show the
        // empty-state image.
        MyCreationActivity empty = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.novideoimg).getVisibility());

        // Three small images, one of them without the result_ prefix.
        for (String name : new String[]{"result_1.jpg", "result_2.png", "other.jpg"}) {
            writeImage(name);
        }
        // A photo larger than the screen.
        FileOutputStream big = new FileOutputStream(new File(CREATIONS, "result_3.jpg"));
        // The image is 1280 pixels square, and the wallpaper check below expects a bitmap 640
        // wide, half of that.
        Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, big);
        big.close();
        // A zero-byte file with the result_ prefix, which is left out of the three expected
        // entries.
        new FileOutputStream(new File(CREATIONS, "result_4.jpg")).close();
        // Giving the grant to the screen that asked is expected to make it load the list without
        // being rebuilt.
        asking.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, asking.findViewById(R.id.novideoimg).getVisibility());
        assertEquals(3, ((ListView) asking.findViewById(R.id.lstList)).getAdapter().getCount());
        // A fresh screen that already holds the permission loads the same three entries.
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.GONE, creations.findViewById(R.id.novideoimg).getVisibility());
        ListView list = creations.findViewById(R.id.lstList);
        assertEquals(3, list.getAdapter().getCount());
        // Expected in descending name order, with other.jpg and the empty result_4 absent.
        assertEquals(Arrays.asList(CREATIONS + "/result_3.jpg", CREATIONS + "/result_2.png", CREATIONS + "/result_1.jpg"),
                com.di.zoomhdcamera.utils.Glob.resultPaths);

        // Row 0 is result_3, the large image.
        list.getChildAt(0).findViewById(R.id.imgSetAs).performClick();
        assertEquals(640, shadowOf(WallpaperManager.getInstance(creations)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());

        // The share intent is again wrapped in a chooser, and its text is expected to include the
        // app's store listing.
        list.getChildAt(0).findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(creations).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(CREATIONS, "result_3.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.di.zoomhdcamera"));

        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // The negative button must keep both the file and the row, and idle() runs what the click
        // posted to the main looper before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(CREATIONS, "result_3.jpg").exists());
        assertEquals(3, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // The positive button deletes the file and leaves two rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(CREATIONS, "result_3.jpg").exists());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theWebScreenShowsThePrivacyPageAndHandsOtherSchemesOut() {
        // Served by the test server, and the screen is expected to load exactly this URL.
        Globals.privacyLink = server.getUrl() + "/privacy.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(Globals.privacyLink, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An https link stays in the WebView (false) and starts nothing, while another scheme
        // returns true and starts an intent with that URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/terms"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals(Uri.parse("mailto:help@example.com"), shadowOf(web).getNextStartedActivity().getData());
        // Checking is turned on with no handler registered for the store scheme, so the call below
        // is expected to return true without an exception escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        // A load error is expected to show its description as a toast.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", Globals.privacyLink);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    /** A context that hears the parser. */
    static class Listening extends ContextWrapper implements AppListJSONParser.AppListListener {
        /**
         * Holds one entry per splash callback, null results included, so tests can count callbacks
         * and inspect each one.
         */
        final List<ArrayList<AppList>> splash = new ArrayList<ArrayList<AppList>>();

        Listening() {
            super(RuntimeEnvironment.getApplication());
        }

        public void onSplashLoaded(ArrayList<AppList> appLists) {
            splash.add(appLists);
        }

        /**
         * Exit loads are ignored, and only splash results are recorded.
         */
        public void onExitLoaded(ArrayList<AppList> appLists) {
        }
    }

    @Test
    public void theParserGivesNullForABadElementOrAnErrorAndCachesTheResponse() throws Exception {
        AppListJSONParser parser = new AppListJSONParser();
        // A one-element array holding only a name and a link counts as bad, so the whole parse is
        // expected to give null, like a null array.
        assertNull(parser.parseAppList(new JSONArray("[{\"application_name\": \"A\", \"application_link\": \"x\"}]")));
        assertNull(parser.parseAppList(null));

        final Listening listening = new Listening();
        // The load finishes asynchronously, so Wait.until runs the main looper until the callback
        // has recorded a result.
        parser.loadSplash(listening, Globals.splashPath);
        Wait.until(() -> listening.splash.size() == 1);
        assertEquals(4, listening.splash.get(0).size());
        // The raw response is cached in preferences under this key, and its first icon link is
        // expected to point at the test server.
        JSONObject cached = new JSONObject(PreferencesUtils.getInstance(listening).getString("splash1_json"));
        assertEquals(server.getUrl() + "/icons/collage.png",
                cached.getJSONArray("data").getJSONObject(0).getString("icon_link"));

        // A path the server doesn't have is expected to reach the listener as a null list, which
        // becomes the second entry.
        parser.loadSplash(listening, "/app_link/no_such_list");
        Wait.until(() -> listening.splash.size() == 2);
        assertNull(listening.splash.get(1));
    }

    @Test
    public void aNetworkChangeRefreshesEachScreen() throws Exception {
        // All four screens start offline, so their app lists and ad containers start empty.
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ViewGroup shareAds = share.findViewById(R.id.llAdView);
        ViewGroup creationAds = creations.findViewById(R.id.llAdView);
        assertTrue(names(main.findViewById(R.id.rvApplist)).isEmpty());
        assertEquals(View.GONE, back.findViewById(R.id.rvApplist).getVisibility());
        // The sum is zero only when neither ad container has any child.
        assertEquals(0, shareAds.getChildCount() + creationAds.getChildCount());

        setOnline(true);
        // One connectivity broadcast sent after going online is expected to refill every screen
        // built above without rebuilding it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(MainActivityTest.SPLASH, shownApps(main, 4));
        assertEquals(EXIT, shownApps(back, 2));
        // Each ad container's first child is expected to be a TextView reading Ad.
        assertEquals("Ad", ((TextView) shareAds.getChildAt(0)).getText().toString());
        assertEquals("Ad", ((TextView) creationAds.getChildAt(0)).getText().toString());
    }
}
