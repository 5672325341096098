/*
 * Screen for writing a reply: a RecyclerView holds an ordered list of blocks, a fixed first text
 * block plus added text blocks and picture-with-caption blocks, each backed by a PostTopicModel
 * that edit watchers keep in sync. Photos come back from the photo selector through onEvent, which
 * either appends blocks or fills one. On submit an AsyncTask flattens the blocks into a shared,
 * key-ordered parameter map. Pictures are compressed and uploaded one after another by toUpload,
 * each filling the key it reserved, and the post is sent after the last upload succeeds, or at
 * once if there are no pictures. A successful reply adds the returned points to the stored user,
 * announces the change and closes the screen.
 */
package com.syrimex.hlstreet.activity;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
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

import butterknife.Bind;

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

public class ReplyActivity extends BaseActivity {

    /**
     * Assigned directly by ReplyActivity$$ViewBinder in the same package, which is why these
     * fields are package-visible.
     */
    @Bind(R.id.post_topic_toolbar)
    Toolbar mToolbar;

    @Bind(R.id.post_topic_rcv)
    RecyclerView mRecyclerView;

    @Bind(R.id.post_topic_addtext)
    ImageButton ib_addtext;
    @Bind(R.id.post_topic_addpicture)
    ImageButton ib_addpicture;
    @Bind(R.id.post_topic_ok)
    Button btn_ok;

    /**
     * Indeterminate progress dialog for submissions; it is only built when the action bar exists,
     * hence the null checks wherever it is shown or dismissed.
     */
    private MaterialDialog mDialog;

    /**
     * Owns the block list; index 0 always stays the reply text block, because rows are only
     * appended and that row hides its delete button.
     */
    private RecyclerAdapter mAdapter;

    /**
     * Sent with reply_id as the first two request parameters; getLong yields 0 when the extra is
     * absent.
     */
    private long thread_id;
    private long reply_id;
    private String floorname;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reply;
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
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // The "" default keeps the toolbar title empty rather than null when no floor name is
        // passed.
        floorname = extras.getString("floorname", "");
        thread_id = extras.getLong("thread_id");
        reply_id = extras.getLong("reply_id");
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();

