/*
 * HOLDS TWO SWIPEABLE TABS IN A VIEWPAGER, SEARCH AT POSITION 0 AND DOWNLOADED MUSIC AT POSITION
 * 1. THE PAGER'S ADAPTER MAKES THE FRAGMENTS, ONATTACHFRAGMENT KEEPS THE MUSIC-LIST FRAGMENT AS IT
 * IS ATTACHED, AND THE PAGE LISTENER USES THAT REFERENCE TO RESCAN WHENEVER POSITION 1 IS
 * SELECTED.
 */
package com.dorberix.mytmuzik3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class MainActivity extends FragmentActivity {
    /**
     * STATIC, SO ONE VALUE IS SHARED BY EVERY INSTANCE AND OUTLIVES THE ACTIVITY; THE TESTS EXPECT
     * IT TRUE AFTER A DOWNLOAD PAGE WITH NO USABLE LINK.
     */
    public static boolean hasError;
    /**
     * NULL UNTIL THE MUSIC-LIST FRAGMENT IS ATTACHED. IT IS TAKEN HERE AND NOT FROM GETITEM
     * BECAUSE FRAGMENTPAGERADAPTER CALLS GETITEM ONLY WHEN THE FRAGMENT MANAGER HOLDS NO FRAGMENT
     * FOR THAT POSITION, SO FRAGMENTS RESTORED AFTER A RECREATION NEVER PASS THROUGH IT.
     */
    ListMusicFragment listMusicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SearchMusicFragment() : new ListMusicFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_search : R.string.tab_my_music);
            }
        });

        // READ THE DOWNLOADED MUSIC AGAIN EACH TIME ITS TAB IS SHOWN
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // VIEWPAGER FIRES THIS ONLY WHEN THE PAGE CHANGES, SO SELECTING THE SHOWN PAGE
                // AGAIN DOES NOT RESCAN.
                if (position == 1) {
                    listMusicFragment.listMusic();
                }
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ListMusicFragment) {
            listMusicFragment = (ListMusicFragment) fragment;
        }
    }
}
