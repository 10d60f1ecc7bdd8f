/*
 * Drives the search tab end to end against a local HTTP server for music search, which every app
 * request reaches through a JVM-wide proxy set once before any test. Each test builds a fresh
 * activity, types into the search bar and spins the main looper until the list adapter is replaced
 * or a toast appears. The stub ad SDK and Robolectric's DownloadManager, dialog and toast shadows
 * record what the fragment did, and downloads are finished by calling the JavaScript bridge
 * directly.
 */
package com.dorberix.mytmuzik3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import musicsearch.MusicSearch;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicFragmentTest {
    /**
     * The download tests expect this href's query, with &amp; read as &, to follow the video_id in
     * the download URL.
     */
    static final String LINK = "<a href=\"/get?ts_create=1&amp;r=2\"><b>Download</b></a>";

    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * Relies on the search page, position 0, being the first fragment the pager added.
     */
    SearchMusicFragment fragment = (SearchMusicFragment) activity.getSupportFragmentManager().getFragments().get(0);
    /**
     * The object the fragment registered under HTMLOUT, the name its injected JavaScript calls;
     * tests call processHTML on it themselves in place of the page.
     */
    SearchMusicFragment.MyJavaScriptMp3Interface htmlOut = (SearchMusicFragment.MyJavaScriptMp3Interface)
            shadowOf(fragment.webView).getJavascriptInterface("HTMLOUT");
    ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

    // the app's own server URL reaches the music-search stand-in through the JVM's proxy setting
    @BeforeClass
    public static void startMusicSearch() throws Exception {
        // Binding port 0 makes the system pick a free port, which is read and released so the
        // server can take it.
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        MusicSearch.main(new String[]{port});
        // With the proxy set, every http URL the app opens goes to the local server whatever host
        // it names, and the server routes on the path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    // types the words, presses the keyboard's search key and runs the main thread till the answer has come, and 0.2 s more
    void search(String... searches) throws InterruptedException {
        EditText text = (EditText) activity.findViewById(R.id.searchBar);
        ListAdapter before = fragment.listView.getAdapter();
        int toasts = ShadowToast.shownToastCount();
        for (String words : searches) {
            text.setText(words);
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // At most 500 rounds of 20 ms, so a search that changes neither the adapter nor the toast
        // count gives up after 10 s; once either has changed, 10 more rounds let later posts
        // settle.
        for (int wait = 0, after = 0; wait < 500 && after < 10; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // A reference comparison: any new adapter counts, even one with the same rows.
            if (fragment.listView.getAdapter() != before || ShadowToast.shownToastCount() != toasts) {
                after++;
            }
        }
    }

    View row(int position) {
        return fragment.listView.getAdapter().getView(position, null, fragment.listView);
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsResultsWithAdsAndHidesKeyboard() throws Exception {
        // The keyboard is shown first so that its being hidden afterwards can only be the search's
        // doing.
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(activity.findViewById(R.id.searchBar), 0);
        search("LOVE");

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // 19 matching songs plus the 3 test ads, which the rows below expect at positions 5, 11
        // and 18.
        assertEquals(19 + 3, fragment.listView.getAdapter().getCount());
        assertEquals("Endless Love", text(0, R.id.songtext));
        assertEquals("5:26", text(0, R.id.musictime));
        int[] adRows = {5, 11, 18};
        for (int ad = 0; ad < 3; ad++) {
            assertEquals("Test ad " + (ad + 1), text(adRows[ad], R.id.songtext));
            assertEquals("----", text(adRows[ad], R.id.musictime));
            assertEquals("Advertisement", text(adRows[ad], R.id.txtDesc));
            // One impression per ad, although text() has just built each ad row three more times
            // through getView.
            assertEquals(1, fragment.ads.getNativeAd(ad).impressions);
        }

        // The second ad row's download button reports a click on the second ad and enqueues
        // nothing.
        row(11).findViewById(R.id.download).performClick();
        assertEquals(1, fragment.ads.getNativeAd(1).clicks);
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void searchRules() throws Exception {
        // every word must match; too few results for an ad; a second confirm within 1 s is ignored
        search("love summer", "desert");
        // Only "love summer" ran, since "desert" came within the 1 s; its words match "Summer
        // Love" in any order.
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals("Summer Love", text(0, R.id.songtext));
        assertEquals(0, fragment.ads.getNativeAd(0).impressions);

        // a "?" is part of the words and not the start of a query
        fragment.lastSearchTime -= 1001;
        search("moon?");
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals("Where Is The Moon?", text(0, R.id.songtext));

        fragment.lastSearchTime -= 1001;
        search("no such song");
        assertEquals("No music found. Please try different word", ShadowToast.getTextOfLatestToast());
        // The list is emptied too, not left with the previous answer.
        assertEquals(0, fragment.listView.getCount());
    }

    // keeps every URL that it is sent, where Robolectric's WebView keeps the last alone
    static class RecordingWebView extends WebView {
        final List<String> loaded = new ArrayList<String>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            // super is not called, so nothing loads and the page never calls back; the test calls
            // processHTML itself.
            loaded.add(url);
        }
    }

    @Test
    public void downloadButtonEnqueuesTheSongIntoMyMusic() throws Exception {
        search("summer love");
        RecordingWebView page = new RecordingWebView(activity);
        // Swapped in after the search so that only the download's JavaScript is recorded.
        fragment.webView = page;

        row(0).findViewById(R.id.download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.loaded.get(0).contains("'youtube-url').value = 'https://www.youtube.com/watch?v=Ha_2o76umfX'"));
        assertTrue(page.loaded.get(1).contains("getElementById('submit')"));
        // After 3 s of looper time the progress is 60 and the third load asks the page to hand the
        // dl_link element's HTML to HTMLOUT; after 2 s more the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(60, fragment.progressBarDialog.getProgress());
        assertEquals("javascript:window.HTMLOUT.processHTML( document.getElementById('dl_link').innerHTML);", page.loaded.get(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(fragment.progressBarDialog.isShowing());

        htmlOut.processHTML(LINK);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://www.youtube-mp3.org/get?video_id=Ha_2o76umfX&ts_create=1&r=2", shadowOf(request).getUri().toString());
        // Named after the row's song title plus .mp3, inside the download folder.
        assertEquals(new File(SearchMusicFragment.getDownloadFilePath(activity), "Summer Love.mp3"),
                new File(shadowOf(request).getDestination().getPath()));

        // an interstitial every third download
        assertEquals(0, fragment.ads.startAppAd.shown);
        // These clicks never reach processHTML, so the interstitial count follows presses of the
        // download button: none after the first and second, one after the third.
        row(0).findViewById(R.id.download).performClick();
        assertEquals(0, fragment.ads.startAppAd.shown);
        row(0).findViewById(R.id.download).performClick();
        assertEquals(1, fragment.ads.startAppAd.shown);
    }

    @Test
    public void downloadErrors() throws Exception {
        // no download link on the page, asked on the JavaScript bridge's own thread
        Thread bridge = new Thread(() -> htmlOut.processHTML(""));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error! Your phone is not compatible. Please try on different phone", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.hasError);

        // a name that would land outside myMusic/
        fragment.currentMusicName = "../x";
        htmlOut.processHTML(LINK);
        assertFalse(MainActivity.hasError);
        assertEquals(0, downloads.getRequestCount());

        // a link to something other than the download
        htmlOut.processHTML("<a href=\"/help\">Help</a>");
        assertTrue(MainActivity.hasError);
    }
}
