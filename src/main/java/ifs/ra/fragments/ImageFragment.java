/*
 * Shows one image, loaded with Picasso from a URL passed through newInstance and scaled to fit
 * inside a square whose side grows with screen density.
 */
package ifs.ra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ifs.ra.Utils;

public class ImageFragment extends Fragment {

    private static final String URL = "url";

    private String url;

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        // The instance is kept across configuration changes, and the URL also lives in the
        // arguments bundle.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public ImageFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the URL is the empty string.
        url = getArguments() != null ? getArguments().getString(URL) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(ifs.ra.R.layout.fragment_image, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(ifs.ra.R.id.imageView);
        float dpi = Utils.getDisplayDensity(getActivity());
        int imgWidth, imgHeight;
        // Example: density 2.0 gives a 2000 by 2000 box, while a density of 1.0 or below stays at
        // 1000 by 1000.
        if (dpi > 1){
            imgWidth = (int)((1000 * dpi));
            imgHeight = (int)((1000 * dpi));
        } else {
            imgWidth = 1000;
            imgHeight = 1000;
        }
        // The URL goes through Utils.getImageUrlEncode first; resize with centerInside scales the
        // image to fit within the box while keeping its proportions.
        Picasso.with(getActivity())
                .load(Utils.getImageUrlEncode(url))
                .resize(imgWidth, imgHeight)
                .centerInside()
                .into(imageView);
        return rootView;
    }
}
