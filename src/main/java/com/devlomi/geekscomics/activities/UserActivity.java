/*
 * Shows the user's notifications and their uploads as two tabs, a ViewPager under a TabLayout,
 * with a floating button that opens UploadActivity. Tab positions follow the order fragments are
 * added to TabsPagerAdapter: 0 is notifications and 1 is uploads. setTabTitle and setTabIcons both
 * depend on that order.
 */
package com.devlomi.geekscomics.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.utils.FontUtils;
import com.devlomi.geekscomics.fragments.NotificationsFragment;
import com.devlomi.geekscomics.fragments.UserUploadsFragment;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    FloatingActionButton uploadFab;


    //<editor-fold desc="TabsPagerAdapter">
    private class TabsPagerAdapter extends FragmentPagerAdapter {


        /**
         * The order of addFragment calls fixes each page's position, and the tab count follows the
         * list size.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment fragment) {
            fragments.add(fragment);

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
    //</editor-fold>


    private void setTabTitle(int position) {

        // Keeps the toolbar title in step with the selected tab. A position other than 0 or 1
        // leaves the title unchanged.
        switch (position) {
            case 0:
                toolbar.setTitle(getString(R.string.notifications));
                break;
            case 1:
                toolbar.setTitle(R.string.uploads);
                break;
        }
    }

    private void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_user);
        viewPager = (ViewPager) findViewById(R.id.view_pager_user);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        uploadFab = (FloatingActionButton) findViewById(R.id.fab_user_upload);

    }


    /**
     * The tabs come from the adapter's pages, so this runs after the adapter is set. Before that,
     * getTabAt would find no tab.
     */
    private void setTabIcons() {

        tabLayout.getTabAt(0).setIcon(R.drawable.ic_notifications);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_file_upload);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        findViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);
        // Links the tabs to the pager. The tabs themselves appear once the adapter is set further
        // down.
        tabLayout.setupWithViewPager(viewPager);
        FontUtils.applyToolbarTitleFont(this);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab and updates the title. Reselecting the current
                // tab does nothing.
                viewPager.setCurrentItem(tab.getPosition());
                setTabTitle(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NotificationsFragment());
        adapter.addFragment(new UserUploadsFragment());
        viewPager.setAdapter(adapter);
        setTabIcons();
        uploadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserActivity.this, UploadActivity.class));
            }
        });

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key and closes this activity.
        if(item.getItemId()== android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
