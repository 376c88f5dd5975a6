/*
 * Robolectric tests that tie FilterMenu's items to GLFilterType and the app's resources. Each
 * check walks FilterMenu.getItems, either directly or through the linear find helper. The run
 * fails on a menu id without a filter, an id the app stores but the menu lacks, a misnamed lookup
 * resource or an empty name.
 */
package com.milevex.jimage.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.milevex.jimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.FilterMenu;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ImageMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GLFilterTypeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyMenuFilterHasItsFilterAndOtherIdsNone() {
        for (ImageMenuItem item : FilterMenu.getItems()) {
            GLFilterBase filter = GLFilterType.getFilterSet(context, item.mId);
            // Id 0, named Normal below, must map to no filter, and every other menu id must give a
            // lookup filter.
            if (item.mId == 0) {
                assertNull(filter);
            } else {
                assertTrue("id " + item.mId, filter instanceof GLFilterLookup);
            }
        }
        // Ids outside the menu, such as 7 and -1, must also give null.
        assertNull(GLFilterType.getFilterSet(context, 7));
        assertNull(GLFilterType.getFilterSet(context, -1));
    }

    @Test
    public void everyIdTheAppStoresIsInTheMenu() {
        // ScreenLayoutMenu's multi-filter defaults and AppSettings' favourites and new filters
        int[] used = {19, 23, 24, 26, 44, 54, 56, 59, 60, 86, 88, 90, 99, 101, 102, 128, 132, 201, 203, 206, 211,
                2018, 2019, 2021, 2053, 2201, 301, 302, 303, 304, 305, 306, 307, 308, 401, 402, 403, 404, 405,
                406, 407, 408, 409, 501, 502, 503, 504, 505, 506, 551, 552, 553, 901};
        for (int id : used) {
            assertNotNull("id " + id, find(id));
        }
        // These ranges are checked id by id, so a gap anywhere inside them fails.
        for (int id = 221; id <= 230; id++) assertNotNull("id " + id, find(id));
        for (int id = 351; id <= 366; id++) assertNotNull("id " + id, find(id));
    }

    @Test
    public void lookupTablesAndShadersResolveToTheirResources() {
        for (int[] filter : GLFilterType.LOOKUP_FILTERS) {
            // Column 1 of each LOOKUP_FILTERS row must be a resource whose entry name starts with
            // clookup_.
            assertTrue(context.getResources().getResourceEntryName(filter[1]).startsWith("clookup_"));
        }
        // Each raw shader file must load as text that holds a name the shader code uses.
        assertTrue(GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_blur_vertex_shader).contains("texelWidthOffset"));
        assertTrue(GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_blur_fragment_shader).contains("distanceNormalizationFactor"));
        assertTrue(GlUtil.readTextFileFromRawResource(context, R.raw.innerglow).contains("radius"));
    }

    @Test
    public void menuNamesComeFromTheFilterStrings() {
        assertEquals("Normal", find(0).getName(context));
        assertEquals("Love Love", find(221).getName(context));
        assertEquals("Marry BTS", find(355).getName(context));
        // The name is compared with the string resource rather than with a literal.
        assertEquals(context.getString(R.string.filter_selfie_5), find(505).getName(context));
        for (ImageMenuItem item : FilterMenu.getItems()) {
            assertTrue(item instanceof FilterMenu.FilterMenuItem);
            assertTrue(item.getName(context).length() > 0);
        }
    }

    /**
     * Returns the first item with that id, or null; a test that then calls getName on null fails
     * with an exception.
     */
    private static ImageMenuItem find(int id) {
        for (ImageMenuItem item : FilterMenu.getItems()) {
            if (item.mId == id) return item;
        }
        return null;
    }
}
