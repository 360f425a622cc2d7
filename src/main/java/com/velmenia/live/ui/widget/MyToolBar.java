/*
 * A custom Toolbar that inflates its own layout into itself and drives it directly. The layout has
 * a back icon, a title, right and sub-right icons, right text, a divider and a search box.
 * Construction first inflates and wires the child views, then applies XML attributes through the
 * public and private setters. Click and text events go to listener fields that callers may set at
 * any time, because each handler reads its field when the event fires. The back icon calls the
 * host Activity's onBackPressed and logs an analytics event chosen by the simple class name of the
 * Activity, or of the Fragment given to setFragment.
 */
package com.velmenia.live.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;

import dotc.common.view.TextLanguageView;

import app.live.ScreenUtil;
import app.live.Analytics;

@Deprecated
public class MyToolBar extends Toolbar {

    /**
     * Kept for inflation, for the back-press cast to Activity and as the MobclickAgent context.
     */
    public Context context;

    public EditText getEditText() {
        return searchEditText;
    }


    /**
     * A non-null rootView means the layout is already inflated, so initViews inflates and binds
     * listeners at most once.
     */
    public View rootView;
    public ImageView leftIcon;
    public TextLanguageView titleView;
    public ImageView rightIcon;
    public RelativeLayout toolbarLayout;

    public OnRightClickListener rightClickListener;
    public OnSubRightClickListener subRightClickListener;
    public OnDeleteClickListener deleteClickListener;
    public OnTitleClickListener titleClickListener;

    public LinearLayout searchLayout;
    public EditText searchEditText;
    public ImageView searchDeleteIcon;
    public ImageView subRightIcon;
    public View dividerView;
    public TextLanguageView rightTextView;

    public OnEditTextChangedListener editTextListener;
    /**
     * Read from XML in the constructor. When true, setTitleText uppercases every title before it
     * is shown.
     */
    public boolean titleUppercase;

    /**
     * The last title given to setTitleText, stored before that method's own uppercasing step.
     */
    public CharSequence titleText;

    public MyToolBar(Context context) {
        this(context, null);
    }

