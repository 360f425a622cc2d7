package app.live;

import live.ApiParams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.letter.PrivateLetterListBean;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

/**
 * 聊天会话帮助类
 */

public class ChatConversationHelper {
    public static List<String> conversationIds;

    /**
     * @param context
     * @param reportedUserId 受举报人用户Id
     */
    public static void reportUser(Context context, String reportedUserId) {
        sendReportRequest(context, reportedUserId);
    }

    public static void sendReportRequest(Context context, String reportedUserId) {
        ApiManager.getInstance().getApiService()
                .cancelRoomBlack(ApiParams.getInstance().requestBlack(String.valueOf(AppConfig.getInstance().getUserBean().getRoomNo()), reportedUserId, "1"))
                .compose(RxTransformers.bindLifecycle((ActivityLifecycleSource) context))
                .subscribe(new ApiObserver<ApiResult>(context) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        if (apiResult.errcode != 0)
                            ToastUtil.show(apiResult.msg);
                        else
                            ((ChatBlockDialog.Listener) context).onRemoveBlacklistSuccess();
                    }
                });

    }

    public static void installConversationListener(List<PrivateLetterListBean.PeopleBean> peopleBeanList) {
        setConversationListener(peopleBeanList);
    }

    public static void showIgnoreAllDialog(final Context context, FragmentManager fragmentManager) {
        final FirstChargeDialog dialog = FirstChargeDialog.Companion.newInstance();
        dialog.setTitle(context.getString(com.velmenia.live.R.string.letter_ignore));
        dialog.setContent(context.getString(com.velmenia.live.R.string.letter_ignore_tips));
        dialog.setNegativeButton(context.getString(com.velmenia.live.R.string.letter_cancel), false, new ReturnCallback<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                dialog.dismiss();
                Analytics.logEvent("MsgAllReadPop");
                MobclickAgent.onEvent(context, "MsgAllReadPop");
                return null;
            }
        });
        dialog.setPositiveButton(context.getString(com.velmenia.live.R.string.letter_confirm), true, new ReturnCallback<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                dialog.dismiss();
                clearAllUnreadStatus();
                Analytics.logEvent("MsgAllReadPop");
                MobclickAgent.onEvent(context, "MsgAllReadPop");
                return null;
            }
        });
        dialog.show(fragmentManager, "IgnoreDialog");
    }

    /**
     * 设置会话列表监听
     */
    public static void setConversationListener(final List<PrivateLetterListBean.PeopleBean> peopleList) {
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(final Context context, View view, UIConversation uiConversation) {
                Analytics.logEvent("MsgListCli");
                MobclickAgent.onEvent(context, "MsgListCli");
                boolean isFind = false;
                for (PrivateLetterListBean.PeopleBean bean : peopleList) {
                    if (bean.getRongCloudId().equals(uiConversation.getConversationTargetId()) || bean.getRoomNo().equals(uiConversation.getConversationTargetId())) {
                        Bundle chatBundle = new Bundle();
                        chatBundle.putString("memberId", bean.getMemberId());
                        chatBundle.putString("headImg", bean.getHeadImg());
                        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle(), chatBundle);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {//如果列表中没有该会话对象，则动态查询该用户信息。
                    conversationIds.add(uiConversation.getConversationTargetId());
                    ApiManager.getInstance().getApiService()
                            .getPrivateLetterList(ApiParams.getInstance().requestPhones(conversationIds))
                            .compose(RxTransformers.bindLifecycle((ActivityLifecycleSource) context))
                            .subscribe(new ApiObserver<ApiResult<PrivateLetterListBean>>() {
                                @Override
                                public void onSuccess(ApiResult<PrivateLetterListBean> apiResult) {
                                    if (apiResult.errcode == 0) {
                                        //合并好友和陌生人
                                        List<PrivateLetterListBean.PeopleBean> friendList = apiResult.data.getFriendList();
                                        List<PrivateLetterListBean.PeopleBean> strangeList = apiResult.data.getStrangeList();
                                        List<PrivateLetterListBean.PeopleBean> beanList = new ArrayList<PrivateLetterListBean.PeopleBean>();
                                        beanList.addAll(friendList);
                                        beanList.addAll(strangeList);
                                        for (PrivateLetterListBean.PeopleBean bean : beanList) {
                                            if (bean.getRongCloudId().equals(uiConversation.getConversationTargetId()) || bean.getRoomNo().equals(uiConversation.getConversationTargetId())) {
                                                Bundle chatBundle = new Bundle();
                                                chatBundle.putString("memberId", bean.getMemberId());
                                                chatBundle.putString("headImg", bean.getHeadImg());
                                                RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle(), chatBundle);
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                }
                return true;
            }

            @Override
            public boolean onConversationLongClick(final Context context, View view, UIConversation uiConversation) {
                Analytics.logEvent("MsgDeleted");
                MobclickAgent.onEvent(context, "MsgDeleted");
                if (uiConversation.getConversationTargetId().equals("STRANGER_TARGET_ITEM_ID")) {//如果是陌生人列表
                    AppLogger.log("私信：陌生人列表长按");
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, final String chatWithRoomNo) {
                String memberId = "0";
                for (PrivateLetterListBean.PeopleBean bean : peopleList) {
                    if (bean.getRoomNo().equals(chatWithRoomNo) || bean.getRongCloudId().equals(chatWithRoomNo)) {
                        memberId = bean.getMemberId();
                        break;
                    }
                }
                UnicoPersonalInfoActivity.Companion.start(context, Integer.valueOf(memberId));
                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }
        });


    }

    @SuppressLint("StringFormatInvalid")
    public static void showUnblockDialog(final Context context, FragmentManager fragmentManager, String targetName, final String targetId) {
        final FirstChargeDialog dialog = FirstChargeDialog.Companion.newInstance();
        dialog.setTitle(context.getString(com.velmenia.live.R.string.letter_unblock));
        dialog.setContent(context.getString(com.velmenia.live.R.string.letter_unblock_tips, targetName));
        dialog.setNegativeButton(context.getString(com.velmenia.live.R.string.letter_cancel), false, new ReturnCallback<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                dialog.dismiss();
                return null;
            }
        });
        dialog.setPositiveButton(context.getString(com.velmenia.live.R.string.letter_confirm), true, new ReturnCallback<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                dialog.dismiss();
                reportUser(context, targetId);
                return null;
            }
        });
        dialog.show(fragmentManager, "UnblockDialog");
    }

    /**
     * 清除私聊会话列表所有未读标记
     */
    public static <T extends ConversationListFragment> void clearAllUnreadStatus() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversationList) {
                if (conversationList != null && conversationList.size() > 0) {
                    for (Conversation conversation : conversationList) {
                        RongIM.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), null);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        }, Conversation.ConversationType.PRIVATE);
    }

    public static void loadPrivateConversations(final Context context, final List<Conversation> conversationList, IHistoryDataResultCallback<List<Conversation>> historyDataResultCallback) {
        conversationIds = new ArrayList<>();
        final List<Conversation> needShowConversationList = new ArrayList<>();
        //罗列需要请求用户数据的会话Id。
        final List<String> chatRoomNoIdList = new ArrayList<>();
        if (conversationList == null)
            return;
        for (Conversation conversation : conversationList) {
            conversation.setConversationTitle("");
            chatRoomNoIdList.add(conversation.getTargetId());
            conversationIds.add(conversation.getTargetId());
        }
        ApiManager.getInstance().getApiService()
                .getPrivateLetterList(ApiParams.getInstance().requestPhones(chatRoomNoIdList))
                .compose(RxTransformers.bindLifecycle((ActivityLifecycleSource) context))
                .subscribe(new ApiObserver<ApiResult<PrivateLetterListBean>>(context, false) {
                    @Override
                    public void onSuccess(ApiResult<PrivateLetterListBean> apiResult) {
                        EventBus.getDefault().postSticky(new StartInitFailedEvent());
                        if (apiResult.errcode == 0) {
                            //合并好友和陌生人
                            List<PrivateLetterListBean.PeopleBean> friendList = apiResult.data.getFriendList();
                            List<PrivateLetterListBean.PeopleBean> strangeList = apiResult.data.getStrangeList();
                            List<PrivateLetterListBean.PeopleBean> beanList = new ArrayList<PrivateLetterListBean.PeopleBean>();
                            beanList.addAll(friendList);
                            beanList.addAll(strangeList);
                            installConversationListener(beanList);

                            for (Conversation conversation : conversationList) {
                                for (PrivateLetterListBean.PeopleBean bean : beanList) {
                                    if (bean.getRongCloudId().equals(conversation.getTargetId()) || bean.getRoomNo().equals(conversation.getTargetId())) {
                                        conversation.setPortraitUrl(bean.getHeadImg());
                                        conversation.setConversationTitle(bean.getNickName());
                                        needShowConversationList.add(conversation);
                                        break;
                                    }
                                }
                            }
                            historyDataResultCallback.onResult(needShowConversationList);
                            AppLogger.log("私信列表:" + needShowConversationList.size());
                        } else {
                            historyDataResultCallback.onResult(new ArrayList<Conversation>());
                        }
                    }

                });
    }


    /**
     * 获取聊天列表数据
     *
     * @param context
     * @param historyDataResultCallback
     */
    public static void fetchConversationList(final Context context, Conversation.ConversationType[] conversationTypes, final IHistoryDataResultCallback<List<Conversation>> historyDataResultCallback) {
        if (context == null) return;
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversationList) {
                if (conversationList == null || conversationList.size() == 0) {
                    View emptyView = ((Activity) context).findViewById(com.velmenia.live.R.id.rc_conversation_list_empty_layout);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    EventBus.getDefault().postSticky(new StartInitFailedEvent());
                    return;
                }
                loadPrivateConversations(context, conversationList, historyDataResultCallback);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                historyDataResultCallback.onResult(new ArrayList<Conversation>());
            }
        }, conversationTypes);
    }


    /**
     * 设置未读角标显示数量
     *
     * @param unreadCount
     */
    public static void setUnreadBadge(TextView tvUnread, int unreadCount) {
        if (unreadCount > 0) {
            String unreadString = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
            tvUnread.setText(unreadString);
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.GONE);
        }
    }

    public static String getConversationPreference(final String key) {
        SharedPreferences sharedPreferences = AppContextProvider.getContext().getSharedPreferences("CONVERSATION_SP_NAME", Context.MODE_PRIVATE);
        String preference = sharedPreferences.getString(key, "");
        return preference;
    }
}
