/*
 * Searches for music through a remote JSON service, shows the results with up to three ad rows
 * mixed in, and downloads a chosen track as an mp3 into the folder that getDownloadFilePath picks.
 * Start loads a converter page into a WebView that is never shown. A row's download button fills
 * and submits that page's form through injected JavaScript, then three seconds later reads the
 * result link back through the HTMLOUT bridge into processHTML. processHTML builds the file URL,
 * and DownloadMusicService queues it with DownloadManager under the track's title. The five
 * parallel listMusic lists hold one entry per row at the same index, and currentMusicId and
 * currentMusicName carry the chosen track from the click to the bridge callback.
 */
package com.dorberix.mytmuzik3;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.loopj.android.image.SmartImageView;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class SearchMusicFragment extends Fragment implements MaterialSearchBar.OnSearchActionListener {

    private MaterialSearchBar searchBar;

    final Handler handler = new Handler();
    /**
     * Counts download clicks on result rows; ad rows don't count. Every third click shows an
     * interstitial.
     */
    public int downCounter;
    WebView webView;

    /**
     * Parallel lists: index i of each describes row i, so every insert or clear must touch all
     * five together.
     */
    public ArrayList<String> listMusicTitle = new ArrayList<String>();
    public ArrayList<String> listMusicId = new ArrayList<String>();
    public ArrayList<String> listMusicImage = new ArrayList<String>();
    public ArrayList<String> listMusicTime = new ArrayList<String>();
    public ArrayList<String> listMusicDesc = new ArrayList<String>();
    public ListView listView;
    public CustomAdapter adapterList;
    /**
     * Set on each download click and read by processHTML when the delayed bridge call comes back.
     */
    String currentMusicId = "";
    String currentMusicName = "";
    ProgressDialog progressBarDialog;
    AdsActivity ads;
    /**
     * Milliseconds between progress steps; 100 steps at 50 ms fill the bar in about five seconds.
     */
    final int wait = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_music_tab, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        searchBar = (MaterialSearchBar) rootView.findViewById(R.id.searchBar);
        searchBar.setFocusable(false);
        searchBar.setFocusableInTouchMode(true);
        searchBar.setOnSearchActionListener(this);
        searchBar.clearFocus();
        Start();

        return rootView;
    }

    private void Start() {
        ads = new AdsActivity(getActivity());
        setMusicBarProgress();
        // JavaScript must be enabled for the injected snippets and the HTMLOUT bridge to run in
        // the loaded page.
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new MyJavaScriptMp3Interface(), "HTMLOUT");
        webView.loadUrl("http://www.youtube-mp3.org/");
    }

    long lastSearchTime = 0;

    @Override
    public void onSearchStateChanged(boolean enabled) {

    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        // A search within 1000 ms of the last accepted one is dropped. For example, after one
        // accepted at 5000 ms, the next is accepted from 6001 ms on.
        long actualSearchTime = Calendar.getInstance().getTimeInMillis();
        if (actualSearchTime > lastSearchTime + 1000) {
            lastSearchTime = actualSearchTime;
            SearchMusic(text + "");
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        }
    }

    @Override
    public void onButtonClicked(int buttonCode) {

    }

    /**
     * Inserts ad number indexItemInAds at row location, shifting later results down. This happens
     * only if that ad was loaded and the response held more than location results. The ad's id is
     * its negative one-based index, so ad 0 gets "-1", and the "Advertisement" description is what
     * marks the row as an ad for the click handler.
     */
    void showNativeAds(int indexItemInAds, int location, JSONArray jMusic) {
        if (ads.StartAppNativeAds != null && indexItemInAds < ads.StartAppNativeAds.size() && jMusic.length() > location) {
            listMusicId.add(location, "-" + (indexItemInAds + 1));
            listMusicImage.add(location, ads.getNativeAd(indexItemInAds).getImageUrl());
            listMusicTitle.add(location, ads.getNativeAd(indexItemInAds).getTitle());
            listMusicTime.add(location, "----");
            listMusicDesc.add(location, "Advertisement");
            ads.StartAppImpression(indexItemInAds);
        }
    }

    public void SearchMusic(String search) {
        Fuel.get("http://music-search.example/android/app/music-search/" + Uri.encode(search)).responseString(new com.github.kittinunf.fuel.core.Handler<String>() {
            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
            }

            @Override
            public void success(Request request, Response response, String s) {
                // Old results are cleared and the adapter notified first, so stale rows vanish
                // even if parsing below fails.
                listMusicId.clear();
                listMusicImage.clear();
                listMusicTime.clear();
                listMusicTitle.clear();
                listMusicDesc.clear();
                if (adapterList != null) adapterList.notifyDataSetChanged();

                try {
                    JSONObject obj = new JSONObject(s);
                    JSONArray jMusic = obj.getJSONArray("lahmacun");

                    if (jMusic.length() == 0) {
                        Toast.makeText(getActivity(), "No music found. Please try different word", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < jMusic.length(); i++) {
                            JSONObject oneObject = jMusic.getJSONObject(i);
                            listMusicId.add(oneObject.getString("id"));
                            listMusicImage.add(oneObject.getString("image"));
                            // Inserting at i into a list that already holds i items appends,
                            // keeping titles aligned with the other lists.
                            listMusicTitle.add(i, oneObject.getString("title"));
                            listMusicTime.add(oneObject.getString("time"));
                            listMusicDesc.add("");
                        }

                        // Inserted in rising order, so each location already counts earlier ads.
                        // With 20 results, ads land at rows 5, 11 and 18 of the final list.
                        showNativeAds(0, 5, jMusic);
                        showNativeAds(1, 11, jMusic);
                        showNativeAds(2, 18, jMusic);


                        // A new adapter is made each time, but it wraps the same list objects that
                        // this fragment fills.
                        adapterList = new CustomAdapter(getContext(), listMusicId, listMusicTitle, listMusicTime, listMusicImage, listMusicDesc);
                        listView.setAdapter(adapterList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        ArrayList<String> listMusicId;
        ArrayList<String> listMusicName;
        ArrayList<String> listMusicTime;
        ArrayList<String> listMusicImage;
        ArrayList<String> listMusicDesc;
        Context context;

        public CustomAdapter(Context context, ArrayList<String> listMusicId, ArrayList<String> listMusicName, ArrayList<String> listMusicTime, ArrayList<String> listMusicImage, ArrayList<String> listMusicDesc) {
            this.context = context;
            this.listMusicId = listMusicId;
            this.listMusicName = listMusicName;
            this.listMusicTime = listMusicTime;
            this.listMusicImage = listMusicImage;
            this.listMusicDesc = listMusicDesc;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listMusicId.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.music_row, parent, false);

                holder = new ViewHolder();

                holder.txt_music_name = (TextView) convertView.findViewById(R.id.songtext);
                holder.txt_music_time = (TextView) convertView.findViewById(R.id.musictime);
                holder.txt_desc = (TextView) convertView.findViewById(R.id.txtDesc);
                holder.btn_download = (ImageButton) convertView.findViewById(R.id.download);
                holder.img_thumb = (SmartImageView) convertView.findViewById(R.id.thumb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txt_music_name.setText(listMusicName.get(position).trim());
            holder.txt_desc.setText(listMusicDesc.get(position).trim());
            holder.txt_music_time.setText(listMusicTime.get(position).trim());
            holder.img_thumb.setImageUrl(listMusicImage.get(position));
            // The listener is replaced on every bind, so a recycled row acts on its current
            // position.
            holder.btn_download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listMusicDesc.get(position).equals("Advertisement")) {
                        // Turns the stored negative id back into the ad index; for example, "-2"
                        // gives 1.
                        int index = Math.abs(Integer.parseInt(listMusicId.get(position))) - 1;
                        ads.StartAppClick(index);
                    } else {
                        downCounter++;
                        // Shows the interstitial on clicks 3, 6, 9 and so on.
                        if(downCounter %3 == 0 ) {
                            ads.ShowInterstitial();
                        }
                        progressBarDialog.show();
                        // Starts the timed progress chain. The bar advances on its own clock, not
                        // from the download's state.
                        DownloadBarHandler();

                        currentMusicId = listMusicId.get(position);
                        currentMusicName = listMusicName.get(position).trim();

                        String videoUrl = "https://www.youtube.com/watch?v=" + currentMusicId;

                        Log.v("mp3_info", currentMusicName);

                        // Writes the video URL into the page's input; the next snippet then
                        // dispatches a click on its submit element. Both run inside the loaded
                        // page, in this order.
                        webView.loadUrl("javascript:(function(){document.getElementById('youtube-url').value = '" + videoUrl + "';})()");
                        webView.loadUrl("javascript:(function(){l=document.getElementById('submit');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");

                        Runnable r = new Runnable() {
                            public void run() {
                                webView.loadUrl("javascript:window.HTMLOUT.processHTML( document.getElementById('dl_link').innerHTML);");
                            }
                        };
                        // The 3000 ms delay gives the page time to produce the dl_link element
                        // before its HTML is passed to processHTML.
                        handler.postDelayed(r, 3000);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView txt_music_name;
            ImageButton btn_download;
            SmartImageView img_thumb;
            TextView txt_music_time;
            TextView txt_desc;
        }
    }

    class MyJavaScriptMp3Interface {

        @JavascriptInterface
        public void processHTML(String html) {
            // extract the download link parameters from the page's html

            org.jsoup.nodes.Document doc = Jsoup.parse(html);
            Elements links = doc.select("a");
            String linksHtml = links.outerHtml();

            // The parameters are the text from the first "ts_create" up to the next "Download" in
            // the combined HTML of all anchors.
            int linkStart = linksHtml.indexOf("ts_create");
            int linkEnd = linksHtml.indexOf("Download", linkStart);

            if (linkStart < 0 || linkEnd < 0) {
                // the JavaScript bridge calls in on a thread of its own, where no toast can be shown
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), "Error! Your phone is not compatible. Please try on different phone", Toast.LENGTH_LONG).show();
                    }
                });
                // Set on failure; DownloadMusicService clears it again on the next successful
                // parse.
                MainActivity.hasError = true;
            } else {

                String linkParameters = linksHtml.substring(linkStart, linkEnd);
                // Strips the tag remainder left before "Download" and turns &amp; escapes into
                // plain &, so the text joins into a query string.
                linkParameters = linkParameters.replaceAll("\"><b>", "").replaceAll("amp;", "");

                String url = "http://www.youtube-mp3.org/get?video_id=" + currentMusicId + "&" + linkParameters;

                DownloadMusicService(url, currentMusicName + ".mp3");

            }

        }
    }


    /**
     * Uses myMusic/ under external storage when it is mounted, otherwise under the app's private
     * files folder. It creates the folder if it is missing, and the returned path always ends with
     * a separator.
     */
    public static String getDownloadFilePath(Activity a) {
        String downloadPath;
        String fold = "myMusic/";
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            File folder = new File(android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + fold);
            if (!folder.exists()) {
                folder.mkdir();
            }

            downloadPath = android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + fold;
        } else {
            File folder = new File(a.getApplication().getFilesDir() + java.io.File.separator + fold);
            if (!folder.exists()) {
                folder.mkdir();
            }

            downloadPath = a.getApplication().getFilesDir() + java.io.File.separator + fold;
        }
        return downloadPath;

    }

    void DownloadMusicService(String musicURL, String musicName) {
        MainActivity.hasError = false;
        String downloadPath = getDownloadFilePath((Activity) getContext());
        // musicName comes from a search result title, so it may hold separators or "..". The
        // canonical check below drops any download whose target resolves outside the folder, and
        // an IOException while resolving drops it too, with no message.
        File destination = new File(downloadPath + "/" + musicName);
        try {
            String basePath = new File(downloadPath).getCanonicalPath() + File.separator;
            if (!destination.getCanonicalPath().startsWith(basePath)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        DownloadManager downloadmanager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(musicURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(destination));
        downloadmanager.enqueue(request);
    }

    void setMusicBarProgress() {
        progressBarDialog = new ProgressDialog(getContext());
        progressBarDialog.setTitle("Downloading mp3 ...");
        progressBarDialog.setMessage("Download in progress ...");
        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBarDialog.setProgress(0);
        progressBarDialog.setMax(100);
        progressBarDialog.setCancelable(true);

        progressBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // A dismissal resets the bar, so the next download starts from zero.
                progressBarDialog.setProgress(0);
            }
        });
    }

    void DismissProgressBar() {
        progressBarDialog.setProgress(0);
        progressBarDialog.dismiss();
    }

    void DownloadBarHandler() {
        // Starts the self-repeating progressRunnable after one wait period.
        handler.postDelayed(progressRunnable, wait);
    }

    // advances the progress bar by one step every "wait" ms until it is full
    final Runnable progressRunnable = new Runnable() {
        public void run() {
            // Reposts itself before updating, so a step runs every wait ms. At 100,
            // removeCallbacks cancels the post just made and the dialog closes, about 5 s after
            // the start.
            handler.postDelayed(this, wait);
            int p = progressBarDialog.getProgress() + 1;
            progressBarDialog.setProgress(p);

            if (p == 100) {
                handler.removeCallbacks(progressRunnable);
                DismissProgressBar();
            }
        }
    };
}
