// Replacement (working) for the chat kit's io.rong.imkit.fragment.ConversationListFragment: the
// list of private conversations (portrait, name, last message, unread count), built in code; a tap
// opens the conversation. Hosted by the app's MessageActivity.
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/**
 * 会话列表（私聊）
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> conversations = new ArrayList<>();
    private ConversationAdapter mAdapter;
    private TextView mEmptyView;

    private final RongIMClient.OnConversationChangedListener mChangedListener = new RongIMClient.OnConversationChangedListener() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        mAdapter = new ConversationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                TextView name = view.findViewWithTag("name");
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), name.getText().toString());
                }
            }
        });
        root.addView(listView);
        mEmptyView = new TextView(getActivity());
        mEmptyView.setText("暂无会话");
        mEmptyView.setGravity(Gravity.CENTER);
        root.addView(mEmptyView);
        listView.setEmptyView(mEmptyView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addOnConversationChangedListener(mChangedListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeOnConversationChangedListener(mChangedListener);
    }

    private void refresh() {
        conversations.clear();
        conversations.addAll(RongIMClient.getInstance().getConversationList(Conversation.ConversationType.PRIVATE));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 一条消息在列表和通知里的摘要
     */
    static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof LocationMessage) {
            return "[位置]";
        }
        return "";
    }

    static int dp(View view, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Conversation conversation = conversations.get(position);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(parent, 10);
            row.setPadding(padding, padding, padding, padding);

            final AsyncImageView portrait = new AsyncImageView(parent.getContext());
            row.addView(portrait, new LinearLayout.LayoutParams(dp(parent, 48), dp(parent, 48)));

            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            final TextView name = new TextView(parent.getContext());
            name.setTag("name");
            name.setTextSize(16);
            name.setTextColor(Color.BLACK);
            name.setText(conversation.getTargetId());
            texts.addView(name);
            TextView latest = new TextView(parent.getContext());
            latest.setSingleLine(true);
            latest.setText(summary(conversation.getLatestMessage()));
            texts.addView(latest);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView unread = new TextView(parent.getContext());
            unread.setTextColor(Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            unread.setMinWidth(dp(parent, 20));
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(dp(parent, 10));
            unread.setBackground(badge);
            unread.setText(String.valueOf(conversation.getUnreadMessageCount()));
            unread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            row.addView(unread);

            RongContext.getInstance().getUserInfo(conversation.getTargetId(), new RongIMClient.ResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    name.setText(userInfo.getName());
                    portrait.setResource(userInfo.getPortraitUri());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
            return row;
        }
    }
}
