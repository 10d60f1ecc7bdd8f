/*
 * Checks the tab layout and the My music list against real files. Each test gets a fresh activity
 * from the field initialisers, creates empty files with chosen modification times in the app's
 * download folder, gives one a duration through Robolectric's metadata shadow, and reads rows back
 * by having the list's adapter build each view.
 */
package com.dorberix.mytmuzik3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
    /**
     * Found at setup although its page is not showing, because ViewPager by default builds one
     * page on each side of the current one.
     */
    ListView myMusic = (ListView) activity.findViewById(R.id.downloaded_listView);

    @Test
    public void startsWithSearchAndMyMusicTabs() {
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Search", pager.getAdapter().getPageTitle(0));
        assertEquals("My music", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.searchBar));
        assertNotNull(activity.findViewById(R.id.listView));
        assertNotNull(myMusic);
    }

    File song(String name, long modified) throws Exception {
        File file = new File(SearchMusicFragment.getDownloadFilePath(activity), name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    String row(int position) {
        View row = myMusic.getAdapter().getView(position, null, myMusic);
        return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.duration)).getText();
    }

    @Test
    public void myMusicListsTheMp3sNewestFirstAndOpensThemInAPlayer() throws Exception {
        // The files are created out of date order, so the expected rows prove sorting newest
        // first; cover.jpg is newest of all yet must not be listed, as only the .mp3 files are
        // expected.
        song("old.mp3", 1000000);
        File newest = song("new.mp3", 3000000);
        song("middle.mp3", 2000000);
        song("cover.jpg", 4000000);
        // 185000 ms is 185 s, or 3 minutes 5 seconds, expected as "03:05"; files with no
        // registered duration show "00:00".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(newest)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");

        // Moving to position 1 fires onPageSelected, which has the fragment read the folder.
        pager.setCurrentItem(1);
        assertEquals(3, myMusic.getAdapter().getCount());
        assertEquals("new.mp3 03:05", row(0));
        assertEquals("middle.mp3 00:00", row(1));
        assertEquals("old.mp3 00:00", row(2));

        myMusic.performItemClick(null, 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.fromFile(newest), player.getData());
        assertEquals("audio/*", player.getType());

        // a song downloaded meanwhile shows when the tab is shown again
        song("latest.mp3", 5000000);
        // Going to 0 and back is needed because reselecting the page already shown fires no
        // page-selected event.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertEquals("latest.mp3 00:00", row(0));
    }
}
