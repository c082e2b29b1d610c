/*
 * Fills a grid with image thumbnails loaded from path strings through BitmapLoader and an SD-card
 * downloader. Cells are square when a group width is given. setPaths must be called before the
 * adapter is used, since getCount and getView read the paths list directly.
 */
package com.ralsadex.usercare.ui.fragment.services.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.component.bitmaploader.downloader.SdcardDownloader;
import com.ralsadex.usercare.bb.R;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ImagePreviewAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<String> paths;
    int thumbSize;
    int selectedPosition = -1;

    public ImagePreviewAdapter(Context context, int group_with) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        if (group_with != 0) {
            // A quarter of the group width minus 40, e.g. 1000 gives 210-pixel cells. A width of
            // 0, or one small enough to make this result non-positive, leaves the inflated
            // layout's own size.
            thumbSize = ((group_with / 4) - 40);
        }

    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    /**
     * Items are not exposed: getItem returns null and getItemId returns 0 for every position.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        View v = convertView;

        // A new row is inflated and its holder is stored in the tag. Recycled rows reuse that
        // holder, and cell size is only applied when a row is inflated.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_image_previous, parent, false);
            if (thumbSize > 0) {
                v.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            }
            holder = new ImageHolder();
            holder.thumbnail = (ImageView) v.findViewById(R.id.img);
            v.setTag(holder);
        } else {
            holder = (ImageHolder) v.getTag();
        }

        // A fresh config is built for every bind. It uses the same drawable while loading and on
        // failure, and caps decoding at 300 by 300.
        ImageConfig config = new ImageConfig();
        config.setLoadfaildBitmapRes(R.drawable.bg_timeline_loading);
        config.setLoadingBitmapRes(R.drawable.bg_timeline_loading);
        config.setDownloaderClass(SdcardDownloader.class);
        config.setId("thumb");
        config.setMaxWidth(300);
        config.setMaxHeight(300);

        // A position equal to the list size gets the add-picture drawable but is hidden with GONE.
        if (position == paths.size()) {
            holder.thumbnail.setImageResource(R.drawable.btn_add_pic);
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            String path = paths.get(position);
            BitmapLoader.getInstance().display(null, path, holder.thumbnail, config);
        }
        return v;
    }

    public class ImageHolder {
        public ImageView thumbnail;
    }
}
