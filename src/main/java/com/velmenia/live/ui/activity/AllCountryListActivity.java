/*
 * Shows AllCountryListFragment, created with an empty argument, in the activity's container.
 */
package com.velmenia.live.ui.activity;

import com.velmenia.live.R;

import dotc.common.BaseActivity2;

import app.live.AllCountryListFragment;
import androidx.fragment.app.FragmentTransaction;

public class AllCountryListActivity extends BaseActivity2 {
    @Override
    public void loadData() { }


    @Override
    public int getLayoutId() {
        return R.layout.activity_all_countrylist;
    }

    @Override
    public void initView() {
        // When the fragment manager already holds a fragment in that container, for example after
        // recreation restores it, no second copy is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl__allcountry_list) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl__allcountry_list, AllCountryListFragment.newInstance(""));
        transaction.commit();
    }

}
