/*
 * Shows the logged-in member's friends as a contact list grouped under first-character headers,
 * and lets the member search for others and send them friend requests. initView wires the side
 * letter bar, the search box and the list adapter, then calls onRefresh. onRefresh fetches the
 * friend list, and RefreshAsyncTask parses the reply off the UI thread and hands it to
 * ContactAvapter. Searching goes through gotoSearch, which shows its results in a dialog driven by
 * ResultAdapter. The mAdapter and rcv fields are shared by these callbacks, and each network reply
 * is judged by its JSON code field.
 */
package com.syrimex.hlstreet.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.model.ResultModel;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.contacts.ContactModel;
import com.syrimex.hlstreet_library.contacts.SideBar;
import com.syrimex.hlstreet_library.loadview.CommonAdapter;
import com.syrimex.hlstreet_library.loadview.CommonViewHolder;
import com.syrimex.hlstreet_library.loadview.RecyclerAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;
import com.syrimex.hlstreet_library.loadview.ViewItem;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity {

    @Bind(R.id.school_friend_member_search_input)
    EditText search_et;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.school_friend_member_search_icon)
    ImageView search_icon;
    @Bind(R.id.school_friend_member)
    ListView mListView;
    @Bind(R.id.school_friend_dialog)
    TextView friend_dialog;
    @Bind(R.id.school_friend_sidrbar)
    SideBar friend_sidrbar;

    /**
     * Created in initView only after a logged-in user is found, so it may stay null; the side bar
     * listener and RefreshAsyncTask both check for that.
     */
    private ContactAvapter mAdapter;
    /**
     * Reassigned each time a search result dialog is built; ResultAdapter's toasts anchor on it
     * and fall back to mToolbar while it is null.
     */
    private RecyclerView rcv;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_friends;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    /**
     * Sets up the toolbar first; if no action bar is available, only an error toast is shown and
     * nothing else is wired. Without a logged-in user the screen toasts a login prompt and calls
     * timeFinish instead of loading anything.
     */
    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("我的好友");
            setViewFocusable(mToolbar);
            User user = UserDaoHelper.getInstance().getOnlineUser();
            if (user == null) {
                showToast(mToolbar, "请登录");
                timeFinish();
            } else {
                // The side bar shows the currently touched letter through friend_dialog.
                friend_sidrbar.setTextView(friend_dialog);
                friend_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Starting at 0 means any letter scrolls to the top while the adapter does
                        // not exist yet. Example: the rows start with A, A, B and the user touches
                        // B, so getPositionForSection returns 2 and row 2 is selected. Touching Z
                        // returns -1, and the list moves only if the touched text contains '#',
                        // which jumps to row 0.
                        int position = 0;
                        if(mAdapter!=null){
                            position = mAdapter.getPositionForSection(s.charAt(0));
                        }
                        if (position != -1) {
                            mListView.setSelection(position);
                        } else if (s.contains("#")){
                            mListView.setSelection(0);
                        }
                    }
                });
                search_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSearch();
                    }
                });
                search_et.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean flag = false;
                        // Only the release of Enter starts a search and is consumed; every other
                        // key event returns false and reaches the EditText normally.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                            flag = true;
                            gotoSearch();
                        }
                        return flag;
                    }
                });
                // The adapter starts empty so the list is attached before the network reply
                // arrives; onRefresh fills it later.
                mAdapter = new ContactAvapter(mContext, new ArrayList<ContactModel>(), R.layout.friends_item);
                mListView.setAdapter(mAdapter);
                onRefresh();
            }
        }
    }

    /**
     * Does nothing when nobody is logged in, and the request is signed with the user's token. A
     * reply with code 1 toasts the server message, and so does a reply with no code at all,
     * because 1 is the default. Any other code passes the info array on for parsing.
     */
    public void onRefresh() {
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user != null) {
            OkHttpClientManager.getAsyn(user.getToken(), "member_friend/getFriendList",
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            toLogI(response);
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                if (obj.optInt("code", 1) == 1) {
                                    showToast(mToolbar, obj.optString("msg", "error"));
                                } else {
                                    // RefreshAsyncTask gets a single argument, the info array,
                                    // which is null when the key is missing or is not an array.
                                    new RefreshAsyncTask().execute(obj.optJSONArray("info"));
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged, and the list keeps its current
                                // contents.
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Hides the keyboard first, then refuses an empty keyword with a toast. Unlike onRefresh, this
     * posts the keyword without a token. Only a code of exactly 0 shows results; any other code,
     * or a missing one, leaves the screen unchanged.
     */
    private void gotoSearch() {
        hideSoftKeyboard();
        String keyWord = search_et.getText().toString();
        if (TextUtils.isEmpty(keyWord)) {
            showToast(mToolbar, "想搜谁呢╮(╯▽╰)╭");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyWord);
        OkHttpClientManager.postAsyn("misc/searchMembers", params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        toLogI(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optInt("code", 1) == 0) {
                                JSONArray jsonArray = obj.optJSONArray("info");
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    showToast(mToolbar, "神马都木有搜到哦！");
                                    return;
                                }
                                // Each member becomes a User holding id, name and avatar, wrapped
                                // in a ViewItem of type 0. A missing member_id becomes 0, and
                                // missing text fields fall back to the key names themselves.
                                List<ViewItem> dataList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    User model = new User();
                                    model.setUser_id(data.optInt("member_id", 0));
                                    model.setName(data.optString("member_name", "member_name"));
                                    model.setAvatar(data.optString("member_avatar", "member_avatar"));
                                    dataList.add(new ViewItem(0, model));
                                }
                                toLogI(dataList.toString());
                                // The dialog is built but not yet shown, so its custom view can be
                                // searched for the RecyclerView and given an adapter before show.
                                MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                                        .title("搜索结果")
                                        .theme(Theme.LIGHT)
                                        .titleColorRes(R.color.translate_40)
                                        .customView(R.layout.dialog_friends, false).build();

                                rcv = (RecyclerView) materialDialog.getView().findViewById(R.id.dialog_friends_rcv);
                                // If the custom view has no dialog_friends_rcv, the dialog is
                                // still shown without results and rcv is left null.
                                if (rcv != null) {
                                    rcv.setLayoutManager(new LinearLayoutManager(mContext));
                                    rcv.setItemAnimator(new DefaultItemAnimator());
                                    rcv.setAdapter(new ResultAdapter(mContext, dataList, R.layout.search_friends_result_item));
                                }
                                materialDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Binds each search result row to a User and handles two actions: the add button sends a
     * friend request with a typed message, and tapping the row opens that member's profile.
     */
    public class ResultAdapter extends RecyclerAdapter {

        public ResultAdapter(Context mContext, List<ViewItem> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        @Override
        public void convert(RecyclerHolder holder, ViewItem item, int position) {
            // Rows whose model is null get no text, image or listeners in this call.
            final User user = (User) item.getModel();
            if (user != null) {
                holder.setImageFresco(R.id.search_friends_result_item_head, user.getAvatar());
                holder.setText(R.id.search_friends_result_item_name, user.getName());
                holder.getView(R.id.search_friends_result_item_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(FriendsActivity.this.mContext)
                                .title("请求信息")
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input(R.string.input_hint, R.string.input_prefill, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        // The login check happens when the message is submitted,
                                        // not when the dialog opens.
                                        User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
                                        if (onlineUser == null) {
                                            showToast(mToolbar, "请登录");
                                        } else {
                                            HashMap<String, String> params = new HashMap<>();
                                            // user is the searched member in this row.
                                            // onlineUser is only the logged-in sender whose token
                                            // signs the request.
                                            params.put("requested_member_id", String.valueOf(user.getUser_id()));
                                            params.put("request_message", input.toString());
                                            OkHttpClientManager.postAsyn(onlineUser.getToken(), "member_friend/addFriendRequest", params, new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject obj = new JSONObject(response);
                                                        // Code 1, or a missing code, toasts the server
                                                        // message; anything else toasts info or a default
                                                        // success text. The toast anchors on the result list
                                                        // when it exists, otherwise on the toolbar.
                                                        if(obj.optInt("code",1)== 1){
                                                            showToast(rcv==null?mToolbar:rcv,obj.optString("msg","error"));
                                                        }else{
                                                            showToast(rcv==null?mToolbar:rcv,obj.optString("info","好友申请发送成功"));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                })
                                .theme(Theme.LIGHT)
                                .negativeColorRes(R.color.material_red_300)
                                .positiveColorRes(R.color.material_red_300)
                                .titleColorRes(R.color.text_primary)
                                .show();
                    }
                });
                //点击整个查询条目时 跳转到用户页面
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
                        Bundle bundle = new Bundle();
                        bundle.putString("member_id", String.valueOf(user.getUser_id()));
                        // isMe is true only when someone is logged in and equals finds their id
                        // matches the row's id.
                        bundle.putBoolean("isMe", onlineUser != null && onlineUser.getUser_id().equals(user.getUser_id()));
                        readyGo(PersonalInformationActivity.class, bundle);
                    }
                });
            }
        }
    }

    /**
     * 通讯录
     */
    public class ContactAvapter extends CommonAdapter<ContactModel> implements SectionIndexer {

        /**
         * Sorts the starting list with ContactModel's own ordering. The headers in convert and the
         * lookup in getPositionForSection both assume that rows with the same first character sit
         * next to each other.
         */
        public ContactAvapter(Context context, List<ContactModel> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
            Collections.sort(mDatas);
        }

        @Override
        public void convert(CommonViewHolder holder, ContactModel item) {
            holder.setText(R.id.contact_title, item.getName());
            final TextView tvLetter = holder.getView(R.id.contact_catalog);
            TextView tvLine = holder.getView(R.id.contact_line);
            // A fixed suffix is appended to the stored avatar URL before it is handed to the
            // Fresco image setter.
            holder.setImageFresco(R.id.contact_head, item.getUrl() + "@640w_640h_100Q.jpg");
            final ContactModel contact = item;
            // The first row always gets a header: '#' when its first character is not an ASCII
            // letter, otherwise that character. For example, 'Z' shows Z and '3' shows #.
            if(holder.getPosition() == 0){
                if(!String.valueOf(item.getFirstChar()).matches("[A-Za-z]")){
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText("#");
                    tvLine.setVisibility(View.VISIBLE);
                }else{
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText(item.getFirstChar()+"");
                    tvLine.setVisibility(View.VISIBLE);
                }
            }else{
                // Later rows get a header only when their first character differs from the row
                // above, and the raw character is shown even when it is not a letter. Grouping
                // therefore depends on the list being ordered by first character.
                ContactModel previousContact = mDatas.get(holder.getPosition() - 1);
                if (item.getFirstChar() != previousContact.getFirstChar()) {
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText(item.getFirstChar()+"");
                    tvLine.setVisibility(View.VISIBLE);
                }else{
                    tvLetter.setVisibility(View.GONE);
                    tvLine.setVisibility(View.GONE);
                }
            }

            // A tap opens a private chat keyed by the contact id as a string, but only for a
            // logged-in user and only when a RongIM instance exists.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = UserDaoHelper.getInstance().getOnlineUser();
                    if (user == null) {
                        showToast(mToolbar, "请登录");
                    } else {
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startPrivateChat(mContext, String.valueOf(contact.getId()), contact.getName());
                        }
                    }
                }
            });
            // A long press lists the items of friends_array: index 0 opens the friend's profile
            // and index 1 deletes the friend; other indexes do nothing.
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(mContext)
                            .items(R.array.friends_array)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    Bundle bundle;
                                    if (which == 0) {
                                        User user = UserDaoHelper.getInstance().getOnlineUser();
                                        bundle = new Bundle();
                                        bundle.putString("member_id", String.valueOf(contact.getId()));
                                        // isMe uses == on the two ids and is true only when
                                        // someone is logged in and the ids match.
                                        bundle.putBoolean("isMe", user != null && user.getUser_id() == contact.getId());
                                        readyGo(PersonalInformationActivity.class, bundle);
                                    }else if (which == 1) {
                                        User user = UserDaoHelper.getInstance().getOnlineUser();
                                        if (user == null) {
                                            showToast(mToolbar, "请登录");
                                        } else {
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("member_id", String.valueOf(contact.getId()));
                                            // The deletion is signed with the logged-in user's
                                            // token and names the friend by member_id.
                                            OkHttpClientManager.postAsyn(user.getToken(), "member_friend/deleteFriend", params, new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {

                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject obj = new JSONObject(response);
                                                        // optInt without a default reads a missing code as
                                                        // 0, so only an explicit 1 counts as failure. On
                                                        // success the contact is removed locally, without
                                                        // fetching the list again.
                                                        if(obj.optInt("code")==1){
                                                            showToast(mToolbar,obj.optString("msg","删除失败"));
                                                        }else{
                                                            remove(contact);
                                                            showToast(mToolbar, "删除成功!");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            })
                            .theme(Theme.LIGHT)
                            .negativeColorRes(R.color.material_red_300)
                            .positiveColorRes(R.color.material_red_300)
                            .itemColorRes(R.color.translate_40)
                            .show();
                    // Returning true consumes the long press, so the tap handler does not also
                    // fire.
                    return true;
                }
            });
        }

        /**
         * No section array is supplied; a section is simply a first character, looked up through
         * the two methods below.
         */
        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // A linear scan for the first row whose first character equals the given code. For
            // example, 'B' is 66 and matches the first row starting with B, and the method returns
            // -1 when no row matches. A '#' request matches only a row whose first character is
            // literally '#'.
            char firstChar;
            for (int i = 0, N = getCount(); i < N; i++) {
                firstChar = mDatas.get(i).getFirstChar();
                if (sectionIndex == firstChar) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // A row's section is its first character's numeric value, the same encoding that
            // getPositionForSection accepts.
            return mDatas.get(position).getFirstChar();
        }

        /**
         * Removes the first entry equal to item, if there is one, and refreshes the list either
         * way.
         */
        public void remove(ContactModel item) {
            int position = mDatas.indexOf(item);
            if (position >= 0) {
                mDatas.remove(position);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Turns the friend-list JSON into ContactModel objects on a background thread, then appends
     * them to mAdapter on the UI thread. dataList is written in doInBackground and read only in
     * onPostExecute, which runs afterwards.
     */
    private class RefreshAsyncTask extends AsyncTask<JSONArray, Integer, ResultModel> {
        private List<ContactModel> dataList;

        @Override
        protected ResultModel doInBackground(JSONArray... params) {
            ResultModel result = new ResultModel();
            dataList = new ArrayList<>();
            try {
                // No argument means failure. A null array counts as success with the still-empty
                // list, so nothing is appended.
                if (params.length == 0) {
                    result.setSuccess(false);
                } else {
                    JSONArray goodsArray = params[0];
                    if (goodsArray == null) {
                        result.setSuccess(dataList.isEmpty());
                    } else {
                        result.setSuccess(true);
                        JSONObject data;
                        for (int i = 0; i < goodsArray.length(); i++) {
                            // An element that is not a JSON object throws here. The catch then
                            // marks the whole result as failed, so the partly built list is never
                            // shown.
                            data = (JSONObject) goodsArray.get(i);
                            ContactModel model = new ContactModel();
                            model.setId(data.optInt("friend_id", 0));
                            model.setName(data.optString("friend_name", "friend_name"));
                            // The server's first_char value is stored as the pinyin; a missing
                            // field falls back to the key name.
                            model.setPinyin(data.optString("first_char", "first_char"));
                            model.setUrl(data.optString("friend_avatar", "friend_avatar"));
                            dataList.add(model);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setError("数据解析失败");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            super.onPostExecute(result);
            // mAdapter is checked because it exists only once a logged-in user was found. Parsed
            // friends are appended to whatever the adapter already holds.
            if (result.isSuccess() && mAdapter != null) {
                mAdapter.addAll(dataList);
            }
        }
    }
}
