/*
 * Country picker. initView reads the mode flags from the intent, parses country_list.json from
 * assets and wires up the list, the sticky section decoration and the index bar. loadData then
 * feeds the same country list to the index bar and decoration and scrolls to the previously chosen
 * country. A tap resolves one of three modes: home-town returns the language with result code 999,
 * bank-bind returns the area code with 257, and otherwise the country is saved to AppConfig. Every
 * mode then finishes the activity.
 */
package com.velmenia.live.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.CountryCode;

import dotc.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.live.AppConfig;
import app.live.AssetJsonParser;
import app.live.CountryCodeAdapter;
import app.live.ItemClickListener;
import app.live.Analytics;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;

/**
 * 选取国家
 **/
public class ChooseCountryActivity extends BaseActivity implements ItemClickListener<CountryCode> {
    public TextView hintView;
    public IndexBar indexBar;

    public RecyclerView recyclerView;

    public CountryCodeAdapter countryAdapter;
    public SuspensionDecoration itemDecoration;
    public List<CountryCode> countries = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    /**
     * Set to 1 from the intent's home_town extra; it takes precedence over bankBindMode in
     * onItemClick.
     */
    public int homeTownMode = 0;
    public int bankBindMode = 0;


    /**
     * Uses request code 200; the caller receives result 999 with the language in the home_town
     * extra.
     */
    public static void launchForHomeTown(FragmentActivity fragmentActivity) {
        Intent intent = new Intent(fragmentActivity, ChooseCountryActivity.class);
        intent.putExtra("home_town", 1);
        fragmentActivity.startActivityForResult(intent, 200);
    }

    /**
     * Plain start with no result; a null country adds no extra, so nothing is preselected.
     */
    public static void launch(Context context, String lastSelectedCountry) {
        Intent intent = new Intent(context, ChooseCountryActivity.class);
        if (lastSelectedCountry != null) {
            intent.putExtra("extra_last_selected_country", lastSelectedCountry);
        }
        context.startActivity(intent);
    }

    /**
     * Uses request code 256; a null code sets neither extra, so the picker opens in the default
     * mode and saves the choice instead of returning it.
     */
    public static void launchForBankBind(Activity context, String countryCode) {
        Intent intent = new Intent(context, ChooseCountryActivity.class);
        if (countryCode != null) {
            intent.putExtra("BANK_BIND", 1);
            intent.putExtra("extra_last_selected_country", countryCode);
        }
        context.startActivityForResult(intent, 256);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_country;
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadData() {
        // Needs initView to have run first, because it uses the views and the countries list set
        // there.
        indexBar.setmSourceDatas(countries).invalidate();
        itemDecoration.setmDatas(countries);
        scrollToLastSelected();
    }

    @Override
    public void initView() {
        homeTownMode = getIntent().getIntExtra("home_town", 0);
        bankBindMode = getIntent().getIntExtra("BANK_BIND", 0);
        // The same list instance is shared by the adapter, the decoration and the index bar.
        countries = AssetJsonParser.parseList("country_list.json", this, CountryCode.class);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        countryAdapter = new CountryCodeAdapter(this, countries);
        countryAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(countryAdapter);
        itemDecoration = new SuspensionDecoration(this, countries);
        itemDecoration.setColorTitleBg(getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(itemDecoration);
        // Orientation 1 is vertical, matching the layout manager.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        hintView = (TextView) findViewById(R.id.tv_letter_select);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        // The index bar shows the pressed letter in hintView and scrolls the list through
        // layoutManager.
        indexBar.setmPressedShowTextView(hintView).setNeedRealIndex(true).setmLayoutManager(layoutManager);
    }

    public int lastSelectedPosition = -1;
    public String lastSelectedCountry;

    public final void scrollToLastSelected() {
        // TextUtils.equals is null-safe; the first country whose prefixed code equals this extra
        // is flagged and its position kept.
        lastSelectedCountry = getIntent().getStringExtra("extra_last_selected_country");
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                CountryCode countryCode = countries.get(i);
                if (TextUtils.equals(countryCode.getAreaCodeWithAdd(), lastSelectedCountry)) {
                    countryCode.lastSelected = true;
                    lastSelectedPosition = i;
                    break;
                }
            }
        }
        // The position stays -1 when nothing matched, so no scrolling happens.
        if (lastSelectedPosition >= 0 && recyclerView != null) {
            recyclerView.scrollToPosition(lastSelectedPosition);
            // Posted so it runs after the jump has been laid out; it scrolls back 30dp so the row
            // sits below the top edge instead of flush with it.
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    recyclerView.scrollBy(0, StaticMethodKt.dp2px(-30));
                }
            });
        }
    }

    @Override
    public void onItemClick(CountryCode countryCode) {
        if (homeTownMode == 1) {
            Intent intent = new Intent();
            intent.putExtra("home_town", countryCode.getLanguage());
            setResult(999, intent);
            Analytics.logEventFull("NationalCodePage", countryCode.getAreaCode() + "", "", "");
            MobclickAgent.onEvent(activity, "NationalCodePage", countryCode.getAreaCode() + "");
        } else if (bankBindMode == 1) {
            Intent intent = new Intent();
            intent.putExtra("SELECTED_COUNTRY_CODE_BANK_BIND", countryCode.getAreaCodeWithAdd());
            setResult(257, intent);
        } else {
            // The default mode sets no result; the choice is only stored.
            AppConfig.getInstance().saveCountryCode(countryCode);
            Analytics.logEventFull("NationalCodePage", countryCode.getAreaCode() + "", "", "");
            MobclickAgent.onEvent(activity, "NationalCodePage", countryCode.getAreaCode() + "");
        }

        // Reached in every mode.
        finish();
    }
}
