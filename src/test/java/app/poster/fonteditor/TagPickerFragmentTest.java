/*
 * Checks that the tag picker shows a download badge only while a tag's file is absent from the tag
 * directory, and that tapping a tag's icon reports its adapter position. The test attaches the
 * fragment to a bare activity and forces a layout so view holders exist. It then creates one tag
 * file, refreshes the fragment, lays the list out again and reads the holder afresh before
 * clicking it.
 */
package app.poster.fonteditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resid.ViewIds;

/**
 * The tag list of the frame editor: 22 tags, the first 11 bundled, the others marked for download
 * until their file is in the tag directory; a tap hands the tag's position to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TagPickerFragmentTest {

    @Test
    public void downloadBadgeFollowsTagFileAndTapReportsPosition() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        TagPickerFragment fragment = new TagPickerFragment();
        List<Integer> picked = new ArrayList<>();
        // Each reported position is appended to picked, so the last assertion checks both the
        // value and that exactly one report arrived.
        fragment.setOnAddTagListener(picked::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Draining the main looper lets any work posted while the fragment was created run before
        // the list is measured.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = fragment.getView().findViewById(ViewIds.tagRecycler);
        // A RecyclerView binds no view holders until it is measured and laid out. The tall exact
        // size lets positions 3 and 11 both get a holder here; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        assertEquals(22, list.getAdapter().getItemCount());
        View bundled = list.findViewHolderForAdapterPosition(3).itemView;
        View store = list.findViewHolderForAdapterPosition(11).itemView;
        assertEquals(View.GONE, bundled.findViewById(ViewIds.tagBadge).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(ViewIds.tagBadge).getVisibility());

        File dir = new File(TagPickerFragment.getTagDirectory(activity));
        dir.mkdirs();
        // The test expects this to be the file name the fragment looks for at position 11; any
        // other name would leave that row's badge visible.
        new File(dir, "tag7.9.png").createNewFile();
        fragment.refresh();
        // After refresh the rows are bound again, so the list is measured and laid out once more
        // before the holders are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // The holder is looked up again because rebinding can place position 11 in a different
        // view.
        store = list.findViewHolderForAdapterPosition(11).itemView;
        assertEquals(View.GONE, store.findViewById(ViewIds.tagBadge).getVisibility());

        store.findViewById(ViewIds.tagIcon).performClick();
        assertEquals(List.of(11), picked);
    }
}
