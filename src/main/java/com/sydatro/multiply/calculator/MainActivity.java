/*
 * Sets up the toolbar and navigation drawer when the screen starts, then leaves the user in the
 * drawer menu, where each item opens one screen through BaseActivity.openActivity.
 */
package com.sydatro.multiply.calculator;

import android.os.Bundle;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sydatro.multiply.R;

/**
 * The hub: its drawer menu opens each screen of the app.
 */
public class MainActivity extends BaseActivity {
    DrawerLayout mDrawer;
    NavigationView mNavigationView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle ties the drawer to the toolbar's button: tapping the button opens or closes
        // the drawer, and addDrawerListener lets the icon follow the drawer as it moves.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.open_menu, R.string.close_menu);
        mDrawer.addDrawerListener(toggle);
        // syncState makes the icon match the drawer's current state, open or closed.
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_calculator) {
                openActivity(Calculator_Activity.class, null);
            } else if (id == R.id.nav_converter) {
                openActivity(Converter_Activity.class, null);
            } else if (id == R.id.nav_new_note) {
                // The note screen reads its extras, and a bundle with no "id" makes a new note.
                openActivity(MainActivityDuplicate.class, new Bundle());
            } else if (id == R.id.nav_history) {
                openActivity(HistoryActivity.class, null);
            } else if (id == R.id.nav_information) {
                openActivity(Information.class, null);
            } else if (id == R.id.nav_about) {
                openActivity(AboutActivity.class, null);
            } else if (id == R.id.nav_privacy) {
                openActivity(PrivacyActivity.class, null);
            }
            // Returning true marks the tapped item as selected; an id not listed above opens
            // nothing but still counts as handled.
            return true;
        });
        // The drawer opens at start, so the menu is the first thing shown.
        mDrawer.openDrawer(GravityCompat.START);
    }
}
