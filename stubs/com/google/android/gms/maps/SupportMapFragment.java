// Stand-in for Google Maps v2's SupportMapFragment (Play services maps), which no registry serves.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A support fragment holding one {@link GoogleMap}; it can be inflated from a layout's
 * {@code <fragment>} tag or made with {@link #newInstance(GoogleMapOptions)}. Its view is a plain
 * FrameLayout coloured by the map type.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.setArguments(options.values);
        return fragment;
    }

    /**
     * Never null here, even before onCreateView; the public getMap returns null until the
     * fragment's view is ready.
     */
    public GoogleMap getMap() {
        if (map == null) {
            Bundle arguments = getArguments();
            map = new GoogleMap(new GoogleMapOptions(arguments != null ? arguments : new Bundle()));
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        getMap().setView(view);
        return view;
    }
}
