/*
 * Checks SettingActivity under Robolectric. The alignment and user-mode dialogs write to the
 * default shared preferences, and MainActivity later reads those values into the AppSettings
 * statics. The rate helper either starts the store app or shows a toast, and the privacy row shows
 * a local page that back closes before a second back finishes the screen. The tests set the
 * AppSettings statics themselves, because those statics outlive any single activity.
 */
package com.bramerel.collage.photo.grid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.bramerel.collage.photo.grid.MainActivity;
import com.telvivo.photolib.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import poster.maker.art.design.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void guideLineTogglesAndUserModeAreStoredAndTheHomeScreenLoadsThem() {
        // Starts from the default statics, since other tests in the same process may have changed
        // them.
        AppSettings.mode = 1;
        AppSettings.enableSwipe = true;
        AppSettings.enableDrag = true;
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        activity.findViewById(R.id.setting_alignment_ll).performClick();
        Dialog lines = ShadowDialog.getLatestDialog();
        assertTrue(lines.isShowing());
        CheckBox centre = lines.findViewById(R.id.check_center_line);
        // The centre-line box starts checked, and one click stores false at once; the read uses a
        // default of true, so only a stored false passes.
        assertTrue(centre.isChecked());
        centre.performClick();
        assertFalse(sp.getBoolean("user_change_center_line", true));
        ((CheckBox) lines.findViewById(R.id.check_align_line)).performClick();
        assertFalse(sp.getBoolean("user_change_align", true));

        activity.findViewById(R.id.setting_change_ll).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        // While mode is 1 the user option is checked; clicking ui stores usermode 0.
        assertTrue(((RadioButton) modes.findViewById(R.id.user)).isChecked());
        ((RadioButton) modes.findViewById(R.id.ui)).performClick();
        assertEquals(0, sp.getInt("usermode", -1));

        // A new process starts from the defaults; the home screen reads the stored choices.
        AppSettings.mode = 1;
        AppSettings.enableSwipe = true;
        AppSettings.enableDrag = true;
        // Creating the home screen loads the stored flags into the statics, replacing the defaults
        // just set.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, AppSettings.mode);
        assertFalse(AppSettings.enableSwipe);
        assertFalse(AppSettings.enableDrag);
        // Restores the defaults so later tests do not start in designer mode with the guide lines
        // off.
        AppSettings.mode = 1;
        AppSettings.enableSwipe = true;
        AppSettings.enableDrag = true;
    }

    @Test
    public void rateOpensTheStoreAppOrTellsThatNoStoreIsThere() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        SettingActivity.openStore(activity, activity.getPackageName());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // The first attempt is the market link, aimed at the com.android.vending package.
        assertEquals("com.android.vending", store.getPackage());

        // No activity takes the store link nor the web page: the toast says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // which drives openStore to its toast.
        SettingActivity.openStore(activity, activity.getPackageName());
        assertEquals(activity.getString(R.string.no_google_play_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyRowOpensTheLocalPageAndBackClosesItBeforeLeaving() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        activity.findViewById(R.id.setting_privacy_ll).performClick();
        // One second of looper time lets the posted work load the page.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("file:///android_asset/prime_privacy.html", shadowOf(web).getLastLoadedUrl());

        // The first back hides the visible web view and keeps the screen open; the second back
        // finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
