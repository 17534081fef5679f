/*
 * Hosts the main screen: a four-page pager tied to the activity's own tab layout and toolbar. Each
 * page is built once and held in a child-fragment adapter. onCreateView binds the views and links
 * the tabs to the pager. It then installs a listener that, on each selection, moves the pager,
 * retitles the toolbar and logs an analytics event, and opens on the second tab, or on the third
 * when the arguments carry the "noti" key. A receiver for the "MNOTI" action, registered between
 * onStart and onStop, also switches to the third tab.
 */
package com.devlomi.geekscomics.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    /**
     * Looked up on the activity rather than on this fragment's view, so it is not torn down with
     * this view.
     */
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    /**
     * Static, so it is shared by every instance and readable without a reference; set true in
     * onCreateView and onResume, false in onPause.
     */
    public static boolean isVisible = false;
    private BroadcastReceiver notificationReceiver;
    /** This view's listener on the activity's tab layout, removed in onDestroyView. */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private FirebaseAnalytics analytics;


    /**
     * Tabs exist only once the pager has its adapter, so this must run after setAdapter, or
     * getTabAt returns null. The indexes follow the page order added in onCreateView.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_public);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_explore);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_sentiment_very_satisfied);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_favorite);
    }

    /**
     * The index follows the page order; any index outside 0 to 3 leaves the current title
     * unchanged.
     */
    private void updateTitle(int index) {

        switch (index) {
            case 0:
                toolbar.setTitle(R.string.community);
                break;
            case 1:
                toolbar.setTitle(R.string.explore);
                break;
            case 2:
                toolbar.setTitle(R.string.comic_of_the_day);
                break;
            case 3:
                toolbar.setTitle(R.string.favorites);
                break;
        }
    }

    private void bindViews(View v) {
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Logs a view_item event named after the selected page; an index outside 0 to 3 logs an empty
     * item name.
     */
    private void logTabView(int index) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", "screen");


        String scrName = "";

        switch (index) {
            case 0:
                scrName = "Community";
                break;
            case 1:
                scrName = "Explore";
                break;
            case 2:
                scrName = "Comic of The Day";
                break;
            case 3:
                scrName = "Favorites";
                break;
        }

        bundle.putString("item_name", scrName);

        analytics.logEvent("view_item", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        Log.d("fragmentStat", "onResume");
    }

    /**
     * Serves fragments built up front, in the order they were added, so position n is the nth
     * added page; getCount grows with each addFragment.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment frag) {
            fragments.add(frag);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        bindViews(v);
        isVisible = true;


        // Ties the tab count and selection to the pager; the tabs themselves appear once the
        // adapter is set below.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTitle(tab.getPosition());
                logTabView(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new CommunityFragment());
        adapter.addFragment(new ExploreFragment());
        adapter.addFragment(new ComicOfTheDayFragment());
        adapter.addFragment(new FavoritesFragment());

        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive whatever the current one is, so
        // switching tabs does not recreate a page.
        viewPager.setOffscreenPageLimit(3);

        setTabIcons();


        // Selecting a tab that is not yet current fires the listener, which moves the pager and
        // logs the view. The title is also set directly, so it is right even when the listener
        // does not run.
        tabLayout.getTabAt(1).select();
        updateTitle(1);


        Bundle bundle = getArguments();

        // opened from a notification: jump to the comic of the day tab
        if (bundle != null) {
            // Any value under the key counts; selecting tab 2 makes the listener retitle the
            // toolbar and log that page.
            if (bundle.containsKey("noti"))
                tabLayout.getTabAt(2).select();
        }

        // The title is set directly as well as by the tab listener, which covers the case where
        // tab 2 is already selected and onTabSelected does not fire.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("broadCast", "received!");
                tabLayout.getTabAt(2).select();
                updateTitle(2);
            }
        };
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.showTabLayout(getActivity());
        Log.d("fragmentStat", "onStart");
        // Registered on each start and paired with the unregister in onStop, so broadcasts arrive
        // only while the fragment is started.
        getActivity().registerReceiver(notificationReceiver, new IntentFilter("MNOTI"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared tab layout is shown only while this screen is in front: shown in onStart,
        // hidden in onPause.
        AppUtils.hideTabLayout(getActivity());
        isVisible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered here, as the pair of the registration in onStart.
        getActivity().unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab layout belongs to the activity, so this view's listener is taken off it.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }


}
