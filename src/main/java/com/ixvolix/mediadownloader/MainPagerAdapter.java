package com.ixvolix.mediadownloader;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.m;

import java.util.List;

class MainPagerAdapter extends m {
    /**
     * The caller's list is stored as is, not copied, so later changes to it show up here.
     */
    private List<Fragment> fragments;

    public MainPagerAdapter(i fm, List<Fragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public int f(Object object) {
        return -2;
    }

    @Override
    public Fragment r(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }
}