    public MyToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are inflated before any attribute is read, because every setter called below
     * dereferences a child view.
     */
    public MyToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        // Zeroing Toolbar's default start and end content insets lets the inflated layout span the
        // full width.
        setContentInsetsAbsolute(0, 0);
        if (attrs == null) {
            return;
        }
        // Without an AttributeSet (code-only construction), the early return leaves every view at
        // its layout defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyToolBar, defStyleAttr, 0);
        Drawable rightIconSrc = ta.getDrawable(R.styleable.MyToolBar_rightIcon);
        Drawable leftIconSrc = ta.getDrawable(R.styleable.MyToolBar_leftIcon);
        Drawable rightSubIconSrc = ta.getDrawable(R.styleable.MyToolBar_rightSubIcon);
        if (rightIconSrc != null) {
            setRightIcon(rightIconSrc);
        }
        if (leftIconSrc != null) {
            setLeftIcon(leftIconSrc);
        }
        if (rightSubIconSrc != null) {
            setRightSbuIcon(rightSubIconSrc);
        }
        CharSequence titleText = ta.getText(R.styleable.MyToolBar_titleText);
        CharSequence rightText = ta.getText(R.styleable.MyToolBar_rightText);
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
        // This is read before any setTitleText call below, because setTitleText checks it.
        titleUppercase = ta.getBoolean(R.styleable.MyToolBar_titleUppercase, false);
        if (titleText != null) {
            setTitleText(titleUppercase ? titleText.toString().toUpperCase() : titleText);
        } else {
            // If the superclass constructor sets a title, it goes through the overridden setTitle
            // while titleView is still null, so only titleText is stored. This branch pushes that
            // stored title into the view.
            if (this.titleText != null) {
                if (titleUppercase) {
                    this.titleText = this.titleText.toString().toUpperCase();
                }
                setTitleText(this.titleText);
            }
        }
        setHideLeftView(ta.getBoolean(R.styleable.MyToolBar_hideLeftView, false));
        // If the attribute is absent, the defaults are a white background, an 18sp title converted
        // to pixels, and the color333333 resource for both title and right text.
        setViewBackground(ta.getColor(R.styleable.MyToolBar_toolbarBackground, context.getResources().getColor(R.color.white)));
        setTitleTextSize(ta.getDimensionPixelSize(R.styleable.MyToolBar_titleTextSize, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics())));
        setTitleColor(ta.getColor(R.styleable.MyToolBar_toolbarTitleColor, context.getResources().getColor(R.color.color333333)));
        int rightTextColor = ta.getColor(R.styleable.MyToolBar_rightTextColor, context.getResources().getColor(R.color.color333333));
        setRightColor(rightTextColor);
        // Search mode shows the keyboard through ScreenUtil, so it is applied only at runtime and
        // not in the layout editor preview.
        if(!isInEditMode()) {
            setShowSearchView(ta.getBoolean(R.styleable.MyToolBar_showSearchView, false));
        }
        ta.recycle();
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public TextLanguageView getTitleView() {
        return titleView;
    }

    /**
     * Each child is looked up by id in the inflated layout. The title id comes from a library R
     * class, so the toolbar layout must contain a view with that id.
     */
    public final void initViews() {
        if (rootView == null) {
            rootView =  LayoutInflater.from(context).inflate(R.layout.toolbar, this);
            leftIcon = (ImageView) rootView.findViewById(R.id.iv_back);
            rightIcon = (ImageView) rootView.findViewById(R.id.iv_right);
            titleView = (TextLanguageView) rootView.findViewById(io.rong.imkit.R.id.tv_title);
            toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.tl_toolbar);
            searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
            searchEditText = (EditText) rootView.findViewById(R.id.et_search);
            searchDeleteIcon = (ImageView) rootView.findViewById(R.id.iv_search_delete);
            subRightIcon = (ImageView) rootView.findViewById(R.id.iv_sub_right);
            dividerView = rootView.findViewById(R.id.view_divider);
            rightTextView = rootView.findViewById(R.id.tv_right);
            initListeners();
        }
    }

    /**
     * 搜索栏清除按钮的点击事件监听
     *
     * @param listener
     */
    public void setEtDeleteClickListener(OnDeleteClickListener listener) {
        deleteClickListener = listener;
    }

    /**
     * 设置左边Icon的资源
     *
     * @param leftIcon 左边Icon的资源
     */
    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon.setImageDrawable(leftIcon);
    }

    /**
     * 设置右边Icon的资源
     *
     * @param rightIcon 右边Icon的资源
     */
    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon.setImageDrawable(rightIcon);
    }
    /**
     * 设置左边Icon的资源
     *
     * @param leftIcon 左边Icon的资源
     */
    public void setLeftIcon(@DrawableRes int leftIcon) {
        if(this.leftIcon!=null)
        this.leftIcon.setImageResource(leftIcon);
    }

    /**
     * 设置右边Icon的资源
     *
     * @param rightIcon 右边Icon的资源
     */
    public void setRightIcon(@DrawableRes int rightIcon) {
        this.rightIcon.setImageResource(rightIcon);
    }


    public void setOnEditTextListener(OnEditTextChangedListener listener) {
        editTextListener = listener;
    }

    /**
     * 设置右边监听事件
     *
     * @param listener
     */
    public void setOnRightClickListener(OnRightClickListener listener) {
        // The lambda reads the field at click time. A later setOnRightTvClickListener therefore
        // also changes what the right icon calls.
        rightClickListener = listener;
        rightIcon.setOnClickListener(v -> rightClickListener.onRightClick(v));
    }
    public void setOnRightTvClickListener(OnRightClickListener listener) {
        rightClickListener = listener;
        // Unlike the icon handler, this one captures the parameter, so the text keeps calling this
        // listener even if the field is replaced later.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick(view);
            }
        });
    }

    public void setOnSubRightClickListener(OnSubRightClickListener listener) {
        subRightClickListener = listener;
    }

    public void setOnTitleClickListener(MyToolBar.OnTitleClickListener listener) {
        titleClickListener = listener;
    }

    /**
     * 设置右边文字
     *
     * @param text
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /**
     * 设置右边文字颜色
     *
     * @param color
     */
    public void setRightTextColor(int color) {
        setRightColor(color);
    }

    /**
     * 设置右侧文字可不可点击
     *
     */
    public void setRightTvClickable(boolean clickable) {
        // The text color signals the clickable state: one parsed color when clickable, another
        // when not. Clickability itself is set afterwards on the same view.
        if (clickable) {
            //设置可点击，orange
            setRightColor(Color.parseColor("#FF9E00"));
        } else {
            //不可点击，  gray
            setRightColor(Color.parseColor("#333333"));
        }
        this.rightTextView.setClickable(clickable);
    }

    /**
     * 设置右边Icon是否可见
     *
     * @param visibility
     */
    public void setRightViewVisible(boolean visibility) {
        this.rightIcon.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setSearchHint(String hint) {
        searchEditText.setHint(hint);
    }



    /**
     * 该方法已经过时
     *
     * @param show
     */
    @Deprecated
    public void setShowSearchView(boolean show) {
        // Showing search hides the title, the right icon and the sub-right icon, focuses the box
        // and opens the keyboard.
        if (show) {
            searchLayout.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            rightIcon.setVisibility(GONE);
            subRightIcon.setVisibility(GONE);
            searchEditText.requestFocus();

            ScreenUtil.showKeyboard(searchEditText);
        } else {
            // Hiding clears the query, which fires the search TextWatcher and so calls
            // onTextChanged2 with empty text. It restores the title and right icon, but the
            // sub-right icon stays hidden.
            ScreenUtil.hideKeyboard(searchEditText);
            searchLayout.setVisibility(GONE);
            searchEditText.setText("");
            titleView.setVisibility(VISIBLE);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置显示在当前视图下面的view的颜色
     *
     * @param viewLineColor
     */
    public void setViewLineColor(int viewLineColor) {
        this.dividerView.setBackgroundColor(viewLineColor);
    }

    public void setSubRightViewRes(int res) {
        // A resource id of 0 is ignored, leaving the icon's image and visibility unchanged.
        if (res == 0) return;
        subRightIcon.setImageResource(res);
        subRightIcon.setVisibility(VISIBLE);
    }

    /**
     * Setting the drawable also makes the sub-right icon visible, so it appears whenever the
     * rightSubIcon attribute is given.
     */
    public void setRightSbuIcon(Drawable subRightIcon) {
        this.subRightIcon.setImageDrawable(subRightIcon);
        this.subRightIcon.setVisibility(VISIBLE);
    }

    /**
     * The title is set by id on the TextLanguageView, then resolved to a string and sent through
     * setTitle(CharSequence). That step stores it in titleText and rewrites the view text,
     * uppercased if titleUppercase is true.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        titleView.setTextById(resId);
        String s = StaticMethodKt.getResString(resId);
        setTitle(s);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    //是否隐藏左侧图标
    private void setHideLeftView(boolean hide) {
        // This only hides the icon. Passing false leaves the current visibility as it is, and
        // nothing in this class shows the icon again.
        if (hide) leftIcon.setVisibility(GONE);
    }

    //设置视图背景颜色
    public void setViewBackground(int Color) {
        this.toolbarLayout.setBackgroundColor(Color);
    }

    /**
     * 设置右边文字颜色
     *
     * @param color
     */
    private void setRightColor(int color) {
        rightTextView.setTextColor(color);
    }
    /**
     * 设置标题文字颜色
     *
     * @param color
     */
    private void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    private void setTitleText(CharSequence title) {
        this.titleText = title;
        if (title != null && titleUppercase) {
            title = title.toString().toUpperCase();
        }
        // The null check covers calls made before initViews, such as the superclass constructor's
        // setTitle.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    private void setTitleTextSize(int size){
        // The size is in pixels, matching the getDimensionPixelSize value from the constructor.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public final void initListeners() {
        // The back press happens first and the analytics event is logged afterwards. If the
        // context is not an Activity there is no back press, and className stays empty unless a
        // fragment is set.
        leftIcon.setOnClickListener(view -> {
            String className = "";
            if(context instanceof Activity) {
                className = ((Activity) context).getClass().getSimpleName();
                ((Activity)context).onBackPressed();
            }
            // A Fragment set through setFragment takes priority over the Activity for choosing the
            // analytics event. For example, RegisterFragment logs Signup_2Page/BackBtn even inside
            // a listed Activity.
            if(fragment != null){
                className = fragment.getClass().getSimpleName();
            }

            // A class name not listed here, including the empty string, logs nothing.
            switch (className){
                case "CheckPhoneActivity":
                    Analytics.logEventFull("PhoneNumberPage","BackBtn","","");
                    MobclickAgent.onEvent(context, "PhoneNumberPage", "BackBtn");
                    break;
                case "PhoneLoginActivity":
                    Analytics.logEventFull("PasswordLogin","BackBtn","","");
                    MobclickAgent.onEvent(context, "PasswordLogin", "BackBtn");
                    break;
                case "CodeLoginActivity":
                    Analytics.logEventFull("VerificationPage","BackBtn","","");
                    MobclickAgent.onEvent(context, "VerificationPage", "BackBtn");
                    break;
                case "RegisterFragment":
                    Analytics.logEventFull("Signup_2Page","BackBtn","","");
                    MobclickAgent.onEvent(context, "Signup_2Page", "BackBtn");
                    break;
                //钱包提现
                case "WithDrawNumActivity":
                    Analytics.logEventFull("WithdrawPageBounceCli","","","");
                    MobclickAgent.onEvent(context, "WithdrawPageBounceCli");
                    break;
                case "WalletWithDrawBindPhoneActivity":
                    Analytics.logEventFull("WithdrawSetpassMobilebindBounceCli","","","");
                    MobclickAgent.onEvent(context, "WithdrawSetpassMobilebindBounceCli");
                    break;
                case "UnicoWithDrawPassWordActiv":
                    Analytics.logEventFull("WithdrawSetpassPageBounceCli","","","");
                    MobclickAgent.onEvent(context, "WithdrawSetpassPageBounceCli");
                    break;
                //商城
                case "ShoppingActivity":
                    Analytics.logAction("MallReturnBtnCli");
                    MobclickAgent.onEvent(context, "MallReturnBtnCli");
                    break;
                //装备商城
                case "EquipmentActivity":
                    Analytics.logAction("EquipReturnBtnCli");
                    MobclickAgent.onEvent(context, "EquipReturnBtnCli");
                    break;
            }
        });
        titleView.setOnClickListener(view -> {
            if (null != titleClickListener) titleClickListener.onTitleClick(view);
        });
        subRightIcon.setOnClickListener(view -> {
            if (subRightClickListener != null) {
                subRightClickListener.onSubRightClick(view);
            }
        });

        searchDeleteIcon.setOnClickListener(v -> {
            // With an empty box the click does nothing, and deleteClickListener is not called.
            if (TextUtils.isEmpty(searchEditText.getText())) return;
            // Clearing the text also fires the TextWatcher below, so onTextChanged2 receives the
            // empty text before onDeleteClick runs.
            searchEditText.setText("");
            if (deleteClickListener != null) {
                deleteClickListener.onDeleteClick();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is called on every edit, including programmatic setText calls, with the
                // full new text.
                if (editTextListener != null) {
                    editTextListener.onTextChanged2(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public interface OnRightClickListener {
        void onRightClick(View view);
    }

    public interface OnSubRightClickListener {
        void onSubRightClick(View view);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    public interface OnTitleClickListener {
        void onTitleClick(View view);
    }

    public interface OnEditTextChangedListener {
        void onTextChanged2(CharSequence charSequence);
    }

    /**
     * Set this before the back icon is clicked so the fragment's class name chooses the analytics
     * event.
     */
    public Fragment fragment;
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
