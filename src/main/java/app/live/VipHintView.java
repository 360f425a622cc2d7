/*
 * Centered popup that explains one VIP privilege. onCreate wires the close button, which swaps its
 * icon while pressed and dismisses the popup on click. bindPrivilege fills in the header image,
 * description, title and remaining free-use count. The views that bindPrivilege fills are looked
 * up on the first bind, so the layout from getImplLayoutId must already be present.
 */
package app.live;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.velmenia.live.R;
import com.velmenia.live.data.been.vip.VipDetailBean;

public class VipHintView extends CenterPopupView {

    /**
     * Description strings are indexed by a privilege's sort value minus one. Order matters: sort 1
     * maps to the first entry here, which is title13, not title01.
     */
    public int[] hintTitles = new int[]{
            R.string.vip_hint_title13,
            R.string.vip_hint_title14,
            R.string.vip_hint_title15,
            R.string.vip_hint_title01,
            R.string.vip_hint_title02,
            R.string.vip_hint_title03,
            R.string.vip_hint_title04,
            R.string.vip_hint_title05,
            R.string.vip_hint_title06,
            R.string.vip_hint_title07,
            R.string.vip_hint_title08,
            R.string.vip_hint_title09,
            R.string.vip_hint_title10,
            R.string.vip_hint_title11,
            R.string.vip_hint_title12
    };

    public VipHintView(Context context) {
        super(context);
    }

    public ImageView closeButton;
    public TextView  detailView;
    public ImageView headImageView;
    public TextView  titleView;
    public TextView  countView;

    public static ImageView getCloseButton(VipHintView view) {
        return view.closeButton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        closeButton = findViewById(R.id.imgv_close);
        closeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getCloseButton(VipHintView.this).setImageResource(R.mipmap.im_close2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getCloseButton(VipHintView.this).setImageResource(R.mipmap.im_close);
                }
                return false;
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void bindPrivilege(VipDetailBean.PrivilegeListBean listBean, int titleResId) {
        if (detailView == null) {
            detailView = findViewById(R.id.tv_detail);
        }
        if (headImageView == null) {
            headImageView = findViewById(R.id.iv_head_bg);
        }
        if (titleView == null) {
            // The title view id comes from the io.rong.imkit resource class, not this app's R.
            titleView = findViewById(io.rong.imkit.R.id.tv_title);
        }
        if (countView == null) {
            countView = findViewById(R.id.tv_count);
        }
        // Sort is one-based. Values outside 1–15 fall back to the first description; for example,
        // sort 0 and sort 16 both use index 0.
        int index=listBean.getSort()-1;
        if (index<0||index>=hintTitles.length){
            index=0;
        }
        GlideImageLoader.loadImage(listBean.getPreviewUrl(), headImageView, R.mipmap.im_vip_placeholder);
        detailView.setText(hintTitles[index]);
        titleView.setText(titleResId);
        // A free count of "0" hides the count view; the count text is still formatted in both
        // cases.
        if (listBean.getFreeNumber().equals("0")) {
            countView.setVisibility(GONE);
        } else {
            countView.setVisibility(VISIBLE);
        }
        countView.setText(String.format(getContext().getString(R.string.private_count), listBean.getFreeNumber()));
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.layout_vip_hint_view;
    }

}
