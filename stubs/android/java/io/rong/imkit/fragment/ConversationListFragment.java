// Stand-in for RongCloud IMKit 2.x ConversationListFragment, in-process, for running under Robolectric.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The conversation list. Its view is the app's layout "rc_fr_conversationlist" when the app has
 * one (the first ListView in it holds the list), otherwise a plain ListView. Header views from
 * onAddHeaderView come first. After the view is created, initFragment(uri) reads the conversation
 * types from the URI's query parameter names (all but chat rooms when there are none) and loads
 * the list through getConversationList, and loads it again on each message received, sent from a
 * conversation screen or read (its unread marks cleared) while the view is up. A click goes to the
 * ConversationListBehaviorListener, and opens the conversation unless the listener handled it.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ConversationListAdapter adapter;
    private Conversation.ConversationType[] conversationTypes = defaultTypes();

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = FragmentSupport.inflateAppLayout(inflater, container, "rc_fr_conversationlist");
        ListView list = root == null ? null : FragmentSupport.findFirst(root, ListView.class);
        if (list == null) {
            list = new ListView(context);
            ViewGroup group = FragmentSupport.container(context, root);
            group.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            root = group;
        }
        List<View> headers = onAddHeaderView();
        if (headers != null) {
            for (View header : headers) {
                list.addHeaderView(header);
            }
        }
        adapter = onResolveAdapter(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof UIConversation) {
                    onConversationClick(view, (UIConversation) item);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                RongIM.ConversationListBehaviorListener listener =
                        RongContext.getInstance().getConversationListBehaviorListener();
                return item instanceof UIConversation && listener != null
                        && listener.onConversationLongClick(view.getContext(), view, (UIConversation) item);
            }
        });
        return root;
    }

    private void onConversationClick(View view, UIConversation conversation) {
        Context context = view.getContext();
        RongIM.ConversationListBehaviorListener listener =
                RongContext.getInstance().getConversationListBehaviorListener();
        if (listener != null && listener.onConversationClick(context, view, conversation)) {
            return;
        }
        RongIM.getInstance().startConversation(context, conversation.getConversationType(),
                conversation.getConversationTargetId(), conversation.getUIConversationTitle(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OPEN.add(this);
        initFragment(uri);
    }

    @Override
    public void onDestroyView() {
        OPEN.remove(this);
        super.onDestroyView();
    }

    /** The lists whose view is up: they load again when a message is received, sent or read. */
    private static final java.util.Set<ConversationListFragment> OPEN =
            java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<ConversationListFragment>());

    /**
     * Not an IMKit member: RongIM calls it on each received message and cleared unread status, the
     * conversation screen on each sent message (on the main thread), as IMKit's own events do.
     */
    public static void reloadOpen() {
        for (ConversationListFragment open : new ArrayList<>(OPEN)) {
            open.onLoad();
        }
    }

    /** Reads the conversation types from the URI and loads the list. */
    public void initFragment(Uri uri) {
        conversationTypes = typesOf(uri);
        onLoad();
    }

    /** Loads the list again. */
    public void onLoad() {
        getConversationList(conversationTypes, new IHistoryDataResultCallback<List<Conversation>>() {
            @Override
            public void onResult(final List<Conversation> data) {
                FragmentSupport.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        show(data);
                    }
                });
            }
        }, true);
    }

    private void show(List<Conversation> data) {
        if (adapter == null) {
            return;
        }
        List<UIConversation> items = new ArrayList<>();
        if (data != null) {
            for (Conversation conversation : data) {
                items.add(UIConversation.obtain(conversation));
            }
        }
        adapter.clear();
        adapter.addCollection(items);
        adapter.notifyDataSetChanged();
    }

    /** Asks the IM client for the conversations of those types; an override may filter them. */
    public void getConversationList(Conversation.ConversationType[] conversationTypes,
                                    final IHistoryDataResultCallback<List<Conversation>> callback,
                                    boolean isLoadMore) {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> result) {
                callback.onResult(result);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onResult(new ArrayList<Conversation>());
            }
        }, conversationTypes);
    }

    /** The views shown above the list; a mutable list an override may add to. */
    public List<View> onAddHeaderView() {
        return new ArrayList<>();
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    private static Conversation.ConversationType[] typesOf(Uri uri) {
        List<Conversation.ConversationType> types = new ArrayList<>();
        if (uri != null && uri.isHierarchical()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (uri.getQueryParameter(type.getName()) != null) {
                    types.add(type);
                }
            }
        }
        return types.isEmpty() ? defaultTypes() : types.toArray(new Conversation.ConversationType[0]);
    }

    private static Conversation.ConversationType[] defaultTypes() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type != Conversation.ConversationType.CHATROOM) {
                types.add(type);
            }
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }
}
