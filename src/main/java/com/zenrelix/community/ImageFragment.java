package com.zenrelix.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.news.LayoutIds;
import app.news.ResourceIds;

public class ImageFragment extends Fragment {



    ImageView imageView;
    p2.i_2 imageHelper;
    String path;
    /**
     * Stays null until the image load callback below runs.
     */
    public Bitmap bitmap = null;
    /**
     * The path travels in the arguments bundle, which the framework restores if the fragment is
     * recreated.
     */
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
        // Arguments exist only for fragments made through newInstance.
        path = b.getString("path");
        imageView = v.findViewById(ResourceIds.image);
        imageHelper = new p2.i_2(imageView);

        com.bumptech.glide.b_2.u(getActivity()).j()
                .t0(path)
                .g(t1.j_2.c)
                .n0(new k2.b_2(imageView) {
                    @Override
                    protected void o(Bitmap loadedImage) {
                        bitmap = loadedImage;
                        super.o(loadedImage);
                        imageHelper.b0();
                    }
                });


        return v;
    }
}
