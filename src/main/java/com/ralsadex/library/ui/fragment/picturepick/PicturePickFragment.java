/*
 * Lets the user pick pictures from the device's media store in a grid. requestData reads the image
 * paths, newest first, into a list the grid adapter shows; a tap toggles a path in the selection
 * up to the maximum from the arguments. The done menu item returns the selected paths as an array
 * in the activity result and finishes. Callers start it through launch, which passes the maximum
 * and any preselected paths to a container activity for a result.
 */
package com.ralsadex.library.ui.fragment.picturepick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.component.bitmaploader.downloader.SdcardDownloader;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks up to a number of the device's pictures: a grid of them, a tap selects or clears one, and
 * the confirm action returns the selected paths (extra "pics") to the fragment that launched it.
 */
public class PicturePickFragment extends ABaseFragment {

    private static final String ARG_MAX = "maxCount";
    private static final String ARG_SELECTED = "selected";

    private final List<String> pictures = new ArrayList<String>();
    /**
     * Paths in the order they were picked, which the returned array keeps.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private ImageConfig thumbConfig;

    public static void launch(ABaseFragment from, int maxCount, String[] selected, int requestCode) {
        FragmentArgs args = new FragmentArgs().add(ARG_MAX, maxCount);
        // A null array adds no entry, and the fragment then starts with nothing selected.
        if (selected != null) {
            args.add(ARG_SELECTED, selected);
        }
        FragmentContainerActivity.launchForResult(from, PicturePickFragment.class, args, requestCode);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_picture_pick;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
        super.layoutInit(inflater, savedInstanceState);
        setHasOptionsMenu(true);
        // Defaults to one picture when the arguments carry no maximum.
        maxCount = getArguments().getInt(ARG_MAX, 1);
        // Preselected paths arrive as a serialized String array; any that are not in the media
        // store stay selected and are returned as well.
        String[] already = (String[]) getArguments().getSerializable(ARG_SELECTED);
        if (already != null) {
            selected.addAll(Arrays.asList(already));
        }
        // One thumbnail config for every cell: images read through the sdcard downloader, capped
        // at 300 by 300, with the same drawable while loading and on failure.
        thumbConfig = new ImageConfig();
        thumbConfig.setId("thumb");
        thumbConfig.setMaxWidth(300);
        thumbConfig.setMaxHeight(300);
        thumbConfig.setLoadingBitmapRes(R.drawable.bg_timeline_loading);
        thumbConfig.setLoadfaildBitmapRes(R.drawable.bg_timeline_loading);
        thumbConfig.setDownloaderClass(SdcardDownloader.class);
        GridView grid = (GridView) findViewById(R.id.picGrid);
        final PictureAdapter adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                // A tap on a selected path clears it; otherwise it is added only below the limit.
                // E.g. with maxCount 3 and three already picked, a fourth tap shows the limit
                // message and changes nothing.
                if (selected.remove(path)) {
                    adapter.notifyDataSetChanged();
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage(getString(R.string.picture_limit_tip, maxCount));
                }
            }
        });
    }

    @Override
    public void requestData() {
        // Clearing first makes a repeated call, such as a reload click, replace the list instead
        // of adding to it.
        pictures.clear();
        // Only the file path column is read, ordered by date added descending, so the newest
        // pictures come first.
        Cursor c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and leads to the no-results message.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    pictures.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        // The adapter was set in layoutInit, which runs before onActivityCreated calls this
        // method.
        GridView grid = (GridView) findViewById(R.id.picGrid);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        if (pictures.isEmpty()) {
            Toast.makeText(getActivity(), R.string.search_no_results, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.picture_pick, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.picture_pick_done) {
            Intent data = new Intent();
            // The picked paths go back as a String array under 'pics'; an empty selection still
            // returns RESULT_OK.
            data.putExtra("pics", selected.toArray(new String[0]));
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only new ones get the size, crop and padding.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                // Square cells a third of the grid's width; e.g. a 1080-pixel-wide grid gives 360
                // by 360 cells.
                int size = parent.getWidth() / 3;
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(6, 6, 6, 6);
            }
            String path = pictures.get(position);
            // The background shows through the 6-pixel padding as a frame around selected
            // pictures.
            view.setBackgroundColor(selected.contains(path) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
            // The load is tied to this fragment as owner, which the base onDestroy uses to cancel
            // pending loads.
            BitmapLoader.getInstance().display(PicturePickFragment.this, path, view, thumbConfig);
            return view;
        }
    }
}
