/*
 * Tests MainActivity's broadcast handling. Each test sends an action, idles the main looper so the
 * registered receiver runs, and then checks either the checked tab or the next activity the home
 * screen started. Tab actions switch the RadioGroup, and the Mine group is visible only with the
 * Mine tab. Other actions open the payment page, the template list, or the drafts view. Once the
 * activity is destroyed, a broadcast starts nothing.
 */
package com.bramerel.collage.photo.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.telvivo.photolib.collage.payment.NewPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import poster.maker.art.design.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabBroadcastsSwitchTheTabsAndPrimeViewOpensThePaymentPage() {
        // The controller is kept so the test can later drive pause, stop and destroy on the same
        // instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RadioGroup tabs = main.findViewById(R.id.main_tab_group);
        // The Templates tab is the one checked right after setup.
        assertEquals(R.id.main_tab_template, tabs.getCheckedRadioButtonId());

        // setPackage limits delivery to the app's own package; the idle that follows runs the
        // receiver on the main looper before the assertions.
        main.sendBroadcast(new Intent("goto_frame_tab").setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.main_tab_frame, tabs.getCheckedRadioButtonId());
        // The Mine sub-group is hidden while the Frame tab is checked.
        assertEquals(View.GONE, main.findViewById(R.id.main_mine_group).getVisibility());

        main.sendBroadcast(new Intent("goto_mine_tab").setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.main_tab_mine, tabs.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_group).getVisibility());

        // An editor screen sends this when a PRO item is picked; the store answers unpaid here.
        main.sendBroadcast(new Intent("show_prime_view"));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, which is why the null check after
        // destroy sees only new starts.
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPayActivity.class.getName(), pay.getComponent().getClassName());

        // After the home screen is gone nothing answers the broadcasts any more.
        controller.pause().stop().destroy();
        main.sendBroadcast(new Intent("show_prime_view"));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means that nothing started after destroy, because the payment intent was already
        // taken above.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void canvasAndDraftBroadcastsOpenTheirScreens() {
        // A fresh instance starts with an empty started-activity queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tab_group);

        // The canvas screen's preset: all templates of that category.
        main.sendBroadcast(new Intent("go_to_show_template").putExtra("flag", "Poster").setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // ShowTemplateActivity opens with the category flag passed through unchanged.
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowTemplateActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Poster", show.getStringExtra("flag"));

        // A draft saved in the collage editor: the Mine tab shows the poster drafts.
        main.sendBroadcast(new Intent("receiver_my_design").putExtra("flag", "Poster").setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.main_tab_mine, tabs.getCheckedRadioButtonId());
        // The "Poster" flag checks the Posters button inside the Mine group, in addition to
        // switching to the Mine tab.
        assertEquals(R.id.main_mine_posters, ((RadioGroup) main.findViewById(R.id.main_mine_group)).getCheckedRadioButtonId());
    }
}
