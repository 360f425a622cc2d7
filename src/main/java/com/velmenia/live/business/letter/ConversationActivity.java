/*
 * Runs the private chat screen with one member. initView reads targetId and title from the
 * launching intent's data URI and keeps its extras as args, then sets up the toolbar, the follow
 * button and the block-dialog trigger. It finishes the activity when there is no data URI.
 * loadData needs initView to have run first, because it uses targetId and args to build the URI
 * for the embedded conversation fragment, then requests the block and follow status. blackFlag and
 * followFlag are filled from that status reply and from the block dialog's callbacks, and
 * blackFlag is passed to the dialog each time it is shown.
 */
package com.velmenia.live.business.letter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.ChaterStatusBeen;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;

import io.rong.imlib.model.Conversation;

import app.live.AppConfig;
import app.live.Analytics;
import app.live.ApiManager;
import app.live.ApiObserver;
import app.live.ChatBlockDialog;
import app.live.ChatConversationHelper;
import app.live.ChatPresenter;
import app.live.ChatViewListener;
import androidx.fragment.app.FragmentManager;
import app.live.AppLogger;
import app.live.ReturnCallback;
import app.live.RxTransformers;
import app.live.StatusBarUtil;
import app.live.UnitValue;
import androidx.lifecycle.ViewModelProviders;

public class ConversationActivity extends BaseActivity implements ChatViewListener, ChatBlockDialog.Listener {

    public FragmentManager fragmentManager;

    public String title;
    /**
     * Intent extras; read only through getArgument, so a null bundle yields null for every key
     * instead of throwing.
     */
    public Bundle args;
    /**
     * Starts false and is updated by the status reply and by the blacklist callbacks; it is passed
     * to the block dialog on every show.
     */
    public boolean blackFlag = false;
    /**
     * Starts true and changes only when a status reply with errcode 0 arrives.
     */
    public boolean followFlag = true;

    /**
     * Created on the first showBlockDialog call and reused after that.
     */
    public ChatBlockDialog blockDialog;

    public MyToolBar toolBar;
    public View followView;

    public ChatPresenter viewModel;

    public String targetId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    public void loadData() {
        try {
            fragmentManager = getSupportFragmentManager();
            // The fragment is declared in the layout under R.id.conversation, so it is looked up
            // rather than added here.
            SubConversationFragment subConversationFragment = (SubConversationFragment) fragmentManager.findFragmentById(R.id.conversation);
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(Conversation.ConversationType.PRIVATE.getName())
                    .appendQueryParameter("memberId", getArgument("memberId"))
                    .appendQueryParameter("headImg", getArgument("headImg"))
                    .appendQueryParameter("targetId", targetId)
                    .build();
            subConversationFragment.setUri(uri);

            // The status request comes last in the try block, so if any earlier step throws it is
            // never sent.
            loadChatStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Without a data URI none of the fields below are set and the activity finishes.
        if (intent != null && intent.getData() != null) {
            // The presenter is scoped to this activity, so followUser uses this instance.
            viewModel = ViewModelProviders.of(this).get(ChatPresenter.class);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.setLightMode(true, this);
            targetId = intent.getData().getQueryParameter("targetId");
            title = intent.getData().getQueryParameter("title");
            args = intent.getExtras();

            toolBar = findViewById(R.id.myToolBar);
            followView = findViewById(R.id.tv_letter_follow);
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member id is read when the button is clicked; a missing extra makes the
                    // click do nothing.
                    String followMember = getArgument("memberId");
                    if (followMember != null) {
                        followUser(followMember);
                    }
                }
            });

            String contentTitle = getString(R.string.letter_msg_from_strangers);
            // A null or empty title falls back to the stranger-message string.
            if (TextUtils.isEmpty(title)) {
                toolBar.setTitle(contentTitle);
            } else {
                toolBar.setTitle(title);
            }
            toolBar.setOnRightClickListener(view -> {
                showBlockDialog();
            });

            // Reads targetId from the URI again; the returned value is not used here.
            ChatConversationHelper.getConversationPreference(intent.getData().getQueryParameter("targetId"));
        } else {
            finish();
        }
    }

    /**
     * Builds the dialog once, using the current user's room number, and shows it on every call.
     * blackFlag is pushed again before each show because it may have changed after the dialog was
     * built. Each click is also logged to both analytics services.
     */
    public final void showBlockDialog() {
        if (blockDialog == null) {
            int roomNo = AppConfig.getInstance().getUserBean().getRoomNo();
            blockDialog = ChatBlockDialog.newInstance(this, this, getArgument("memberId"), title, "1",
                    String.valueOf(roomNo), blackFlag);
            blockDialog.setListener(this);
        }
        blockDialog.setBlackFlag(blackFlag);
        blockDialog.showDialog();

        Analytics.logEvent("MsgBlockCli");
        MobclickAgent.onEvent(this, "MsgBlockCli");
    }

    @Override
    public void onBlacklistSuccess() {
        // Keeps the flag in step so the next showBlockDialog opens the dialog in the blocked
        // state.
        blackFlag = true;

        AppLogger.debug("私信：拉黑成功");
    }

    @Override
    public void onRemoveBlacklistSuccess() {
        blackFlag = false;

        AppLogger.debug("私信：移除黑名单成功");
    }

    /**
     * The show, dismiss and cancel callbacks need no handling on this screen.
     */
    @Override
    public void onDialogShow() {

    }

    @Override
    public void onDialogDismiss() {

    }

    @Override
    public void onDialogCancel() {

    }

    /**
     * Returns null when there are no extras or when the key is absent.
     */
    public final String getArgument(String key) {
        if (args == null) {
            return null;
        }
        return args.getString(key);
    }

    /**
     * Asks the server for this member's block and follow status. The request is bound to this
     * activity's lifecycle, and only a reply with errcode 0 is applied. A flag value of 1 means
     * true and any other value means false. When the user already follows the member, the follow
     * button is hidden. Otherwise a title longer than 7 characters is cut, for example
     * "ABCDEFGHIJ" becomes "ABCDEFG...", and the button is shown.
     */
    public final void loadChatStatus() {
        ApiManager.getInstance()
                .getApiService()
                .checkChaterStatus(getArgument("memberId"))
                .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<ApiResult<ChaterStatusBeen>>() {
                    @Override
                    public void onSuccess(ApiResult<ChaterStatusBeen> result) {
                        if (result.errcode == 0) {
                            blackFlag = result.data.getBlackFlag() == 1;
                            followFlag = result.data.getFollowFlag() == 1;

                            AppLogger.debug("私信： blackFlag-" + blackFlag + ", followFlag: " + followFlag);

                            if (followFlag) {
                                followView.setVisibility(View.GONE);
                            } else {
                                if (title != null && title.length() > 7) {
                                    // This overwrites the title field itself, so a block dialog
                                    // created after this point receives the shortened title.
                                    title = title.substring(0, 7) + "...";
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    toolBar.setTitle(title);
                                }
                                followView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Logs the follow click to both analytics services and hands the follow to the presenter. The
     * callback hides the button, and the null check guards against a callback that arrives when
     * the view was never set.
     */
    public final void followUser(String memberId) {
        Analytics.logEvent("StrangerMsgFollow");
        MobclickAgent.onEvent(this, "StrangerMsgFollow");
        viewModel.followUser(this, memberId, new ReturnCallback<UnitValue>() {
            @Override
            public UnitValue invoke() {
                if (followView != null) {
                    followView.setVisibility(View.GONE);
                }

                // The callback's return value carries no data, so null is returned.
                return null;
            }
        });
    }
}
