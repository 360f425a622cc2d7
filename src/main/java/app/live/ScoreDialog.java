/*
 * Shows a five-star rating dialog that plays an attract animation and then lets the user choose
 * and submit a score. After the views are bound, the fifth star pulses. When the pulse ends, the
 * handler lights the stars one at a time and then clears them, with animStep as the step counter
 * they share. Any click on a wired view first stops that animation and then sets the score,
 * submits it, opens a feedback mail or closes the dialog. A submitted five opens the store listing
 * for this package, while lower scores show a toast. Submitted scores are then saved through
 * SharedPrefsUtil and logged.
 */
package app.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;

import java.util.Locale;

public class ScoreDialog extends BaseDialog {

    public ImageView cancelView;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    /**
     * Only used to defer the start of the pulse animation through its post queue.
     */
    public LottieAnimationView faceView;
    public TextView scoreText;
    public TextView commentView;
    /**
     * Chosen star count from 1 to 5; it stays 0 until a star is tapped, and the submit view
     * ignores taps while it is 0.
     */
    public int score = 0;
    /**
     * Held so that a click or dismiss can strip its end listener and end it without restarting the
     * star sequence.
     */
    public AnimatorSet scoreAnimator;
    /**
     * Number of the next star step for message 1; it is reset to 1 each time the pulse ends so
     * every run starts at the first star.
     */
    public int animStep = 1;
    // Message 1 lights the stars one after another, message 2 clears them again.
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the step, then advances it: animStep 1 gives case 1 and leaves 2, so
                    // five messages in a row light stars 1 to 5.
                    switch (animStep++ % 6) {
                        // Step 0 (animStep 6, 12, ...) lights nothing and posts no next message,
                        // so no chain continues from it.
                        case 0:
                            break;
                        case 1:
                            star1.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                            bounceStarView(star1);
                            // Each step's bounce takes 200 ms, so a 300 ms gap lets it finish
                            // before the next star starts.
                            sendMessageDelayed(obtainMessage(1), 300);
                            break;
                        case 2:
                            star2.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                            bounceStarView(star2);
                            sendMessageDelayed(obtainMessage(1), 300);
                            break;
                        case 3:
                            star3.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                            bounceStarView(star3);
                            sendMessageDelayed(obtainMessage(1), 300);
                            break;
                        case 4:
                            star4.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                            bounceStarView(star4);
                            sendMessageDelayed(obtainMessage(1), 300);
                            break;
                        case 5:
                            star5.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                            bounceStarView(star5);
                            // After the fifth star, nothing else is posted; the stars stay lit for
                            // one second and then message 2 clears them, ending the run.
                            handler.sendMessageDelayed(handler.obtainMessage(2), 1000);
                            break;
                    }
                    break;
                case 2:
                    // Drops any step still queued so that no star is lit again after the clear.
                    handler.removeCallbacksAndMessages(null);
                    star1.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star2.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star3.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star4.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star5.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    break;
            }
        }
    };


    public ScoreDialog(Activity context, String from) {
        super(context, from);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Without this, a pending step or clear, or the end of the pulse, could still change the
        // star views after the dialog is gone.
        handler.removeCallbacksAndMessages(null);
        if (scoreAnimator != null) {
            scoreAnimator.removeAllListeners();
            scoreAnimator.end();
        }
    }

    /**
     * Calls ExposureReporter.report with the dialog's context each time the dialog's window is
     * attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ExposureReporter.report(getContext());
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score_layout_score);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here looks inside the dialog's
     * layout; all star, text and cancel views share one listener.
     */
    public final void initViews() {
        faceView = findViewById(R.id.goldsdk_score_dialog_face);
        star1 = findViewById(R.id.goldsdk_score_star1);
        star2 = findViewById(R.id.goldsdk_score_star2);
        star3 = findViewById(R.id.goldsdk_score_star3);
        star4 = findViewById(R.id.goldsdk_score_star4);
        star5 = findViewById(R.id.goldsdk_score_star5);
        cancelView = findViewById(R.id.iv_cancel);
        scoreText = findViewById(R.id.tv_score);
        commentView = findViewById(R.id.tv_comment);
        // Deferred through the view's queue, so the pulse starts after onCreate returns and not
        // while views are still being bound.
        faceView.post(new Runnable() {
            @Override
            public void run() {
                playLastStarAnimation();
            }
        });
        star1.setOnClickListener(starClickListener);
        star2.setOnClickListener(starClickListener);
        star3.setOnClickListener(starClickListener);
        star4.setOnClickListener(starClickListener);
        star5.setOnClickListener(starClickListener);
        scoreText.setOnClickListener(starClickListener);
        commentView.setOnClickListener(starClickListener);
        cancelView.setOnClickListener(starClickListener);

    }

    /**
     * Every click, including cancel and submit, first stops the animation chain; removing the
     * listeners before end() matters because end() fires onAnimationEnd, which would restart the
     * star sequence.
     */
    public View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.removeCallbacksAndMessages(null);
            if (scoreAnimator != null) {
                scoreAnimator.removeAllListeners();
                scoreAnimator.end();
            }
            switch (v.getId()) {
                // Each star case lights that star and every star before it and dims the rest, so
                // tapping star 3 after star 5 leaves exactly three lit and sets score to 3.
                case R.id.goldsdk_score_star1:
                    star1.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star2.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star3.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star4.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star5.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    score = 1;
                    break;
                case R.id.goldsdk_score_star2:
                    star1.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star2.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star3.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star4.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star5.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    score = 2;
                    break;
                case R.id.goldsdk_score_star3:
                    star1.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star2.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star3.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star4.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    star5.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    score = 3;
                    break;
                case R.id.goldsdk_score_star4:
                    star1.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star2.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star3.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star4.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star5.setImageResource(R.mipmap.goldsdk_score_star_uncheck_score);
                    score = 4;
                    break;
                case R.id.goldsdk_score_star5:
                    star1.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star2.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star3.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star4.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    star5.setImageResource(R.mipmap.goldsdk_score_star_check_score);
                    score = 5;
                    break;
                // Closes without saving a score and logs only the cancel event.
                case R.id.iv_cancel:
                    dismiss();
                    Analytics.logEventFull("ScorePop", "cancel", "", "");
                    MobclickAgent.onEvent(AppContextProvider.getContext(), "ScorePop");
                    break;
                case R.id.tv_score:
                    // Returns before dismiss, so tapping submit with no star chosen leaves the
                    // dialog open and saves nothing.
                    if (score == 0) {
                        return;
                    }
                    // Only a score of 5 passes this test; scores 1 to 4 take the toast branch.
                    if (score > 4) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        // The market scheme targets this app's own package name; with no app to
                        // handle it, the exception is printed and the dialog still closes below.
                        goToMarket.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                        try {
                            getContext().startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(R.string.score_response);
                    }
                    // The dialog closes before the score is stored and logged, whichever branch
                    // ran above.
                    dismiss();
                    SharedPrefsUtil.getInstance().setScoreCount(score);
                    SharedPrefsUtil.getInstance().saveScoreVersion();
                    // The event label and value come from the score: a score of 3 logs "3Star"
                    // with value "3".
                    Analytics.logEventFull("ScorePopStar", score + "Star", score + "", "");

                    MobclickAgent.onEvent(AppContextProvider.getContext(), "ScorePopStar");
                    break;
                // Starts the mail chooser before closing the dialog, then logs a comment event
                // under the same name that cancel uses.
                case R.id.tv_comment:
                    sendFeedbackEmail();
                    dismiss();
                    Analytics.logEventFull("ScorePop", "comment", "", "");
                    MobclickAgent.onEvent(AppContextProvider.getContext(), "ScorePop");
                    break;
            }
        }
    };



    /**
     * Builds a send intent for a plain mail message addressed to the fixed support address, adds
     * device details in the body and shows a chooser.
     */
    public final void sendFeedbackEmail() {
        Uri uri = Uri.parse("mailto:" + "support@app.example");
        String[] address = {"support@app.example"};
        Intent intent = new Intent(Intent.ACTION_SEND, uri);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, address);
        try {
            // The subject carries the installed versionName; if the package lookup throws, the
            // fixed "1.0.0" suffix is used instead.
            PackageInfo packageInfo = getContext().getApplicationContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-Sample App" + " v" + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-Sample App" + " v" + "1.0.0");
        }
        // This line holds the default locale's country code, which is reported under the label
        // "language".
        String language = Locale.getDefault().getCountry();
        String phoneBrand = Build.BRAND;
        String phoneModel = Build.MODEL;
        String phoneVersion = Build.VERSION.RELEASE;
        // Empty brand, model, release or country values are written as empty text after their
        // labels rather than skipped.
        String str = "\r\n\r\n phoneBrand = " + (TextUtils.isEmpty(phoneBrand) ? "" : phoneBrand)
                + "\r\n phoneModel = " + (TextUtils.isEmpty(phoneModel) ? "" : phoneModel)
                + "\r\n phoneVersion = " + (TextUtils.isEmpty(phoneVersion) ? "" : phoneVersion)
                + "\r\n language = " + (TextUtils.isEmpty(language) ? "" : language);
        intent.putExtra(Intent.EXTRA_TEXT, str);
        // The chooser intent replaces the send intent, so the user picks a mail app each time.
        intent = Intent.createChooser(intent, getContext().getString(R.string.select_email_app));
        getContext().startActivity(intent);
    }

    /**
     * Scales the view from 1.0 to 1.2 and back on both axes in 200 ms; the set is not kept, so it
     * runs to its end on its own.
     */
    public final void bounceStarView(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "ScaleX", 1.0f, 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "ScaleY", 1.0f, 1.2f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(scaleX, scaleY);
        set.start();
    }

    /**
     * Pulses only the fifth star and, when the pulse ends, starts the handler's star sequence from
     * step 1.
     */
    public final void playLastStarAnimation() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(star5, "scaleX", 1.0f, 1.1f, 1.0f);
        // A repeat count of 3 gives four passes of 200 ms, so the pulse lasts about 800 ms; the
        // stars then light at about 0.8, 1.1, 1.4, 1.7 and 2.0 s, and they clear at about 3.0 s.
        scaleX.setRepeatCount(3);
        scaleX.setDuration(200);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(star5, "scaleY", 1.0f, 1.1f, 1.0f);
        scaleY.setRepeatCount(3);
        scaleY.setDuration(200);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scoreAnimator = new AnimatorSet();
        scoreAnimator.playTogether(scaleX, scaleY);
        scoreAnimator.setInterpolator(new LinearInterpolator());
        scoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears any queued steps and resets the counter before sending message 1, so that
                // only one run is ever in progress.
                handler.removeCallbacksAndMessages(null);
                animStep = 1;
                handler.sendMessage(handler.obtainMessage(1));
            }
        });
        scoreAnimator.start();
    }

}
