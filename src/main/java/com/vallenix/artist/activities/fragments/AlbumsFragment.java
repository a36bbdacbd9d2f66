/*
 * Shows the albums as swipeable pages in a ViewFlow that opens at the chosen album, and swaps the
 * host activity's toolbar button between back and menu while the fragment is shown. The adapter
 * gets the index and title layouts from this view and is told the current page at creation and
 * after every swipe.
 */
package com.vallenix.artist.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.AlbumsViewFlowAdapter;
import com.vallenix.artist.model.Album;

import fm.elissa.R;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

/**
 * The album pages, one per album, each with its tracks; it opens at the album tapped. setAlbums
 * must be called before the view is created.
 */
public class AlbumsFragment extends Fragment {

    private ArrayList<Album> albums;
    /**
     * Serves both as the flow's starting page and as the adapter's first current position.
     */
    private int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.music_layout, container, false);

        final AlbumsViewFlowAdapter adapter = new AlbumsViewFlowAdapter(getActivity(),
                (LinearLayout) view.findViewById(R.id.home_view_indexes_layout),
                (RelativeLayout) view.findViewById(R.id.home_view_title_layout));
        adapter.setAlbums(albums);
        adapter.setCurrrentPostion(selectedIndex);
        ViewFlow viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        // Passing selectedIndex here makes the flow open on that album instead of the first one.
        viewFlow.setAdapter(adapter, selectedIndex);
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View v, int position) {
                // Keeps the adapter's current position in step with the page the user swiped to.
                adapter.setCurrrentPostion(position);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).displayBackButton();
    }

    @Override
    public void onDetach() {
        // Puts back the menu button that onActivityCreated replaced with the back button.
        super.onDetach();

        ((MainActivity) getActivity()).displayMenuButton();
    }

    public void setAlbums(ArrayList<Album> albums, int selectedIndex) {
        this.albums = albums;
        this.selectedIndex = selectedIndex;
    }
}
