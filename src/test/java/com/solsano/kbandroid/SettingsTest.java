/*
 * Drives SettingsActivity's list through Robolectric and checks each setting two ways: on its row,
 * and in the SharedPreferences file CommonData.SPSETTINGNAME, which the test reads back after each
 * click. Rows are addressed by fixed position: 3 is font size, 4 is the feeds switch, 5 clears the
 * cache, 7 opens the guide and 10 turns pictures on or off. Reordering the settings list therefore
 * breaks these assertions. The guide row's intent is then used to build an AppGuideActivity, which
 * must show its three pages and start nothing else.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.ui.AppGuideActivity;
import com.solsano.kbandroid.ui.SettingsActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.tools.NetTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings kept for the screens that read them, clear cache, and the guide again. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.device();
    }

    /**
     * Asks the adapter for a fresh view, with a null convertView, instead of reading an on-screen
     * child. The row then reflects the adapter's current data after each click, even for positions
     * that are not laid out on screen.
     */
    private static android.view.View row(ListView items, int position) {
        return items.getAdapter().getView(position, null, items);
    }

    @Test
    public void fontSizePushAndPicturesAreKeptForTheirReaders() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView items = settings.findViewById(R.id.lvSettings);
        SharedPreferences kept = settings.getSharedPreferences(CommonData.SPSETTINGNAME, Context.MODE_PRIVATE);
        // Reading the description before and after the dialog checks that the row label follows
        // the stored choice, not only the preference.
        assertEquals("中", ((TextView) row(items, 3).findViewById(R.id.tvSettingDescription)).getText().toString());
        // A null view is enough here, because performItemClick passes position and id 3 straight
        // to the list's item click listener.
        items.performItemClick(null, 3, 3);
        AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers three sizes. Choosing index 2 must store
        // CommonStaticData.fontSizes[2], the size value rather than the index, under SPFONTSIZE.
        assertEquals(3, fonts.getListView().getCount());
        shadowOf(fonts).clickOnItem(2);
        assertEquals(CommonStaticData.fontSizes[2], kept.getInt(CommonData.SPFONTSIZE, 0));
        assertEquals("大", ((TextView) row(items, 3).findViewById(R.id.tvSettingDescription)).getText().toString());

        // The switch starts checked and one click must store false. getBoolean's default of true
        // makes a missing key fail the assertion instead of passing it.
        assertTrue(((CheckBox) row(items, 4).findViewById(R.id.cbSwitch)).isChecked());
        items.performItemClick(null, 4, 4);
        assertFalse(kept.getBoolean(CommonData.SPFEEDSMODE, true));
        assertFalse(((CheckBox) row(items, 4).findViewById(R.id.cbSwitch)).isChecked());

        // Picture showing is checked through NetTools.checkOutShowPic rather than the preference
        // file, so the assertion covers what that setting's readers see.
        assertTrue(NetTools.checkOutShowPic(settings));
        items.performItemClick(null, 10, 10);
        assertFalse(((CheckBox) row(items, 10).findViewById(R.id.cbSwitch)).isChecked());
        assertFalse(NetTools.checkOutShowPic(settings));

        items.performItemClick(null, 5, 5);
        // Clearing the cache is confirmed only by the toast text.
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        items.performItemClick(null, 7, 7);
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppGuideActivity.class.getName(), guide.getComponent().getClassName());
        AppGuideActivity again = Robolectric.buildActivity(AppGuideActivity.class, guide).setup().get();
        assertEquals(3, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
        // Opened from settings, the guide starts nothing during setup. A repeat launch from the
        // launcher, as in StartTest, forwards at once instead.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
