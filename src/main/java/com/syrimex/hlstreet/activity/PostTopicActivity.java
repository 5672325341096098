/*
 * Runs a post editor whose rows live in a RecyclerAdapter as ViewItems, each holding the
 * PostTopicModel that collects one block's text or picture path as the user edits. Photos come
 * back as a PhotoGetEvent and either append picture rows or replace the picture of one row. submit
 * checks the title and the first block, then an AsyncTask gives every block an ordered key in map
 * and reserves keys for pictures. toUpload sends the pictures one at a time, each success starting
 * the next, and addThread posts the finished map. map is rebuilt for each submit, while
 * lastPositiom and taskList are reset whenever pictures are sent.
 */
package com.syrimex.hlstreet.activity;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.event.PointsEvent;
import com.syrimex.hlstreet.model.OssDataModel;
import com.syrimex.hlstreet.model.PostTopicModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.utils.Param;
import com.syrimex.hlstreet_library.divider.HorizontalDividerItemDecoration;
import com.syrimex.hlstreet_library.draweeview.PhotoGetEvent;
import com.syrimex.hlstreet_library.loadview.RecyclerAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;
import com.syrimex.hlstreet_library.loadview.ViewItem;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖: a title and a list of blocks, text (type 1) or a picture with a caption (type 2). The
 * first row is the thread's text and cannot be removed. On submit the pictures are uploaded to
 * OSS one after another ("thread/"), then "member_thread/addThread" gets the title and the blocks
 * in list order (content[][text], content[][img]).
 */
public class PostTopicActivity extends BaseActivity {

    private Toolbar mToolbar;
    private EditText titleEt;
    private RecyclerView mRecyclerView;
    private ImageButton ib_addtext;
    private ImageButton ib_addpicture;
    private Button btn_ok;

    /**
     * Built only when the action bar exists, which is why every show and dismiss first checks it
     * for null.
     */
    private MaterialDialog mDialog;

