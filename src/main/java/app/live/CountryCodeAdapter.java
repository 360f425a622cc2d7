/*
 * Shows country codes in a RecyclerView, one row per entry with its dialing code, name and flag
 * image. The list is held by reference and replaced through setCountryCodes, which redraws all
 * rows; a null or empty list yields zero rows. Row taps are passed to the registered listener
 * along with the bound entry. The entry flagged lastSelected gets its own background color instead
 * of the transparent one.
 */
package app.live;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.CountryCode;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHolder> {

    public LayoutInflater            inflater;
    /**
     * Stays null until setOnItemClickListener is called; until then, clicks do nothing.
     */
    public ItemClickListener<CountryCode> onItemClickListener;
    public List<CountryCode>         countryCodes;

    public CountryCodeAdapter(Context context, List<CountryCode> countryCodes) {
        this.countryCodes = countryCodes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the RecyclerView sees an empty adapter.
        return ListUtils.isNullOrEmpty(countryCodes) ? 0 : countryCodes.size();
    }

    public void setOnItemClickListener(ItemClickListener<CountryCode> listener) {
        onItemClickListener = listener;
    }

    public void setCountryCodes(List<CountryCode> countryCodes) {
        this.countryCodes = countryCodes;
        notifyDataSetChanged();
    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryCodeViewHolder(inflater.inflate(R.layout.item_country_code, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder holder, int position) {
        if (holder == null) return;
        // Returns without binding when the position is beyond the end of the current list.
        if (position >= countryCodes.size()) return;
        CountryCode countryCode = countryCodes.get(position);
        // The background is set before the null check so a recycled row never keeps an earlier
        // highlight, even when its entry is null.
        if (countryCode != null && countryCode.lastSelected) {
            holder.rootView.setBackgroundColor(StaticMethodKt.parseColor(""));
        } else {
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (countryCode == null) return;
        holder.countryCodeView.setText(countryCode.getAreaCodeWithAdd());
        holder.countryNameView.setText(countryCode.getCountryName());
        GlideImageLoader.loadImage(countryCode.getCountryImage(), holder.flagView);
        // A fresh listener is attached on each bind and captures this row's entry. It reads the
        // adapter's listener at click time, so a listener set later still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(countryCode);
                }
            }
        });
    }

    public class CountryCodeViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView  countryNameView;
        public TextView  countryCodeView;
        public ImageView flagView;

        /**
         * Child views are looked up once per holder, so binding only has to set their contents.
         */
        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            countryNameView = itemView.findViewById(R.id.country_name);
            countryCodeView = itemView.findViewById(R.id.country_code);
            flagView = itemView.findViewById(R.id.iv_country_img);
        }
    }

}
