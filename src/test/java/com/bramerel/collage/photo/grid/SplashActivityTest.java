/*
 * Tests SplashActivity. Accepting the privacy screen stores ShowSplash as false in the "RateSize"
 * prefs and opens MainActivity, after which a later launch goes straight there. The first later
 * launch also deletes the old MaterialResource/thumbnail folder and records that it did so under
 * "delete_shape", so folders made afterwards are kept. The terms and privacy links load local
 * asset pages into a WebView inside the screen, and Back hides that WebView without closing the
 * screen.
 */
package com.bramerel.collage.photo.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import poster.maker.art.design.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void acceptStoresTheChoiceAndOpensMainActivityAndALaterLaunchSkips() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup the splash stays open and waits for a choice.
        assertFalse(splash.isFinishing());

        // privacy_start is the accept button, and its click both stores the choice and starts
        // MainActivity.
        splash.findViewById(R.id.privacy_start).performClick();

        assertFalse(splash.getSharedPreferences("RateSize", Context.MODE_PRIVATE).getBoolean("ShowSplash", true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the choice stored, setup alone starts MainActivity and finishes the splash, with no
        // click needed.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void aLaterLaunchDeletesTheOldMaterialThumbnailsOnce() throws Exception {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        first.findViewById(R.id.privacy_start).performClick();
        // The folder is created only after the first accept, so it is the later launch that finds
        // and deletes it.
        java.io.File thumbs = new java.io.File(first.getExternalFilesDir(null), "MaterialResource/thumbnail");
        assertTrue(thumbs.mkdirs());
        assertTrue(new java.io.File(thumbs, "a.png").createNewFile());

        // The default of true means a missing "delete_shape" key reads as not yet deleted; false
        // is stored once the folder is removed.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(thumbs.exists());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(first).getBoolean("delete_shape", true));

        // Folders made after that first skip stay.
        assertTrue(thumbs.mkdirs());
        // The stored false makes later launches leave the recreated folder alone.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(thumbs.exists());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheLocalPagesAndBackClosesThePage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = splash.findViewById(R.id.privacy_text);
        WebView web = splash.findViewById(R.id.show_web);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The text holds exactly two links, one for the terms and one for the privacy page.
        assertEquals(2, links.length);
        String shown = spanned.toString();
        String terms = splash.getString(R.string.terms);
        // The order of the spans is not assumed: the link that starts where the terms string
        // starts is the terms link.
        ClickableSpan termsLink = spanned.getSpanStart(links[0]) == shown.indexOf(terms) ? links[0] : links[1];
        ClickableSpan privacyLink = termsLink == links[0] ? links[1] : links[0];

        termsLink.onClick(text);
        assertEquals("file:///android_asset/prime_terms.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        privacyLink.onClick(text);
        assertEquals("file:///android_asset/prime_privacy.html", shadowOf(web).getLastLoadedUrl());

        // Back while a page is showing hides the WebView and keeps the activity open.
        splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(splash.isFinishing());
    }
}
