package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Adapter per un ViewPager di fragment del framework (android.app.Fragment), usato dagli app tour
 * di creazione tessera e promozione. Le pagine sono quelle della lista passata: getItem
 * restituisce proprio quelle istanze, e le slide aggiunte dopo compaiono con notifyDataSetChanged.
 */
public class PagerAdapterV13 extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public PagerAdapterV13(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
