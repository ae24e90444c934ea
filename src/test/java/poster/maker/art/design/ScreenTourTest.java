/*
 * Drives the app screen by screen under Robolectric on a 360 by 740 dp, xhdpi screen, with its
 * HTTP hosts mapped to a local server started once for the class. Each step clicks, broadcasts or
 * writes files as a user or the editor would, then idles the main looper and renders the window's
 * decor view to a PNG. Screens after the splash are built from the Intents the previous screen
 * started. The last check only counts the files saved.
 */
package poster.maker.art.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.collage.photo.grid.SplashActivity;
import com.bramerel.collage.photo.grid.settings.SettingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/**
 * The screen tour: starts the app from its launcher, accepts the terms and follows the screens the
 * app opens, saving a PNG of each under target/screens/ (mvn -q test -Dtest=ScreenTourTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenTourTest {
    /**
     * A relative path, so the PNGs land under the working directory the test runs in.
     */
    private static final File DIR = new File("target/screens");

    // The downloads (templates, frames, materials) come from the stand-in server.
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server choose a free port; pointAt then maps the app's hosts to it. Both
        // run before the test, so the mapping is in place when the first activity starts.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void tour() throws Exception {
        // Created before the first save, which writes into DIR without creating it.
        DIR.mkdirs();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "01-splash-terms");
        // The terms page is shown by making the WebView visible and loading the bundled HTML, then
        // hidden again before the accept button is clicked.
        splash.findViewById(R.id.show_web).setVisibility(View.VISIBLE);
        ((android.webkit.WebView) splash.findViewById(R.id.show_web)).loadUrl("file:///android_asset/prime_terms.html");
        save(splash, "02-splash-terms-page");
        splash.findViewById(R.id.show_web).setVisibility(View.GONE);
        splash.findViewById(R.id.privacy_start).performClick();
        // Under Robolectric the click only records the Intent; the main screen is then built from
        // that same Intent, so it gets any extras the splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForDownloads();
        save(main, "03-main-templates");
        // After each tab click, idle() runs whatever the click queued on the main looper before
        // the next shot.
        main.findViewById(R.id.main_tab_frame).performClick();
        idle();
        save(main, "04-main-frames");
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        save(main, "05-main-mine-posters");
        saveDraftAsTheEditorDoes(main);
        save(main, "05b-main-mine-posters-draft");
        main.findViewById(R.id.main_mine_frames).performClick();
        idle();
        save(main, "06-main-mine-frames");

        // A PRO item on any screen sends show_prime_view; the home screen opens the payment page.
        main.sendBroadcast(new Intent("show_prime_view"));
        idle();
        // The payment screen is built from the Intent the home screen started in answer to the
        // broadcast.
        Intent pay = shadowOf(main).getNextStartedActivity();
        save(Robolectric.buildActivity(com.telvivo.photolib.collage.payment.NewPayActivity.class, pay).setup().get(), "08-payment");

        // Settings, with the Intent ShowTemplateActivity sends.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(main, SettingActivity.class)).setup().get();
        save(settings, "07-settings");
        // The click runs, but nothing is saved after it, so it is only checked not to throw.
        settings.findViewById(R.id.setting_alignment_ll).performClick();
        idle();
        File[] shots = DIR.listFiles();
        // The tour saves 9 PNGs (01 to 06, 05b, 07 and 08); listFiles also counts files left in
        // DIR by earlier runs.
        assertTrue(shots != null && shots.length >= 8);
    }

    // What the collage editor leaves when it saves a draft: the draft json, the canvas thumbnail and
    // the receiver_my_design broadcast; the Mine tab then lists it.
    private static void saveDraftAsTheEditorDoes(MainActivity main) throws Exception {
        // The draft json goes in the app's external PosterMakeUserJson folder; its templateName
        // equals the file's base name, and the thumbnail below is named with the same number.
        File json = new File(main.getExternalFilesDir("PosterMakeUserJson"), "new_1700000000000.json");
        try (java.io.FileWriter writer = new java.io.FileWriter(json)) {
            writer.write("{\"page\":[{\"templateName\":\"new_1700000000000\",\"elements\":[],\"dynamics\":[]}],\"new_draft\":true}");
        }
        // A 1080 px square JPEG at quality 90, matching the width 1080, height 1080 and ratio 1
        // sent in the broadcast.
        File thumb = new File(main.getExternalFilesDir("designThumbnail"), "1700000000000.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(255, 140, 0));
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setPackage limits delivery to the app's own receivers.
        Intent saved = new Intent("receiver_my_design").setPackage(main.getPackageName());
        saved.putExtra("filename", json.getAbsolutePath());
        saved.putExtra("flag", "Instagram Post");
        saved.putExtra("width", 1080f);
        saved.putExtra("height", 1080f);
        saved.putExtra("ratio", 1f);
        saved.putExtra("isFromMyDesign", false);
        saved.putExtra("share", false);
        saved.putExtra("picturePath", thumb.getAbsolutePath());
        main.sendBroadcast(saved);
        idle();
        // Polls up to 100 times, each time sleeping 50 ms and advancing the looper 50 ms, about 5
        // s at most, until the design list shows; it does not fail if the list never shows.
        for (int i = 0; i < 100 && main.findViewById(R.id.scroll_design).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    // The lists arrive from worker threads and the main looper.
    private static void waitForDownloads() throws InterruptedException {
        // A fixed wait with no condition: 30 rounds of idle plus a 100 ms sleep, about 3 s, so
        // worker threads can post results that the next idle runs.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(100);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, then lays out the decor view at the display's pixel size; at xhdpi, 360 by 740
     * dp gives 720 by 1480 px.
     */
    private static void save(Activity activity, String name) throws IOException {
        idle();
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
