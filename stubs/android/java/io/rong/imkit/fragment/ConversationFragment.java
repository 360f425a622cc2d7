// Stand-in for RongCloud IMKit 2.x ConversationFragment, in-process, for running under Robolectric.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * A conversation screen for the URI rong://{package}/conversation/{type}?targetId=..., set through
 * setUri or, until then, read from the hosting activity's intent data. Its view is
 * the app's layout "rc_fr_conversation" when the app has one (its first ListView shows the
 * messages, its first RongExtension gets the input), otherwise a ListView above a RongExtension
 * that carries the app's id "rc_extension" when it has one. The extension holds a text field and
 * a send button; sending calls onSendToggleClick, which sends a TextMessage to the target and
 * shows it in the list. The list opens with the conversation's earlier messages, and a message the
 * target sends while the view is up is added to it; the conversation's unread marks are cleared on
 * opening and on each such message.
 */
public class ConversationFragment extends Fragment {
    private Uri uri;
    private ListView listView;
    private EditText input;
    private MessageListAdapter adapter;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
            uri = getActivity().getIntent().getData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = FragmentSupport.inflateAppLayout(inflater, container, "rc_fr_conversation");
        RongExtension extension = null;
        listView = null;
        if (root != null) {
            listView = FragmentSupport.findFirst(root, ListView.class);
            extension = FragmentSupport.findFirst(root, RongExtension.class);
        }
        ViewGroup group = FragmentSupport.container(context, root);
        root = group;
        if (listView == null) {
            listView = new ListView(context);
            group.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (extension == null) {
            extension = new RongExtension(context);
            extension.setId(FragmentSupport.appId(context, "rc_extension"));
            group.addView(extension, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        input = new EditText(context);
        extension.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendToggleClick(v, input.getText().toString());
            }
        });
        extension.addView(send, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = onResolveAdapter(view.getContext());
        listView.setAdapter(adapter);
        String targetId = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter("targetId");
        if (targetId != null) {
            for (Message message : RongIMClient.getInstance().messagesOf(conversationType(), targetId)) {
                adapter.add(UIMessage.obtain(message));
            }
            adapter.notifyDataSetChanged();
            RongIM.getInstance().clearMessagesUnreadStatus(conversationType(), targetId, null);
        }
        OPEN.add(this);
    }

    @Override
    public void onDestroyView() {
        OPEN.remove(this);
        super.onDestroyView();
    }

    /** The conversation screens whose view is up: they list what their target sends meanwhile. */
    private static final java.util.Set<ConversationFragment> OPEN =
            java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<ConversationFragment>());

    /** Not an IMKit member: RongIM hands it each received message (on the main thread), as IMKit's own events do. */
    public static void showReceived(Message message) {
        for (ConversationFragment open : new java.util.ArrayList<>(OPEN)) {
            String targetId = open.uri == null || !open.uri.isHierarchical() ? null : open.uri.getQueryParameter("targetId");
            if (open.adapter == null || targetId == null || !targetId.equals(message.getTargetId())
                    || open.conversationType() != message.getConversationType()) {
                continue;
            }
            open.adapter.add(UIMessage.obtain(message));
            open.adapter.notifyDataSetChanged();
            RongIM.getInstance().clearMessagesUnreadStatus(message.getConversationType(), targetId, null);
        }
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** Sends the text to the conversation's target; blank text or a URI without target is ignored. */
    public void onSendToggleClick(View v, String text) {
        String targetId = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter("targetId");
        if (text == null || text.trim().isEmpty() || targetId == null || targetId.isEmpty()) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType(), TextMessage.obtain(text));
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(final Message attached) {
                FragmentSupport.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.add(UIMessage.obtain(attached));
                            adapter.notifyDataSetChanged();
                        }
                        ConversationListFragment.reloadOpen();
                    }
                });
            }

            @Override
            public void onSuccess(Message sent) {
            }

            @Override
            public void onError(Message failed, RongIMClient.ErrorCode errorCode) {
            }
        });
        if (input != null) {
            input.setText("");
        }
    }

    /** The type named by the path segment after "conversation"; private when there is none. */
    private Conversation.ConversationType conversationType() {
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            int at = segments.indexOf("conversation");
            if (at >= 0 && at + 1 < segments.size()) {
                for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                    if (type.getName().equalsIgnoreCase(segments.get(at + 1))) {
                        return type;
                    }
                }
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }
}
