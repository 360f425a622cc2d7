/*
 * Shows login options as icon-and-label rows using its own holder type. The holder binds the
 * style's image and text resources and routes a tap on the whole row to an ItemClickListener set
 * on the adapter.
 */
package com.velmenia.live.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.LoginStyle;

import java.util.List;

import app.live.ItemClickListener;
import app.live.ButtonTouchListener;

public class LoginStyleAdapter extends BaseQuickAdapter<LoginStyle, LoginStyleAdapter.LoginStyleViewHolder> {

    /**
     * Read at tap time, not bind time, so setting it after rows are bound still takes effect.
     * While it is null, taps do nothing.
     */
    public ItemClickListener<LoginStyle> listener;

    public LoginStyleAdapter(List<LoginStyle> data) {
        super(R.layout.item_login_style, data);
    }

    public void setListener(ItemClickListener<LoginStyle> listener) {
        this.listener = listener;
    }

    @Override
    public void convert(LoginStyleViewHolder helper, LoginStyle item) {
        if (null != helper) {
            helper.bind(getParentPosition(item), item);
        }
    }

    public class LoginStyleViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView label;

        public LoginStyleViewHolder(View view) {
            // The touch listener is attached once per holder, when the view is created, not on
            // each bind.
            super(view);
            itemView.setOnTouchListener(new ButtonTouchListener());
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            label = (TextView) itemView.findViewById(R.id.tv_style);
        }

        public void bind(int position, final LoginStyle style) {
            // Binding is skipped entirely when either view is missing from the layout or the style
            // is null, leaving the row as it was.
            if (null != icon && null != label && null != style) {
                icon.setImageResource(style.imageRes);
                label.setText(style.textRes);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onItemClick(style);
                        }
                    }
                });
            }
        }
    }

}
