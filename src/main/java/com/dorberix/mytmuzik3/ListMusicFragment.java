package com.dorberix.mytmuzik3;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ListMusicFragment extends Fragment {
    ListView list;
    public static Activity activity;
    /**
     * Shared by all rows: setDataSource is called again for each file in the loop, so it only ever
     * describes the file being processed.
     */
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

    static final String ID_KEY = "id";
    static final String TITLE_KEY = "title";
    static final String DURATION_KEY = "duration";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_music_tab, container, false);
        list = (ListView) rootView.findViewById(R.id.downloaded_listView);

        listMusic();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {

        }
    }

    public void listMusic() {
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        // DIRECTORY WHERE DOWNLOADED MUSIC IS SAVED
        String path = SearchMusicFragment.getDownloadFilePath((Activity) getContext());
        File directory = new File(path);

        // GET FILES WITH ONLY .MP3 EXTENSION IN OUR PATH DIRECTORY
        final File file[] = directory.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp3");
            }
        });

        // listFiles returns null when the folder can't be read. In that case, or when no .mp3 is
        // found, the method returns before any adapter is set, so the list keeps whatever it
        // showed before.
        if (file == null || file.length == 0)
            return;

        // SORT OUR ELEMENTS IN THE ARRAY BY DOWNLOAD DATE
        Arrays.sort(file, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                // Compares f2 to f1, so larger lastModified values, the most recently written
                // files, come first.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });

        // CREATE THE SONG DATA
        for (int i = 0; i < file.length; i++) {
            String songName = file[i].getName();
            HashMap<String, String> song = new HashMap<String, String>();
            int songLength = 0;
            // get uri of current music file
            Uri uri = Uri.fromFile(file[i]);

            // A file whose metadata can't be read, or has no duration, falls into the empty catch
            // and keeps songLength 0, which is shown as 00:00.
            try {
                // retrieve specified uri
                mediaMetadataRetriever.setDataSource(getContext(), uri);

                // get time in string int the format of milliseconds
                String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // CAST TO INTEGER THE "TIME" VARIABLE TO GET THE DURATION IN SECONDS
                songLength = Integer.parseInt(time) / 1000;
            } catch (Exception e) {

            }

            // GET THE LENGTH IN FORMAT hr:min:s
            long hours = songLength / 3600;
            // For example, 3725 s gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 5,
            // shown as 1:02:05. 185 s gives 03:05, with no hour field.
            long minutes = (songLength - hours * 3600) / 60;
            long seconds = songLength - (hours * 3600 + minutes * 60);

            String minutesString = minutes + "";
            if (minutes < 10)
                minutesString = "0" + minutesString;
            String secondsString = seconds + "";
            if (seconds < 10)
                secondsString = "0" + secondsString;

            // The id is the index in the sorted array, so row position and file[position] in the
            // click handler refer to the same file.
            song.put(ID_KEY, i + "");
            song.put(TITLE_KEY, songName);
            song.put(DURATION_KEY, (hours > 0 ? hours + ":" : "") + minutesString + ":" + secondsString);

            songsList.add(song);
        }

        LazyAdapter adapter = new LazyAdapter(getActivity(), songsList);

        if (list != null) {
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // file is the sorted array captured from the enclosing call, so a row's
                    // position picks the file it was built from.
                    File mp3 = file[position];
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(mp3), "audio/*");
                    startActivity(intent);
                }
            });
        }
    }
}
