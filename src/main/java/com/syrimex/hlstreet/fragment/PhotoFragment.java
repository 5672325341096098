/*
 * Displays one picture, given as a URI string, in a PhotoDraweeView loaded through Fresco.
 * newInstance stores the string in the arguments under PICTURE and getMessage copies it into
 * picture. initView then shows a toast when the string is null or empty, or builds a Fresco
 * controller for it.
 */
package com.syrimex.hlstreet.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.Bind;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.draweeview.PhotoDraweeView;

public class PhotoFragment extends BaseFragment {

    private static final String PICTURE = "PICTURE";
    private String picture;

    @Bind(R.id.fragment_photo_siv)
    PhotoDraweeView siv;

    /**
     * get instance
     * @return PhotoFragment
     */
    public static PhotoFragment newInstance(String picture) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(PICTURE, picture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getMessage(Bundle bundle) {
        picture = bundle.getString(PICTURE);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_photo;
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void initView() {
        if (TextUtils.isEmpty(picture)) {
            showToast(siv, "图片不存在");
        } else {

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(picture));
            // Passing the current controller lets Fresco reuse it rather than build a new one for
            // the view.
            controller.setOldController(siv.getController());
            // Autoplay uses a case-sensitive suffix test: a string ending in .gif plays, one
            // ending in .GIF does not.
            controller.setAutoPlayAnimations(picture.endsWith("gif"));
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);

                    // The decoded width and height reach siv.update only when a final image
                    // exists; a null imageInfo is skipped.
                    if (imageInfo != null)
                        siv.update(imageInfo.getWidth(), imageInfo.getHeight());
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }
            });
            siv.setController(controller.build());
        }
    }
}
