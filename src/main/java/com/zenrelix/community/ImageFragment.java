/*
 * Shows one image in an ImageView with zoom support from ZoomAttacher, loaded by Glide from the
 * path given to newInstance. The path travels in the argument bundle, so a rebuilt fragment can
 * still read it. onCreateView reads the path, attaches the zoom helper to the view and then starts
 * the load. When the bitmap arrives, it is stored in the public bitmap field, set on the view, and
 * then the helper is updated.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import app.news.LayoutIds;
import app.news.ResourceIds;

import zoom.ZoomAttacher;

public class ImageFragment extends Fragment {



    ImageView imageView;
    ZoomAttacher imageHelper;
    String path;
    public Bitmap bitmap = null;
    public static ImageFragment newInstance(String path) {
        ImageFragment f = new ImageFragment();

        // Supply the image path as an argument.
        Bundle args = new Bundle();
        args.putString("path", path);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = inflater.inflate(LayoutIds.fragmentImage, container, false);
        Bundle b = getArguments();
        path = b.getString("path");
        imageView = v.findViewById(ResourceIds.image);
        imageHelper = new ZoomAttacher(imageView);

        Glide.with(getActivity()).asBitmap()
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap loadedImage) {
                        bitmap = loadedImage;
                        super.setResource(loadedImage);
                        // This runs after super.setResource, so the helper sees the view with the
                        // new image already set.
                        imageHelper.update();
                    }
                });


        return v;
    }
}
