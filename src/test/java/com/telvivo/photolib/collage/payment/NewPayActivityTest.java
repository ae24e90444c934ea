/*
 * Robolectric tests of the pay screen in a test runtime where no billing store answers. Buying
 * either plan must end in a "not available" toast and a hidden loading view, and must leave every
 * unlock flag in the default shared preferences false. The terms text must carry exactly one
 * clickable link, which starts the detail screen on a bundled HTML asset. Each test builds a fresh
 * activity through start(), so no screen state passes between tests.
 */
package com.telvivo.photolib.collage.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewPayActivityTest {

    /**
     * Builds the activity from a bare explicit intent with no extras, then runs setup() through
     * create, start and resume so its views exist before any click.
     */
    private NewPayActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // What the home tabs, the editors and SearchActivity send.
        return Robolectric.buildActivity(NewPayActivity.class, new Intent(app, NewPayActivity.class))
                .setup().get();
    }

    @Test
    public void buyingWithoutAStoreAnswersUnpaidAndKeepsProLocked() {
        NewPayActivity activity = start();
        View yearly = activity.findViewById(ViewIds.firstPlanFrame);
        View lifetime = activity.findViewById(ViewIds.secondPlanFrame);

        // The yearly plan is selected at start: its buy button shows.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.payButton).getVisibility());
        activity.findViewById(ViewIds.payButton).performClick();
        // Idling the main looper for a second lets posted or delayed work from the buy path run,
        // so the toast and the loading view show the finished attempt rather than one still in
        // progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Billing is not available in your device", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(ViewIds.loadingView).getVisibility());

        // Picking the one-time plan twice starts its purchase: also unpaid.
        lifetime.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.subscribeButton).getVisibility());
        // Clearing the toast shadow means the next assertion can only pass if the second attempt
        // raised its own toast, not the first attempt's.
        ShadowToast.reset();
        lifetime.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Billing is not available in your device", ShadowToast.getTextOfLatestToast());

        // Reading with false as the default also passes when a key was never written, so these
        // checks only fail if some flag was actually set to true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean("is_pay_success", false));
        assertFalse(prefs.getBoolean("is_sub_success", false));
        assertFalse(prefs.getBoolean("is_remove_ad", false));
        assertFalse(prefs.getBoolean("is_prime_month", false));
        // The default prices show while the store has given none.
        assertEquals("$9.9", ((TextView) activity.findViewById(ViewIds.subPriceText)).getText().toString());
        assertEquals("$19.9", ((TextView) activity.findViewById(ViewIds.payPriceText)).getText().toString());
    }

    @Test
    public void termsLinkOpensTheLocalSubscriptionPage() throws Exception {
        NewPayActivity activity = start();
        TextView terms = activity.findViewById(ViewIds.termsText);
        // Searching the whole text length for ClickableSpan finds every link in the terms text;
        // exactly one is expected.
        ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(terms);

        // getNextStartedActivity pops the intent that the span's click queued; it is null if
        // nothing was started, and the test would then fail on getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrimeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is fed to a real second activity, so the test checks the URL that
        // screen loads and not only that it was launched.
        PrimeDetailActivity detail = Robolectric.buildActivity(PrimeDetailActivity.class, next).setup().get();
        WebView webView = detail.findViewById(ViewIds.webView);
        assertEquals("file:///android_asset/subcription.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset proves the file is packaged; a first byte of '<' shows it begins like
        // markup, since read returns -1 on an empty file.
        try (InputStream page = detail.getAssets().open("subcription.html")) {
            assertNotNull(page);
            assertEquals('<', page.read());
        }
    }
}
