/*
 * A top-gravity dialog for entering a six-digit withdrawal password into a PasswordEditText.
 * newInstance stores a screen y, and initView positions the 165dp-tall window so its bottom edge
 * sits at that y. A TextWatcher keeps the input numeric and at most six characters, and reports
 * the full password to the listener once per entry. The submitted flag blocks repeat reports until
 * dismiss or clearPassword resets it. The listener also receives forget-password clicks. The
 * keyboard is shown shortly after setup and hidden on pause.
 */
package com.velmenia.live.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.live.BaseDialogFragment;

public class WithdrawPasswordConfirmDialogFragment extends BaseDialogFragment {
    @BindView(R.id.pass_word_view)
    public PasswordEditText mPwdEt;
    @BindView(R.id.with_draw_confirm_close)
    public ImageView mCloseImage;
    @BindView(R.id.forget_pwd_tv)
    public TextView mForgetPwdTv;

    public PasswordConfirmListener listener;

    public int dialogY;
    public String password;

    public InputMethodManager inputMethodManager;

    /**
     * Set when a six-digit password has been reported, so later watcher callbacks with six digits
     * do not report again.
     */
    public boolean submitted = false;


    public static WithdrawPasswordConfirmDialogFragment newInstance(int y) {
        WithdrawPasswordConfirmDialogFragment fragment = new WithdrawPasswordConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("y", y);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        submitted = false;
    }

    /**
     * Emptying the box and clearing submitted lets the user enter and submit again. Nothing
     * happens before the view is bound.
     */
    public void clearPassword(){
        if(mPwdEt != null){
            mPwdEt.setText("");
            submitted = false;
        }
    }
    public void setListener(PasswordConfirmListener listener) {
        // A null argument is ignored and keeps any earlier listener.
        if (listener != null) this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.with_draw_password_confirm_layout;
    }

    @Override
    public void initView() {
        // The window's top is placed 165dp above the given y. For example, y = 1200 with
        // dp2px(165) = 495 gives dialogY = 705, so the window covers 705 to 1200.
        dialogY = getArguments().getInt("y") - StaticMethodKt.dp2px(165);
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = StaticMethodKt.dp2px(165);
        lp.gravity = Gravity.TOP;
        lp.y = dialogY;

        window.setAttributes(lp);
        // Kept in a field because onPause also uses it, so initView must run before the first
        // onPause.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Returning on empty text also ends the watcher re-run that follows clearPassword.
                if(TextUtils.isEmpty(editable.toString())){
                    return;
                }
                // The last character is dropped. setText re-runs this watcher, so this repeats
                // until the text is numeric or empty.
                if(!isNumeric(editable.toString())){
                    mPwdEt.setText(editable.toString().substring(0,editable.toString().length()-1));
                    return;
                }
                // A six-digit entry is reported only if a listener is set and nothing was
                // submitted. With no listener, submitted stays false.
                if(editable.toString().length() == 6) {
                    if(submitted) return;
                    if(listener != null){
                        submitted = true;
                        listener.onPasswordComplete(editable.toString());
                    }
                    password = editable.toString();
                }else if(editable.toString().length() > 6){
                    // Cutting the text to six characters re-runs the watcher on the shortened
                    // text, and that run reports the six digits.
                    mPwdEt.setText(editable.toString().substring(0,6));
                    password = editable.toString().substring(0,6);
                }else {
                    password = editable.toString();
                }
            }
        });

        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The keyboard request is delayed by 100 ms, giving the dialog's input view time to
        // attach.
        mPwdEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(mPwdEt, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        mForgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onForgetPasswordClick();
                }
            }
        });
    }

    /**
     * The pattern "[0-9]*" also matches an empty string. The watcher never calls this with empty
     * text.
     */
    public final boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * The offset is added to the base dialogY from initView. For example, 705 with an offset of
     * -300 moves the window top to 405. Nothing happens while no dialog exists.
     */
    public void setWindowOffset(int offset) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = dialogY + offset;
            window.setAttributes(lp);
        }
    }

    public boolean destroyed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard is hidden using the host Activity's decor view token.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public Dialog createDialog() {
        return new Dialog(getActivity(), R.style.dialog2);
    }



    public boolean isDestroyed() {
        return destroyed;
    }

    /** True when no dialog of this fragment is on screen. */
    public boolean isDismissed() {
        return getDialog() == null || !getDialog().isShowing();
    }


    public interface PasswordConfirmListener {
        void onPasswordComplete(String pwd);

        void onForgetPasswordClick();
    }


}
