package com.dorberix.mytmuzik3;

import android.app.Activity;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// SHOWS ONE DOWNLOADED SONG A ROW: ITS FILE NAME AND ITS LENGTH
public class LazyAdapter extends SimpleAdapter {
    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        super(activity, data, R.layout.list_row, new String[]{ListMusicFragment.TITLE_KEY, ListMusicFragment.DURATION_KEY},
                new int[]{R.id.title, R.id.duration});
    }
}
