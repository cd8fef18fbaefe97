/*
 * Fills a ViewPager with pages from FragementPage, titles the screen and lets the up arrow act as
 * back; the pages do the configuring themselves.
 */
package com.teldario.moonlight;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Pages through the router configuration: AutoConfigFragement, then ManualConfigFragement. Both
 * read "currentclickedroom" from this activity's intent.
 */
public class RouterConfigActivity extends AppCompatActivity {
    public static final int RETURNFROMROUTERCONFIGACTIVITY = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_config);
        ViewPager Pager = findViewById(R.id.RouterConfigPager);
        // The adapter is given the activity's support fragment manager and the count 2; the pager
        // shows whatever pages it supplies.
        Pager.setAdapter(new FragementPage(getSupportFragmentManager(), 2));
        setTitle("Router Configuration");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like the back key; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
