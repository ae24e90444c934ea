/*
 * Handles the Replace button of the prompt that TemplateFragment.onTemplateClick shows before a
 * template takes over the current page. A click closes the dialog, stores the do-not-ask choice,
 * locks dragging in PuzzleActivity and then passes the position, a width-to-height ratio, the
 * category name, the image URL and the two flags to the fragment's listener. position and itemName
 * are fixed when the dialog is built, while templateName, the flag lists and the listener are read
 * from the fragment at click time. The name-to-ratio chain repeats the one in onTemplateClick and
 * refreshTemplates, so a category added or changed in one must be changed in all three.
 */
package com.telvivo.photolib.collage.editor;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.telvivo.photolib.collage.PuzzleActivity;

class ReplaceConfirmListener implements View.OnClickListener
{

    /**
     * Source of the context, the current templateName, the payFlags and subFlags lists and the
     * listener, all read when Replace is pressed.
     */
    final TemplateFragment fragment;
    final Dialog dialog;
    /**
     * The prompt's do-not-ask checkbox; when it is checked on Replace, the no_show preference is
     * set and later taps skip the prompt.
     */
    final AppCompatCheckBox box;
    /**
     * Adapter position of the tapped cell, also used as the index into payFlags and subFlags.
     */
    final int position;
    /**
     * Image URL of the tapped TemplateBean, passed on as the listener's templateUrl argument.
     */
    final String itemName;

