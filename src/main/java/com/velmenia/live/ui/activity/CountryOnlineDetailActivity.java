/*
 * Shows online hosts for one country: initView reads the country name and language from the
 * launching intent, titles the toolbar with the name and adds an OnlineDetailFragment for that
 * language into fl__hostlist. On back, it sets result code 66 for the caller unless the fragment
 * reports that its empty tip should show.
 */
package com.velmenia.live.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;

import androidx.fragment.app.FragmentTransaction;
import app.live.OnlineDetailFragment;

public class CountryOnlineDetailActivity extends BaseActivity {

    public String countryName;
    public String language;

    @BindView(R.id.toolbar) public MyToolBar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_online_detail;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Both extras are read by key, and either may be null if the caller did not supply it.
        countryName = intent.getStringExtra("countryname");
        language = intent.getStringExtra("language");
        toolbar.setTitle(countryName);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fl__hostlist, OnlineDetailFragment.newInstance(language));
        beginTransaction.commit();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onBackPressed() {
        // The first fragment in the manager is expected to be the OnlineDetailFragment added in
        // initView; the cast throws otherwise.
        OnlineDetailFragment fragment = (OnlineDetailFragment) getSupportFragmentManager().getFragments().get(0);
        if(!fragment.shouldShowEmptyTip()){
            setResult(66);
        }
        super.onBackPressed();
    }
}
