/*
 * Starts TestActivity through Robolectric's full setup, then checks that
 * EditResourceIds.layout_7f0d003d resolves in that activity's resources to an entry of type layout
 * that can be opened.
 */
package poster.maker.art.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.telvivo.photolib.TestActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void linkedResourcesKeepTheCodesIdsAndAnActivityStarts() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Resources res = activity.getResources();
        assertEquals("layout", res.getResourceTypeName(EditResourceIds.layout_7f0d003d));
        assertNotNull(res.getLayout(EditResourceIds.layout_7f0d003d));
    }
}
