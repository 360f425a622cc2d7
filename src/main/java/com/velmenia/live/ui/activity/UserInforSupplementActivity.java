/*
 * Collects a nickname, avatar, gender and birthday on one screen and sends them through
 * updateMember, then opens IndexActivity and finishes when errcode is 0. Each input callback (name
 * text, gender click, date OK, avatar pick) updates its field and calls refreshNextButton, which
 * enables tv_next only when all four are set. The date picker lives in constraintLayout: tapping
 * tx_birthday shows it, cancel hides it, and only OK copies the picked date into tx_birthday and
 * birthdayText. Skip and Next both submit the profile. Next also filters the nickname and shows a
 * loading overlay until the request ends.
 */
package com.velmenia.live.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.home.IndexActivity;
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper;
import com.velmenia.live.core.utils.extensions.ViewExtensionsKt;
import com.velmenia.live.data.been.ApiResult;

import dotc.common.BaseActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.AppConfig;
import app.live.DateConverter;
import app.live.ErrorReporter;
import app.live.FileChooser;
import app.live.GlideImageLoader;
import app.NicknameChecker;
import app.live.RxTransformers;
import app.live.Analytics;
import app.live.ToastUtil;

public class UserInforSupplementActivity extends BaseActivity {

    @BindView(R.id.iv_icon)
    public RoundedImageView iv_icon;

    @BindView(R.id.rg)
    public RadioGroup rg;

