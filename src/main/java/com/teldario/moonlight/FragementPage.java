/*
 * Pager adapter for two configuration tabs, where position 0 builds an AutoConfigFragement and
 * position 1 a ManualConfigFragement, and the page count is whatever the caller passes in.
 */
package com.teldario.moonlight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FragementPage extends FragmentStatePagerAdapter {

    int tabCount;

    public FragementPage(FragmentManager fragmentManager,int tabcount){
        super(fragmentManager);
        this.tabCount = tabcount;
    }

    AutoConfigFragement AutoConfig;
    ManualConfigFragement ManualConfig;

    @Override
    public Fragment getItem(int i) {
        // Each call builds a fresh fragment and overwrites the matching field, so the fields point
        // at the newest instance. Any position other than 0 or 1 returns null.
        switch (i){
            case 0:
                AutoConfig = new AutoConfigFragement();
                return AutoConfig;
            case 1:
                ManualConfig = new ManualConfigFragement();
                return ManualConfig;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

}