    ReplaceConfirmListener(TemplateFragment fragment, Dialog dialog, AppCompatCheckBox box, int position, String itemName)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.box = box;
        this.position = position;
        this.itemName = itemName;
    }

    /**
     * Dismisses first, so the prompt closes whichever branch runs; a templateName that matches
     * none of the branches below still closes the dialog, stores the preference and locks
     * dragging, but selects nothing.
     */
    @Override
    public void onClick(View view)
    {
        dialog.dismiss();

        // The preference is written only on Replace; pressing No goes through
        // DismissClickListener, which stores nothing, so the prompt comes back on the next tap.
        if (box.isChecked())
        {
            PreferenceManager.getDefaultSharedPreferences(fragment.context).edit().putBoolean("no_show", true).apply();
        }

        // Dragging is locked before the listener runs; when the fragment's host is not a
        // PuzzleActivity this step is skipped and the selection still goes through.
        if (fragment.getContext() instanceof PuzzleActivity)
        {
            ((PuzzleActivity) fragment.getContext()).setDragLocked(true);
        }

        // Each branch passes a fixed width-to-height ratio with its name; here 0.5625, which is 9
        // / 16, the value at index 0 of TemplateFragment.aspectRatios.
        if (fragment.templateName.equals("WhatsApp Story"))
        {
            // The flag lookups throw when position is at or past the size of payFlags or subFlags,
            // or when the entry is null and cannot be unboxed; that, or any exception from the
            // first listener call, leads to a second call with both flags false.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.5625f, "WhatsApp Story", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.5625f, "WhatsApp Story", itemName, false, false);
            }

        }
        else if (fragment.templateName.equals("Instagram Story"))
        {
            // Same 0.5625 as index 1 of aspectRatios; only the name passed differs from the branch
            // above.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.5625f, "Instagram Story", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.5625f, "Instagram Story", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Instagram Reel"))
        {
            // Index 2, again 0.5625; the three categories at the head of aspectRatios all share
            // this tall shape.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.5625f, "Instagram Reel", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.5625f, "Instagram Reel", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Instagram Post"))
        {
            // 1f / 1f evaluates to 1.0, a square page, like index 3; onTemplateClick writes the
            // same value as the literal 1.0f.
            try
            {
                fragment.listener.onTemplateSelected(position, 1f / 1f, "Instagram Post", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1f / 1f, "Instagram Post", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Facebook Post"))
        {
            // 1.1933702 matches index 4 of aspectRatios and the value refreshTemplates gives this
            // name; if they drift apart, the ratio sent to the listener no longer equals the one
            // handed to TemplateAdapter.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.1933702f, "Facebook Post", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.1933702f, "Facebook Post", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Facebook Cover"))
        {
            // 1.7748917, index 5, a little under the 1.7777778 of the next branch.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.7748917f, "Facebook Cover", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.7748917f, "Facebook Cover", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Youtube Thumbnail"))
        {
            // 1280f / 720f evaluates to about 1.7777778, the literal onTemplateClick uses for this
            // same name.
            try
            {
                fragment.listener.onTemplateSelected(position, 1280f / 720f, "Youtube Thumbnail", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1280f / 720f, "Youtube Thumbnail", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Facebook AD"))
        {
            // 1.910828, index 7; the Banner AD branch further down passes the identical ratio.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.910828f, "Facebook AD", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.910828f, "Facebook AD", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Twitter Post"))
        {
            // 1024f / 512f is exactly 2.0: the page is twice as wide as it is tall.
            try
            {
                fragment.listener.onTemplateSelected(position, 1024f / 512f, "Twitter Post", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1024f / 512f, "Twitter Post", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("LinkedIn Banner"))
        {
            // 1024f / 256f is 4.0, the widest ratio in this method; Ticket at 3.090909 comes next.
            try
            {
                fragment.listener.onTemplateSelected(position, 1024f / 256f, "LinkedIn Banner", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1024f / 256f, "LinkedIn Banner", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Poster"))
        {
            // 0.7070707 is below 1, so the page is taller than wide; Poster, Flyer, Menu, Resume,
            // Plan, Report, Letters and Memo all use it.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Poster", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Poster", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Flyer"))
        {
            // Flyer, index 11, same 0.7070707 as Poster.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Flyer", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Flyer", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Menu"))
        {
            // Menu, index 12, the third 0.7070707 entry in a row.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Menu", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Menu", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Logo"))
        {
            // 1000f / 1000f is 1.0, the same square shape as index 3 and App Logo.
            try
            {
                fragment.listener.onTemplateSelected(position, 1000f / 1000f, "Logo", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1000f / 1000f, "Logo", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Business Card"))
        {
            // 1.7, index 14; setTemplate never derives this name from a custom size because
            // premiumFlags[14] is false, so it only arrives here when passed by name.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.7f, "Business Card", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.7f, "Business Card", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Coupon"))
        {
            // 1.4095238, index 15; Greeting Card at index 28 shares the value.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.4095238f, "Coupon", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.4095238f, "Coupon", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Banner AD"))
        {
            // Banner AD, index 16, repeats the 1.910828 of index 7.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.910828f, "Banner AD", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.910828f, "Banner AD", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Ticket"))
        {
            // 3.090909, index 17: just over three times as wide as tall.
            try
            {
                fragment.listener.onTemplateSelected(position, 3.090909f, "Ticket", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 3.090909f, "Ticket", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Resume"))
        {
            // Resume opens a run of five 0.7070707 entries, indexes 18 to 22.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Resume", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Resume", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Plan"))
        {
            // Plan, index 19, 0.7070707.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Plan", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Plan", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Report"))
        {
            // Report, index 20, 0.7070707.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Report", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Report", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Letters"))
        {
            // Letters, index 21, 0.7070707.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Letters", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Letters", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Memo"))
        {
            // Memo, index 22, closes the 0.7070707 run.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Memo", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7070707f, "Memo", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Collage"))
        {
            // 9f / 16f evaluates to 0.5625, identical to the first three branches; onTemplateClick
            // writes it as 0.5625f.
            try
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Collage", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Collage", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Wallpaper"))
        {
            // Wallpaper, index 24, 9 / 16.
            try
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Wallpaper", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Wallpaper", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Day Sign"))
        {
            // Day Sign, index 25, 9 / 16.
            try
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Day Sign", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Day Sign", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Holiday Poster"))
        {
            // Holiday Poster, index 26, 9 / 16.
            try
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Holiday Poster", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Holiday Poster", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Video Frame"))
        {
            // Video Frame, index 27, the last 9 / 16 entry of aspectRatios.
            try
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Video Frame", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "Video Frame", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Greeting Card"))
        {
            // Greeting Card, index 28, reuses Coupon's 1.4095238.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.4095238f, "Greeting Card", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.4095238f, "Greeting Card", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Twitter Header"))
        {
            // 300f / 100f is 3.0, slightly narrower than Ticket's 3.090909.
            try
            {
                fragment.listener.onTemplateSelected(position, 300f / 100f, "Twitter Header", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 300f / 100f, "Twitter Header", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Pinterest Pin"))
        {
            // 300f / 450f is about 0.6666667: two units wide for every three tall.
            try
            {
                fragment.listener.onTemplateSelected(position, 300f / 450f, "Pinterest Pin", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 300f / 450f, "Pinterest Pin", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Blog Graphic"))
        {
            // Blog Graphic, index 31, the same 300f / 450f as index 30.
            try
            {
                fragment.listener.onTemplateSelected(position, 300f / 450f, "Blog Graphic", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 300f / 450f, "Blog Graphic", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Blog Banner"))
        {
            // 1920f / 1080f is about 1.7777778, the same float as 1280f / 720f and 16f / 9f.
            try
            {
                fragment.listener.onTemplateSelected(position, 1920f / 1080f, "Blog Banner", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1920f / 1080f, "Blog Banner", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Certificate"))
        {
            // 1.4142858, index 33, about 0.0048 above Coupon's 1.4095238.
            try
            {
                fragment.listener.onTemplateSelected(position, 1.4142858f, "Certificate", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1.4142858f, "Certificate", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Bookmark"))
        {
            // 450f / 1350f is about 0.33333334, the narrowest shape here: three times as tall as
            // wide.
            try
            {
                fragment.listener.onTemplateSelected(position, 450f / 1350f, "Bookmark", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 450f / 1350f, "Bookmark", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Invitation"))
        {
            // 0.7145, index 35, the last entry of aspectRatios.
            try
            {
                fragment.listener.onTemplateSelected(position, 0.7145f, "Invitation", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 0.7145f, "Invitation", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("App Logo"))
        {
            // App Logo and the four branches after it have no entry in aspectRatios or
            // templateTitles, so setTemplate's custom matching never yields them; 1f / 1f is 1.0.
            try
            {
                fragment.listener.onTemplateSelected(position, 1f / 1f, "App Logo", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1f / 1f, "App Logo", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("Feature Banner"))
        {
            // 1024f / 500f is 2.048, just wider than the 2.0 of 1024f / 512f.
            try
            {
                fragment.listener.onTemplateSelected(position, 1024f / 500f, "Feature Banner", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1024f / 500f, "Feature Banner", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("App Poster(9:16)"))
        {
            // equals compares whole strings, so the names with parentheses here and below never
            // match plain App Poster; 9f / 16f is 0.5625.
            try
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "App Poster(9:16)", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 9f / 16f, "App Poster(9:16)", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("App Poster(16:9)"))
        {
            // 16f / 9f is about 1.7777778, the inverse of the branch above.
            try
            {
                fragment.listener.onTemplateSelected(position, 16f / 9f, "App Poster(16:9)", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 16f / 9f, "App Poster(16:9)", itemName, false, false);
            }
        }
        else if (fragment.templateName.equals("App Poster"))
        {
            // 1125f / 1000f is 1.125, slightly wider than tall.
            try
            {
                fragment.listener.onTemplateSelected(position, 1125f / 1000f, "App Poster", itemName, fragment.payFlags.get(position), fragment.subFlags.get(position));
            }
            catch (Exception e)
            {
                fragment.listener.onTemplateSelected(position, 1125f / 1000f, "App Poster", itemName, false, false);
            }
        }
    }
}