    @BindView(R.id.tv_next)
    public TextView tv_next;

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.tx_birthday)
    public TextView tx_birthday;

    @BindView(R.id.datePicker)
    public DatePicker datePicker;

    @BindView(R.id.constraintLayout)
    public ConstraintLayout constraintLayout;

    @BindView(R.id.cancel)
    public TextView cancel;

    @BindView(R.id.tvOk)
    public TextView tvOk;

    @BindView(R.id.mLoadingView)
    public ConstraintLayout mLoadingView;

    @BindView(R.id.mCheckIv)
    public ImageView mCheckIv;

    @BindView(R.id.iv_camera)
    public ImageView iv_camera;

    /**
     * Stays 0 until a radio button is clicked; onSexChoose then derives it from the button's
     * position.
     */
    private int gender = 0;
    /**
     * nickname starts as an empty string so that length() in the skip path has a value before any
     * typing; avatarPath stays null until a path is chosen.
     */
    private String nickname = "", avatarPath;
    /**
     * Set only by readBirthday, so the Next button stays disabled until the date picker's OK has
     * been pressed.
     */
    private String birthdayText;
    private Calendar birthdayCalendar;
    private boolean genderSelected = false, avatarUploaded = false;
    /**
     * These flags limit each guide analytics event to one send per activity instance.
     */
    private boolean guideAvatarSent = false, guideNextSent = false;
    private AnimationDrawable loadingAnimation;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_infor_supplement;
    }

    @Override
    public void loadData() {

        //获取日历的一个实例，里面包含了当前的年月日
        Calendar calendar = Calendar.getInstance();

        /**
         * public void init (int year, int monthOfYear, int dayOfMonth,
         OnDateChangedListener onDateChangedListener) {
         年。月。日。
         */
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //        Calendar.YEAR:年     Calendar.MONTH:月    Calendar.DAY_OF_MONTH:日（月中的某一天）
                        birthdayCalendar = Calendar.getInstance();
                        birthdayCalendar.set(year, monthOfYear, dayOfMonth);
                    }
                });

        // Capping at the current time keeps future birthdays out of the picker.
        datePicker.setMaxDate(new Date().getTime());

        // Blocking descendant focus stops the picker's inner text fields from taking focus and
        // opening the keyboard.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void initView() {
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so the keyboard is closed either way.
                ViewExtensionsKt.closeKeyBoard(UserInforSupplementActivity.this);
            }
        });
    }

    @OnClick({R.id.tv_skip, R.id.iv_icon, R.id.tv_next, R.id.tx_birthday, R.id.cancel, R.id.tvOk, R.id.iv_camera, R.id.tv_avatar})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                // Skip still requires a gender, though name, avatar and birthday may be left
                // empty.
                if (!genderSelected) {
                    ToastUtil.show(R.string.txt_square_dialog_select_sex_tip);
                    return;
                }
                Analytics.logEventFull("GuideSkipBtnCli", "", "", "");
                MobclickAgent.onEvent(activity, "GuideSkipBtnCli");
                // If the birthday text cannot be parsed, the stamp stays null and the profile is
                // sent without a birthday.
                String birthDayStamp = null;
                try {
                    birthDayStamp = DateConverter.dateToStamp(tx_birthday.getText().toString());

                } catch (ParseException e) {
                    e.printStackTrace();

                }

                // A one-character name such as "A" is sent as "", while "Al" is sent unchanged.
                if (nickname.length() < 2) {
                    nickname = ""; //昵称少于两个字时不提交
                }
                ApiManager.getInstance().getApiService().updateMember(ApiParams.getInstance().updateProfile(nickname, avatarPath, gender, null, birthDayStamp, null))
                        .compose(RxTransformers.bindToLifecycle(this))
                        .subscribe(new ApiObserver<ApiResult>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onSuccess(ApiResult data) {
                                // A non-zero errcode leaves the user on this screen without a
                                // message from this code.
                                if (data.errcode == 0) {
                                    AppConfig.getInstance().getUserBean().setProfilePicture(avatarPath);
                                    AppConfig.getInstance().getUserBean().setGender(gender);
                                    startActivity(new Intent(UserInforSupplementActivity.this, IndexActivity.class));
                                    finish();
                                }
                            }
                        });
                break;
            case R.id.iv_icon:
            case R.id.iv_camera:
            case R.id.tv_avatar:
                if (!guideAvatarSent) {
                    guideAvatarSent = true;
                    Analytics.logEventFull("GuideAvatarCli", "", "", "");
                    MobclickAgent.onEvent(activity, "GuideAvatarCli");
                }
                chooseAvatar();
                break;
            case R.id.tv_next:
                // Checked again here, even though the enabled state from refreshNextButton already
                // depends on genderSelected.
                if (!genderSelected) {
                    ToastUtil.show(R.string.txt_square_dialog_select_sex_tip);
                    return;
                }
                if (!guideNextSent) {
                    guideNextSent = true;
                    Analytics.logEventFull("GuideNextBtnCli", "", "", "");
                    MobclickAgent.onEvent(activity, "GuideNextBtnCli");
                }
                String brithTxt = null;
                try {
                    //转换成时间戳
                    brithTxt = DateConverter.dateToStamp(tx_birthday.getText().toString());
                    ErrorReporter.log("brithTxt----dateToStamp--" + brithTxt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The overlay is shown before the request, and both onError and onSuccess stop the
                // animation and hide it again.
                mLoadingView.setVisibility(View.VISIBLE); //loading界面显示
                // The cast requires mCheckIv's drawable to be an AnimationDrawable, or it throws
                // ClassCastException.
                loadingAnimation = (AnimationDrawable) mCheckIv.getDrawable();
                loadingAnimation.start();
                // Unlike skip, this path passes the nickname through the sensitive-word filter and
                // does not blank short names.
                ApiManager.getInstance().getApiService().updateMember(ApiParams.getInstance().updateProfile(SensitiveFilterHelper.INSTANCE.filterText(nickname), avatarPath, gender, null, brithTxt, null))

                        .compose(RxTransformers.bindToLifecycle(this))
                        .subscribe(new ApiObserver<ApiResult>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }
                                mLoadingView.setVisibility(View.GONE);

                            }

                            @Override
                            public void onSuccess(ApiResult data) {
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }
                                mLoadingView.setVisibility(View.GONE);
                                // Only on success is the local user bean updated, so the avatar
                                // path and gender are stored locally only after the server accepts
                                // them.
                                if (data.errcode == 0) {
                                    AppConfig.getInstance().getUserBean().setProfilePicture(avatarPath);
                                    AppConfig.getInstance().getUserBean().setGender(gender);
                                    startActivity(new Intent(UserInforSupplementActivity.this, IndexActivity.class));
                                    finish();
                                }
                            }
                        });
                break;

            case R.id.tx_birthday://点击出现年月日选择
                constraintLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.cancel:
                constraintLayout.setVisibility(View.GONE);
                break;

            case R.id.tvOk:
                // readBirthday reads the picker's current values directly, so the date shown is
                // whatever the picker displays when OK is pressed.
                tx_birthday.setText(readBirthday());
                constraintLayout.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick({R.id.rb1, R.id.rb2})
    public void onSexChoose(View view) {
        RadioButton radioButton = (RadioButton) view;
        radioButton.setChecked(true);
        // The button's index in rg plus one: the first child gives 1 and the second gives 2, while
        // a view that is not a direct child gives -1 and so 0.
        gender = rg.indexOfChild(radioButton) + 1;
        genderSelected = true;
        refreshNextButton();

        Analytics.logEventFull("GuideGenderCli", "", gender + "", "0保密、1男、2女");
        String genderDesc = "保密";
        switch (gender) {
            case 0:
                genderDesc = "保密";
                break;
            case 1:
                genderDesc = "男";
                break;
            case 2:
                genderDesc = "女";
                break;
        }
        MobclickAgent.onEvent(activity, "GuideGenderCli", genderDesc);
    }


    @OnTextChanged(value = R.id.et_name, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onNameChange(CharSequence s, int start, int before, int count) {
        // Reads the full current text from the field, so the value does not depend on the start,
        // before and count arguments.
        nickname = et_name.getText().toString();
        refreshNextButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself hides the soft keyboard for whichever view
        // currently has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN && v != null && v.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    private void refreshNextButton() {
        // All four must hold: for example, a valid name, a chosen gender and an uploaded avatar
        // still leave tv_next disabled until a birthday is confirmed.
        tv_next.setEnabled(NicknameChecker.isValid(nickname)
                && genderSelected
                && avatarUploaded
                && !TextUtils.isEmpty(birthdayText));
    }

    private String readBirthday() {
        birthdayCalendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar.MONTH, so they pass through unchanged;
        // month 0, day 5 formats as "-01-05" in the text.
        birthdayCalendar.set(datePicker.getYear(), //Calendar.YEAR   //    Calendar.MONTH:月
                datePicker.getMonth(), datePicker.getDayOfMonth());  //Calendar.DAY_OF_MONTH（月中的某一天）

        //使用java.text.SimpleDateFormat获取时间
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
        birthdayText = simpleFormatter.format(birthdayCalendar.getTime());
        refreshNextButton();
        return birthdayText;
    }


    private void chooseAvatar() {
        // Both callbacks mark the avatar as uploaded: onPathChosen stores the path that is later
        // submitted, and onFileChosen only shows a preview.
        FileChooser.create(getSupportFragmentManager(), this, new FileChooser.FileChooserCallback() {
            @Override
            public void onPathChosen(String path) {
                avatarPath = path;
                avatarUploaded = true;
                refreshNextButton();
            }

            @Override
            public void onFileChosen(File file) {
                avatarUploaded = true;
                refreshNextButton();
                GlideImageLoader.loadFile(file, iv_icon);
            }
        }, this).open();
    }
}
