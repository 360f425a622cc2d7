/*
 * Shows a list of continent headers, each followed by its countries, in a RecyclerView built in
 * code. onViewCreated binds the adapter to the sections list and starts the request. The reply is
 * fetched on the io scheduler and handled on the main thread, where showCountries turns it into
 * header and country rows. A tap reads the row at the same position of sections. The request is
 * disposed when the view is destroyed.
 */
package app.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.CountryListPageBean;
import com.velmenia.live.data.been.charge.CountrySection;
import com.velmenia.live.ui.activity.CountryOnlineDetailActivity;
import com.velmenia.live.ui.adapter.AllCountryOnlineAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import live.ApiParams;

/**
 * Every country with live rooms, grouped under a header per continent in the order the server
 * lists them. A tap opens that country's online hosts.
 */
public class AllCountryListFragment extends Fragment {

    private static final String ARG_PARAM = "param";

    /**
     * The adapter is handed this same list, so refilling it and calling notifyDataSetChanged
     * updates the screen, and click positions index straight into it.
     */
    private final List<CountrySection> sections = new ArrayList<>();
    private AllCountryOnlineAdapter adapter;
    /**
     * Kept so that onDestroyView can dispose it, which stops a late reply from reaching an adapter
     * whose view is gone.
     */
    private Disposable request;

    public static AllCountryListFragment newInstance(String param) {
        AllCountryListFragment fragment = new AllCountryListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // There is no layout file; the returned view is the RecyclerView itself, which
        // onViewCreated casts back to set the adapter.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AllCountryOnlineAdapter(R.layout.item_country, R.layout.item_continent, sections);
        adapter.setOnItemClickListener((a, v, position) -> {
            CountrySection section = sections.get(position);
            // Header rows and rows without country data open nothing, and neither does a tap while
            // the fragment has no context.
            if (section.isHeader || section.t == null || getContext() == null) return;
            Intent intent = new Intent(getContext(), CountryOnlineDetailActivity.class);
            intent.putExtra("countryname", section.t.countryName);
            intent.putExtra("language", section.t.language);
            startActivity(intent);
        });
        ((RecyclerView) view).setAdapter(adapter);
        loadCountries();
    }

    private void loadCountries() {
        request = StaticMethodKt.apiService().getCountryListMore(ApiParams.getInstance().requestBaseAlt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCountries, Throwable::printStackTrace);
    }

    private void showCountries(ApiResult<List<CountryListPageBean.CountryOnlineBean>> result) {
        // A null result, a nonzero errcode or missing data leaves the rows already shown
        // unchanged.
        if (result == null || result.errcode != 0 || result.data == null) return;
        // A LinkedHashMap keeps continents in the order they are first met. Data [FR Europe, JP
        // Asia, DE Europe] gives Europe, FR, DE, Asia, JP, so DE moves up beside FR.
        Map<String, List<CountryListPageBean.CountryOnlineBean>> byContinent = new LinkedHashMap<>();
        for (CountryListPageBean.CountryOnlineBean bean : result.data) {
            // Countries without a continent are grouped under a header whose title is "".
            String continent = bean.continent == null ? "" : bean.continent;
            List<CountryListPageBean.CountryOnlineBean> list = byContinent.get(continent);
            if (list == null) {
                list = new ArrayList<>();
                byContinent.put(continent, list);
            }
            list.add(bean);
        }
        // The rows are cleared only after grouping, so a reload replaces the list rather than
        // adding to it.
        sections.clear();
        for (Map.Entry<String, List<CountryListPageBean.CountryOnlineBean>> entry : byContinent.entrySet()) {
            sections.add(new CountrySection(true, entry.getKey()));
            for (CountryListPageBean.CountryOnlineBean bean : entry.getValue()) {
                sections.add(new CountrySection(bean));
            }
        }
        // One full refresh after the rebuild, because rows may have moved between groups.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        if (request != null) request.dispose();
        super.onDestroyView();
    }
}