        // Without an action bar only a snackbar is shown; everything else, including the dialog,
        // the button listeners and the adapter, is set up in the else branch.
        if (ab == null) {
            Snackbar.make(mToolbar, getResources().getString(R.string.activity_error), Snackbar.LENGTH_SHORT).show();
        } else {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(floorname);

            // Built once and reused for every submission; progress(true, 0) makes it an
            // indeterminate spinner.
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
            // The divider is transparent, so it only adds spacing sized by common_6dp between
            // blocks.
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(Color.TRANSPARENT).sizeResId(R.dimen.common_6dp).build());
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Maps view type to layout: 1 is a text block and 2 a picture with caption. The
            // add-text button, onEvent and the submit loop all use these same numbers.
            SparseIntArray ids = new SparseIntArray();
            ids.put(1, R.layout.post_topic_item_text);
            ids.put(2, R.layout.post_topic_item_combination);
            // Starts with a single empty text block, which becomes position 0 and holds the
            // required reply text.
            final ArrayList<ViewItem> dataList = new ArrayList<ViewItem>(1);
            dataList.add(new ViewItem(1, new PostTopicModel()));
            mRecyclerView.setAdapter(mAdapter = new RecyclerAdapter(mContext, dataList, ids) {
                @Override
                public void convert(RecyclerHolder holder, final ViewItem item, final int position) {
                    final PostTopicModel model = (PostTopicModel) item.getModel();
                    // A null model skips rebinding and leaves the row as it was recycled.
                    if (model != null) {
                        switch (item.viewType) {
                            case 1://text
                                //根据不同的业务场景调整ui
                                ImageButton text_delete = holder.getView(R.id.post_topic_item_text_delete);
                                EditText text_description = holder.getView(R.id.post_topic_item_text_description);
                                // Position 0 is the required reply text, so it gets a hint and no
                                // delete button; later text blocks get no hint and can be deleted.
                                if (position == 0) {
                                    text_description.setHint("回复内容");
                                    text_delete.setVisibility(View.GONE);
                                } else {
                                    text_description.setHint("");
                                    text_delete.setVisibility(View.VISIBLE);
                                    text_delete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Removes by item rather than by the captured
                                            // position, because earlier removals may have shifted
                                            // that position.
                                            mAdapter.remove(item);
                                        }
                                    });
                                }
                                // A recycled row first loses the watcher of the block it showed before.
                                if (text_description.getTag() instanceof TextWatcher)
                                    text_description.removeTextChangedListener((TextWatcher) text_description.getTag());
                                // The field is filled after the old watcher is removed and before
                                // the new one is attached, so setting the text writes into neither
                                // model.
                                text_description.setText(model.getDescription());
                                TextWatcher watcher = new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Keeps the model current on every edit; submitting reads
                                        // the models, never the views.
                                        model.setDescription(s.toString());
                                    }
                                };
                                text_description.addTextChangedListener(watcher);
                                text_description.setTag(watcher);
                                break;
                            // Any view type other than 1 is bound as a picture block.
                            default://image
                                SimpleDraweeView combination_photo = holder.getView(R.id.post_topic_item_combination_photo);
                                // Each bind builds a new controller for the model's picture URI.
                                combination_photo.setController(Fresco.newDraweeControllerBuilder()
                                        .setUri(Uri.parse(model.getPicture()))
                                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                            @Override
                                            public void onFailure(String id,
                                                                  Throwable throwable) {
                                                toLogE("下载失败,url==" + id);
                                            }

                                            @Override
                                            public void onFinalImageSet(String id,
                                                                        ImageInfo imageInfo,
                                                                        Animatable animatable) {
                                                // Records the decoded image's size on the model once
                                                // loading finishes; a null ImageInfo leaves the old
                                                // size.
                                                if (imageInfo != null) {
                                                    model.setWidth(imageInfo.getWidth());
                                                    model.setHeight(imageInfo.getHeight());
                                                }
                                            }

                                            @Override
                                            public void onRelease(String id) {
                                                super.onRelease(id);
                                            }
                                        })
                                        .build());
                                // The delete button drops the whole block, picture and caption
                                // together.
                                holder.getView(R.id.post_topic_item_combination_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAdapter.remove(item);
                                    }
                                });
                                combination_photo.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // A long press offers to clear only the picture. The
                                        // model's picture becomes empty and the row is rebound at
                                        // its current index, so the caption stays and a tap now
                                        // opens the selector.
                                        new MaterialDialog.Builder(mContext)
                                                .content("要删除吗?")
                                                .positiveText("确定")
                                                .negativeText("不要啦")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                                        model.setPicture("");
                                                        mAdapter.changeItem(mAdapter.getDataList().indexOf(item), item);
                                                    }
                                                })
                                                .theme(Theme.LIGHT)
                                                .negativeColorRes(R.color.material_red_300)
                                                .positiveColorRes(R.color.material_red_300)
                                                .titleColorRes(R.color.material_grey_900)
                                                .show();
                                        // Returning true consumes the long press, so the click
                                        // listener does not also fire.
                                        return true;
                                    }
                                });
                                combination_photo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty picture opens the selector for one photo,
                                        // tagged with this row's current position, isChangeItem
                                        // and isTopic (as the add does), so onEvent replaces this
                                        // row instead of appending new ones.
                                        // A row with a picture opens it in the browser instead.
                                        if (TextUtils.isEmpty(model.getPicture())) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("totalCount", 1);
                                            bundle.putInt("nowCount", 0);
                                            bundle.putInt("change_position", mAdapter.getDataList().indexOf(item));
                                            bundle.putBoolean("isChangeItem", true);
                                            bundle.putBoolean("isTopic", true);
                                            readyGo(SelectPhotoActivity.class, bundle);
                                        } else {
                                            // Browses the single picture, opening at index 0, its
                                            // only entry.
                                            Bundle bundle = new Bundle();
                                            ArrayList<String> photoList = new ArrayList<String>(1);
                                            photoList.add(model.getPicture());
                                            bundle.putStringArrayList("photoList", photoList);
                                            bundle.putInt("nowPosition", 0);
                                            readyGo(PhotoBrowsingActivity.class, bundle);
                                        }
                                    }
                                });
                                EditText combination = holder.getView(R.id.post_topic_item_combination_description);
                                // A recycled row first loses the watcher of the block it showed before.
                                if (combination.getTag() instanceof TextWatcher)
                                    combination.removeTextChangedListener((TextWatcher) combination.getTag());
                                combination.setText(model.getDescription());
                                TextWatcher captionWatcher = new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // The caption belongs to the same model as the picture,
                                        // and submitting sends it as a text entry right after the
                                        // image.
                                        model.setDescription(s.toString());
                                    }
                                };
                                combination.addTextChangedListener(captionWatcher);
                                combination.setTag(captionWatcher);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared by the three bottom buttons and dispatched on the view id.
     */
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
                    // Asks the selector for up to nine new photos; onEvent then appends one
                    // picture block per returned path.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAvatar", false);
                    bundle.putInt("totalCount", 9);
                    bundle.putInt("nowCount", 0);
                    bundle.putBoolean("isTopic", true);
                    readyGo(SelectPhotoActivity.class, bundle);
                    break;
                case R.id.post_topic_ok:
                    // Submitting needs a logged-in user, whose token authorises the post and whose
                    // points are updated afterwards.
                    final User user = UserDaoHelper.getInstance().getOnlineUser();
                    if (user == null) {
                        showToast(mToolbar, "请登录");
                    } else {
                        // Only the first block's text is required; other empty blocks are skipped
                        // when the parameters are built.
                        final PostTopicModel tmodel = (PostTopicModel) mAdapter.getDataList().get(0).getModel();
                        if (tmodel != null) {
                            if (TextUtils.isEmpty(tmodel.getDescription())) {
                                showToast(mToolbar, "回复内容为空");
                            } else {
                                // onPreExecute and onPostExecute run on the main thread, and
                                // doInBackground runs on a worker thread in between.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        btn_ok.setEnabled(false);
                                        if (mDialog != null) {
                                            mDialog.show();
                                        }
                                        // A fresh map for each submission: keys 0 and 1 carry the
                                        // ids, and each block entry takes the next key after them.
                                        map = new SparseArray<Param>();
                                        map.append(0, new Param("thread_id", String.valueOf(thread_id)));
                                        map.append(1, new Param("reply_id", String.valueOf(reply_id)));
                                        toLogI("dataList==" + mAdapter.getDataList().toString());
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        List<ViewItem> dataList = mAdapter.getDataList();
                                        // index starts at 2, right after the two ids. Example: the
                                        // text "a" followed by a picture captioned "b". "a" gets
                                        // key 2, the picture reserves key 3 and "b" gets key 4;
                                        // the upload fills key 3 later.
                                        int index = map.size();
                                        String picture;
                                        ArrayList<OssDataModel> ossFiles = new ArrayList<OssDataModel>();
                                        for (ViewItem viewItem : dataList) {
                                            PostTopicModel model = (PostTopicModel) viewItem.getModel();
                                            // Empty text blocks and empty captions add nothing,
                                            // and a picture block without a picture adds only its
                                            // caption.
                                            if (viewItem.viewType == 1 && !TextUtils.isEmpty(model.getDescription())) {
                                                map.append(index++, new Param("content[][text]", model.getDescription()));
                                            } else if (viewItem.viewType == 2) {
                                                if (!TextUtils.isEmpty(model.getPicture())) {
                                                    String picName = String.valueOf(user.getUser_id());
                                                    picture = model.getPicture().replace("file://", "");
                                                    // The current index travels with the file and is
                                                    // consumed here, reserving that key for the image so
                                                    // the caption after it lands one key later.
                                                    ossFiles.add(ImageUtil.compressOssImage("thread/", picName, picture, index++));
                                                }
                                                if (!TextUtils.isEmpty(model.getDescription())) {
                                                    map.append(index++, new Param("content[][text]", model.getDescription()));
                                                }
                                            }
                                        }
                                        // Uploads start with the first file; toUpload chains the
                                        // remaining files and sends the post itself, so nothing
                                        // more is sent from here.
                                        if (ossFiles.size() > 0) {
                                            // lastPositiom counts this submission's successful
                                            // uploads and also serves as the index of the next
                                            // file.
                                            lastPositiom = 0;
                                            toUpload(user, ossFiles.get(0), ossFiles);
                                        } else {
                                            toLogI("map==" + map);
                                            // With no pictures the map is already complete, so the
                                            // post goes out directly.
                                            OkHttpClientManager.postAsyn(user.getToken(), map, "member_post/addPost", new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    toLogE("onError==" + request);
                                                    // The dialog and toast work is posted to the main
                                                    // thread with runOnUiThread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mDialog != null) {
                                                                mDialog.dismiss();
                                                            }
                                                            showToast(mToolbar, "回复失败");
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
                                                                // A code of 1 shows the server's msg, or msg_error
                                                                // when msg is absent, and keeps the screen open; any
                                                                // other code takes the success path.
                                                                if (obj.optInt("code") == 1) {
                                                                    showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));
                                                                } else {
                                                                    // points may be negative, and the plus sign is added
                                                                    // only for zero or more because a negative number
                                                                    // prints its own minus. Example: 5 shows +5 and -3
                                                                    // shows -3.
                                                                    int points = obj.optJSONObject("info").optInt("points", 0);
                                                                    user.setPoints(user.getPoints() + points);
                                                                    showToast(mToolbar, points >= 0 ? ("回复成功！积分+" + points) : "回复成功！积分" + points);
                                                                    // The updated user is written back, then PointsEvent
                                                                    // and InfoEvent announce the new total and the
                                                                    // changed info before the screen closes.
                                                                    UserDaoHelper.getInstance().insert(user);
                                                                    EventBus.getDefault().post(new PointsEvent(user.getPoints()));
                                                                    EventBus.getDefault().post(new InfoEvent(true));
                                                                    timeFinish();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                showToast(mToolbar, "数据解析错误!");
                                                            }
                                                        }
                                                    });
                                                }
                                            });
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
                    }
                    break;
            }
        }
    };

    /**
     * Request parameters keyed by position. SparseArray keeps its keys in ascending order, so an
     * image appended later under its lower reserved key still sits in block order.
     */
    SparseArray<Param> map = new SparseArray<Param>(1);
    /**
     * Successful uploads so far; reset to 0 before each upload chain starts.
     */
    int lastPositiom = 0;
    /**
     * Every started upload handler, so that a failure can cancel them all.
     */
    ArrayList<TaskHandler> taskList = new ArrayList<TaskHandler>();

    //拍照选择回调
    public void onEvent(PhotoGetEvent event) {
        // A null list is ignored.
        ArrayList<String> photo_album_picture = event.getPhotoList();
        if (photo_album_picture != null) {
            // Replaces the picture of the block at the event's position with the first path and
            // rebinds that row. Example: tapping an empty picture at index 3 sends change_position
            // 3, and the chosen photo fills that block.
            if (event.isChangeItem()) {
                ViewItem viewItem = mAdapter.getDataList().get(event.getPosition());
                PostTopicModel model = (PostTopicModel) viewItem.getModel();
                if (model != null) {
                    model.setPicture(photo_album_picture.get(0));
                    mAdapter.changeItem(event.getPosition(), viewItem);
                }
            } else {
                // Otherwise each path becomes a new picture block, appended in the order given,
                // and the list then scrolls to the end.
                for (String path : photo_album_picture) {
                    mAdapter.addData(mAdapter.getDataList().size(), new ViewItem(2, new PostTopicModel(path)));
                }
                mRecyclerView.scrollToPosition(mAdapter.getDataList().size() - 1);
            }
        }
    }

    /**
     * Uploads one file and starts the next one from its success callback, so uploads run one at a
     * time in list order. Example with three files: file 0 succeeds, lastPositiom becomes 1 and
     * file 1 uploads, then file 2. After the third success lastPositiom equals 3 and the post is
     * sent. A null file does nothing.
     */
    private void toUpload(final User user, final OssDataModel ossFile, final ArrayList<OssDataModel> ossFiles) {
        if (ossFile != null) {
            TaskHandler taskHandler = ossFile.getOssData().uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {
                    // Fills the key reserved for this image with the object key the upload
                    // returned.
                    map.append(ossFile.getPosition(), new Param("content[][img]", objectKey));
                    lastPositiom++;
                    toLogI("上传onSuccess==" + objectKey);
                    if (lastPositiom == ossFiles.size()) {
                        toLogI("map==" + map);
                        // Every image is now in the map, so the request and response handling is
                        // the same as on the no-picture path.
                        OkHttpClientManager.postAsyn(user.getToken(), map, "member_post/addPost", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE("onError==" + request);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        showToast(mToolbar, "回复失败");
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
                                            if (obj.optInt("code") == 1) {
                                                showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));
                                            } else {
                                                int points = obj.optJSONObject("info").optInt("points", 0);
                                                user.setPoints(user.getPoints() + points);
                                                showToast(mToolbar, points >= 0 ? ("回复成功！积分+" + points) : "回复成功！积分" + points);
                                                UserDaoHelper.getInstance().insert(user);
                                                EventBus.getDefault().post(new PointsEvent(user.getPoints()));
                                                EventBus.getDefault().post(new InfoEvent(true));
                                                timeFinish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showToast(mToolbar, "数据解析错误!");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // Not done yet: lastPositiom is the index of the next file.
                        toUpload(user, ossFiles.get(lastPositiom), ossFiles);
                    }
                }

                @Override
                public void onProgress(String objectKey, int currentSize, int totalSize) {

                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    // Any failure cancels every recorded upload handler and ends the chain; no
                    // post is sent.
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
            // Each started upload is recorded so that onFailure can cancel it.
            taskList.add(taskHandler);
        }
    }
}
