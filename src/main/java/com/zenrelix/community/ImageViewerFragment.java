/*
 * Shows one image in an ImageView wrapped by a ZoomAttacher, loading it with Glide from the path
 * passed to newInstance. The loaded bitmap is kept in the public bitmap field, which stays null
 * until Glide delivers it. Each delivery also refreshes the attacher.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import caching.CachePolicy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import resources.LayoutIds;
import resources.ViewIds;

import targets.BitmapTarget;

import zoom.ZoomAttacher;

public class ImageViewerFragment extends Fragment {

    String path;
    ImageView imageView;
    ZoomAttacher photoViewAttacher;
    public Bitmap bitmap = null;

    public static ImageViewerFragment newInstance(String path) {
        ImageViewerFragment frag = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(LayoutIds.imageViewer, container, false);
        Bundle args = getArguments();
        // The path is read from the arguments on every view creation, so it survives fragment
        // re-creation.
        path = args.getString("path");

        imageView = v.findViewById(ViewIds.imageView);

        // The attacher must exist before the load starts, because the target below calls update on
        // it as soon as a bitmap arrives.
        photoViewAttacher = new ZoomAttacher(imageView);
        RequestBuilder<Bitmap> t =
                (RequestBuilder<Bitmap>) Glide.with(getActivity())
                        .asBitmap()
                        .load(path)
                        .diskCacheStrategy(CachePolicy.fullImagePolicy);
        // setResource is routed to setBitmap, so each delivered image follows one path: store it
        // in the field, show it through the base target, then update the attacher for the image
        // now displayed. The cast holds because the request was built with asBitmap.
        t.into(new BitmapTarget(imageView) {

            @Override
            protected void setResource(Object z) {
                setBitmap((Bitmap) z);
            }

            @Override
            protected void setBitmap(Bitmap bitmap) {
                ImageViewerFragment.this.bitmap = bitmap;
                super.setBitmap(bitmap);
                photoViewAttacher.update();
            }
        });

        return v;
    }
}