    private RecyclerAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_post_topic;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.post_topic_toolbar);
        titleEt = (EditText) findViewById(R.id.post_topic_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.post_topic_rcv);
        ib_addtext = (ImageButton) findViewById(R.id.post_topic_addtext);
        ib_addpicture = (ImageButton) findViewById(R.id.post_topic_addpicture);
        btn_ok = (Button) findViewById(R.id.post_topic_ok);

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();

        if (ab == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("发帖");

            // An indeterminate progress dialog, shown in onPreExecute and closed by whichever
            // upload or post callback ends the submit.
            mDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.DARK)
                    .contentColorRes(R.color.white)
                    .content("正在提交...")
                    .progress(true, 0)
                    .build();
            ib_addtext.setOnClickListener(listener);
            ib_addpicture.setOnClickListener(listener);
            btn_ok.setOnClickListener(listener);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // The divider is transparent, so it only adds spacing of common_6dp between blocks.
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT).sizeResId(R.dimen.common_6dp).build());
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // 1 文字, 2 图片+说明
            SparseIntArray ids = new SparseIntArray();
            ids.put(1, R.layout.post_topic_item_text);
            ids.put(2, R.layout.post_topic_item_combination);
            final ArrayList<ViewItem> dataList = new ArrayList<ViewItem>(1);
            // 第一行是帖子正文
            dataList.add(new ViewItem(1, new PostTopicModel()));
            mRecyclerView.setAdapter(mAdapter = new RecyclerAdapter(mContext, dataList, ids) {
                @Override
                public void convert(RecyclerHolder holder, final ViewItem item, final int position) {
                    final PostTopicModel model = (PostTopicModel) item.getModel();
                    // A row without a model is left unbound.
                    if (model != null) {
                        switch (item.viewType) {
                            case 1://text
                                ImageButton text_delete = holder.getView(R.id.post_topic_item_text_delete);
                                EditText text_description = holder.getView(R.id.post_topic_item_text_description);
                                // Row 0 is the body that submit requires, so its delete button is
                                // hidden; every other text row gets one.
                                if (position == 0) {
                                    text_description.setHint("帖子内容");
                                    text_delete.setVisibility(View.GONE);
                                } else {
                                    text_description.setHint("");
                                    text_delete.setVisibility(View.VISIBLE);
                                    text_delete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Removing by item rather than by the bound position
                                            // stays correct after earlier rows were added or
                                            // removed.
                                            mAdapter.remove(item);
                                        }
                                    });
                                }
                                bindDescription(text_description, model);
                                break;
                            default://image
                                SimpleDraweeView combination_photo = holder.getView(R.id.post_topic_item_combination_photo);
                                combination_photo.setController(Fresco.newDraweeControllerBuilder()
                                        .setUri(Uri.parse(model.getPicture()))
                                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                            @Override
                                            public void onFailure(String id, Throwable throwable) {
                                                toLogE("下载失败,url==" + id);
                                            }

                                            @Override
                                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                                if (imageInfo != null) {
                                                    // The size is recorded only when the pipeline
                                                    // supplies ImageInfo.
                                                    model.setWidth(imageInfo.getWidth());
                                                    model.setHeight(imageInfo.getHeight());
                                                }
                                            }
                                        })
                                        .build());
                                holder.getView(R.id.post_topic_item_combination_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAdapter.remove(item);
                                    }
                                });
                                combination_photo.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // Long-press asks for confirmation before clearing this
                                        // row's picture.
                                        new MaterialDialog.Builder(mContext)
                                                .content("要删除吗?")
                                                .positiveText("确定")
                                                .negativeText("不要啦")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                                        // 只清空图片，保留这一行和说明
                                                        model.setPicture("");
                                                        // indexOf finds the row again because other rows may
                                                        // have moved since this one was bound; the rebind
                                                        // then shows the cleared picture.
                                                        mAdapter.changeItem(mAdapter.getDataList().indexOf(item), item);
                                                    }
                                                })
                                                .theme(Theme.LIGHT)
                                                .negativeColorRes(R.color.material_red_300)
                                                .positiveColorRes(R.color.material_red_300)
                                                .titleColorRes(R.color.material_grey_900)
                                                .show();
                                        return true;
                                    }
                                });
                                combination_photo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        // An empty picture means it was cleared by long-press, so
                                        // a tap opens the picker for this row; the row's index
                                        // goes along as change_position, and onEvent uses the
                                        // event's position to find which row to update.
                                        if (TextUtils.isEmpty(model.getPicture())) {
                                            // 为这一行重新选一张图片
                                            bundle.putInt("totalCount", 1);
                                            bundle.putInt("nowCount", 0);
                                            bundle.putInt("change_position", mAdapter.getDataList().indexOf(item));
                                            bundle.putBoolean("isChangeItem", true);
                                            bundle.putBoolean("isTopic", true);
                                            readyGo(SelectPhotoActivity.class, bundle);
                                        } else {
                                            // A row that has a picture opens the viewer on a
                                            // one-item list starting at index 0.
                                            ArrayList<String> photoList = new ArrayList<String>(1);
                                            photoList.add(model.getPicture());
                                            bundle.putStringArrayList("photoList", photoList);
                                            bundle.putInt("nowPosition", 0);
                                            readyGo(PhotoBrowsingActivity.class, bundle);
                                        }
                                    }
                                });
                                EditText combination = holder.getView(R.id.post_topic_item_combination_description);
                                // The caption is bound the same way as a text block, so its edits
                                // land in the same model as the picture.
                                bindDescription(combination, model);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a block's text and copies every edit into its model, which is what gets submitted.
     * A recycled EditText first loses the watcher of the block it showed before.
     */
    private static void bindDescription(EditText editText, PostTopicModel model) {
        // The watcher is kept in the view's tag so the next bind can find it; removing it before
        // setText keeps the new block's text from being written into the previous block's model.
        Object old = editText.getTag();
        if (old instanceof DescriptionWatcher) {
            editText.removeTextChangedListener((DescriptionWatcher) old);
        }
        editText.setText(model.getDescription());
        DescriptionWatcher watcher = new DescriptionWatcher(model);
        // Adding the watcher after setText avoids writing back text the model already holds.
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);
    }

    /**
     * Copies the whole text into a single model after each edit; the other two callbacks do
     * nothing.
     */
    private static class DescriptionWatcher implements TextWatcher {
        private final PostTopicModel model;

        DescriptionWatcher(PostTopicModel model) {
            this.model = model;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The model always holds the full current text, so submit reads the models and not the
            // views, which may have been recycled.
            model.setDescription(s.toString());
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_topic_addtext:
                    // Appends an empty text block at the end and scrolls to it.
                    mAdapter.addData(mAdapter.getDataList().size(), new ViewItem(1, new PostTopicModel()));
                    mRecyclerView.scrollToPosition(mAdapter.getDataList().size() - 1);
                    break;
                case R.id.post_topic_addpicture:
                    // No isChangeItem flag is sent here, so onEvent appends every returned path as
                    // a new picture row.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAvatar", false);
                    bundle.putInt("totalCount", 9);
                    bundle.putInt("nowCount", 0);
                    bundle.putBoolean("isTopic", true);
                    readyGo(SelectPhotoActivity.class, bundle);
                    break;
                case R.id.post_topic_ok:
                    submit();
                    break;
            }
        }
    };

    private void submit() {
        // The login check comes before any validation, so a logged-out user sees only the login
        // prompt.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mToolbar, "请登录");
            return;
        }
        // The title is trimmed, so a title of only spaces counts as empty.
        final String title = titleEt.getText().toString().trim();
        // Row 0 is the body block, which has no delete button; its text must not be empty.
        PostTopicModel tmodel = (PostTopicModel) mAdapter.getDataList().get(0).getModel();
        if (TextUtils.isEmpty(title)) {
            showToast(mToolbar, "请填写标题");
        } else if (tmodel == null || TextUtils.isEmpty(tmodel.getDescription())) {
            showToast(mToolbar, "帖子内容为空");
        } else {
            hideSoftKeyboard();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The button stays disabled until doInBackground returns, while the dialog
                    // stays up until an upload or post callback dismisses it.
                    btn_ok.setEnabled(false);
                    if (mDialog != null) {
                        mDialog.show();
                    }
                    // 每次提交重新组装参数: 0 是标题，内容从 1 开始
                    map = new SparseArray<Param>();
                    map.append(0, new Param("title", title));
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread and reads the same models the watchers write.
                    List<ViewItem> dataList = mAdapter.getDataList();
                    // Keys follow the rows; a picture's key is reserved now and filled with its
                    // object key once it is uploaded.
                    int index = map.size();
                    ArrayList<OssDataModel> ossFiles = new ArrayList<OssDataModel>();
                    // Example: body "a", a picture row with caption "b", then an empty text row
                    // gives keys 0 title, 1 "a", 2 reserved for the picture, 3 "b"; the empty row
                    // takes no key, and because SparseArray stays sorted by key the picture's
                    // later entry still lands between "a" and "b".
                    for (ViewItem viewItem : dataList) {
                        PostTopicModel model = (PostTopicModel) viewItem.getModel();
                        // Text rows with empty text are skipped and take no key.
                        if (viewItem.viewType == 1 && !TextUtils.isEmpty(model.getDescription())) {
                            map.append(index++, new Param("content[][text]", model.getDescription()));
                        } else if (viewItem.viewType == 2) {
                            // A picture row's picture key comes before its caption key, so the
                            // image precedes its caption; a cleared picture leaves only the
                            // caption.
                            if (!TextUtils.isEmpty(model.getPicture())) {
                                String picture = model.getPicture().replace("file://", "");
                                // The reserved key goes along with the file and is read back
                                // through getPosition when its upload succeeds.
                                ossFiles.add(ImageUtil.compressOssImage("thread/", String.valueOf(user.getUser_id()), picture, index++));
                            }
                            if (!TextUtils.isEmpty(model.getDescription())) {
                                map.append(index++, new Param("content[][text]", model.getDescription()));
                            }
                        }
                    }
                    if (ossFiles.size() > 0) {
                        // The counter and task list start fresh, so a repeated submit does not
                        // count or cancel uploads from an earlier attempt.
                        lastPositiom = 0;
                        taskList = new ArrayList<TaskHandler>();
                        toUpload(user, ossFiles.get(0), ossFiles);
                    } else {
                        // With no pictures the post is sent right away with the title and text
                        // keys only.
                        addThread(user);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    btn_ok.setEnabled(true);
                }
            }.execute();
        }
    }

    /**
     * 请求参数 by ordinal key, written from the background task and the upload callbacks.
     */
    SparseArray<Param> map = new SparseArray<Param>(1);
    /**
     * 已上传的图片数, also the index of the next file to upload.
     */
    int lastPositiom = 0;
    /**
     * Every upload started, so one failure can cancel them all.
     */
    ArrayList<TaskHandler> taskList = new ArrayList<TaskHandler>();

    //拍照选择回调
    public void onEvent(PhotoGetEvent event) {
        ArrayList<String> photo_album_picture = event.getPhotoList();
        if (photo_album_picture != null) {
            if (event.isChangeItem()) {
                ViewItem viewItem = mAdapter.getDataList().get(event.getPosition());
                PostTopicModel model = (PostTopicModel) viewItem.getModel();
                if (model != null) {
                    model.setPicture(photo_album_picture.get(0));
                    mAdapter.changeItem(event.getPosition(), viewItem);
                }
            } else {
                for (String path : photo_album_picture) {
                    mAdapter.addData(mAdapter.getDataList().size(), new ViewItem(2, new PostTopicModel(path)));
                }
                mRecyclerView.scrollToPosition(mAdapter.getDataList().size() - 1);
            }
        }
    }

    /**
     * Uploads the pictures one at a time; the last success sends the thread. A null file (a
     * picture that could not be read) stops here.
     */
    private void toUpload(final User user, final OssDataModel ossFile, final ArrayList<OssDataModel> ossFiles) {
        if (ossFile == null) {
            // UI work goes through runOnUiThread because toUpload is called from doInBackground
            // and from the upload callback chain.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    showToast(mToolbar, "图片上传失败");
                }
            });
            return;
        }
        TaskHandler taskHandler = ossFile.getOssData().uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                // Fills the key reserved for this file; SparseArray.append falls back to a sorted
                // insert when the key is not the largest one already present.
                map.append(ossFile.getPosition(), new Param("content[][img]", objectKey));
                // Example with three files: the first two successes raise the counter to 1 and 2,
                // each starting the next file, and the third makes it 3, equal to the list size,
                // so the thread is posted.
                lastPositiom++;
                toLogI("上传onSuccess==" + objectKey);
                if (lastPositiom == ossFiles.size()) {
                    addThread(user);
                } else {
                    // A null next file ends the chain in the null branch above, and nothing is
                    // posted.
                    toUpload(user, ossFiles.get(lastPositiom), ossFiles);
                }
            }

            @Override
            public void onProgress(String objectKey, int currentSize, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Cancels every task recorded so far in this submit, then closes the dialog and
                // reports the failure.
                for (TaskHandler taskHandler : taskList) {
                    taskHandler.cancel();
                }
                toLogE("上传onFailure==" + objectKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        showToast(mToolbar, "图片上传失败");
                    }
                });
            }
        });
        // The handle is recorded after the upload starts, so onFailure can cancel it.
        taskList.add(taskHandler);
    }

    /**
     * 发帖: adds the points it earned to the user and tells the drawer and the thread lists.
     */
    private void addThread(final User user) {
        toLogI("map==" + map);
        // The user's token goes with the request, and the ordered map is passed as the parameters.
        OkHttpClientManager.postAsyn(user.getToken(), map, "member_thread/addThread", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogE("onError==" + request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        showToast(mToolbar, "发帖失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                toLogI("onResponse==" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A code of 1 is the server's failure answer: its msg is shown, or a
                            // fallback string, and the screen stays open.
                            if (obj.optInt("code") == 1) {
                                showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));
                            } else {
                                // Earned points default to 0 when absent; the toast adds a plus
                                // sign only for values of 0 or more, so 5 shows +5 and -2 shows -2
                                // from the number's own sign.
                                int points = obj.optJSONObject("info").optInt("points", 0);
                                user.setPoints(user.getPoints() + points);
                                showToast(mToolbar, points >= 0 ? ("发帖成功！积分+" + points) : "发帖成功！积分" + points);
                                // The updated user is saved locally, then the new total and a
                                // refresh request go out over EventBus before the screen closes.
                                UserDaoHelper.getInstance().insert(user);
                                EventBus.getDefault().post(new PointsEvent(user.getPoints()));
                                EventBus.getDefault().post(new InfoEvent(true));
                                timeFinish();
                            }
                        } catch (JSONException e) {
                            // A malformed response leaves the screen open, with the dialog already
                            // dismissed.
                            e.printStackTrace();
                            showToast(mToolbar, "数据解析错误!");
                        }
                    }
                });
            }
        });
    }
}
