/*
 * Shows FAQ search results as an expandable list: each group row renders the topic and an excerpt
 * as HTML, and its single child renders the entry's HTML brief. Inline images use the same
 * faq_images cache layout as the plain FAQ list, resolved by SearchImageGetter. On a miss,
 * NetworkImageTask downloads the file with HttpURLConnection on a background thread. pendingPaths
 * holds each save path from the start of its download until onPostExecute, so repeated rendering
 * does not start a second download of one file. After a complete copy the task re-renders the
 * original HTML into the captured TextView, which then loads the image from disk.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.faq.bean.FaqBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FaqSearchAdapter extends BaseExpandableListAdapter{
    Context context;
    List<FaqBean> groups;
    LayoutInflater inflater;
    private StringBuilder imageDir;

    /**
     * Touched only on the UI thread: added to while HTML is parsed in getChildView or showResult,
     * and removed from in onPostExecute.
     */
    private List<String> pendingPaths = new ArrayList<>();

    public FaqSearchAdapter(Context context, List<FaqBean> group) {
        this.context = context;
        this.groups = group;
        this.inflater = LayoutInflater.from(context);
        imageDir = new StringBuilder(this.context.getExternalFilesDir(null).getAbsolutePath());
        imageDir.append(File.separator).append("faq_images").append(File.separator);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return getFaq(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getFaq(i, i1);
    }

    public FaqBean getFaq(int groupPosition) {
        return groups.get(groupPosition);
    }

    public FaqBean getFaq(int groupPosition, int childPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        View tempView = inflater.inflate(R.layout.item_faq_search_group, viewGroup, false);
        TextView faqTitle = (TextView) tempView.findViewById(R.id.tv_faq_name);
        TextView hightMsg = (TextView) tempView.findViewById(R.id.tv_faq_hight_light);
        FaqBean faq = groups.get(i);
        // Both texts go through Html.fromHtml, so markup in the topic and excerpt is rendered
        // rather than shown literally.
        faqTitle.setText(Html.fromHtml(faq.topic));
        hightMsg.setText(Html.fromHtml(faq.briefHightLight));
        ImageView imageView = (ImageView) tempView.findViewById(R.id.iv_faq);
        if (isExpanded) {
            hightMsg.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.expand_less);
        } else {
            // Collapsed rows show the excerpt only when it is non-empty; an expanded row hides it
            // because the child below shows the full brief.
            hightMsg.setVisibility(TextUtils.isEmpty(faq.briefHightLight) ? View.GONE : View.VISIBLE);
            imageView.setImageResource(R.drawable.expand_more);
        }
        return tempView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        View tempView = inflater.inflate(R.layout.item_faq_child, viewGroup, false);
        TextView faqTitle = (TextView) tempView.findViewById(R.id.tv_faq_des);
        FaqBean faq = groups.get(groupPosition);
        Spanned sp = Html.fromHtml(faq.brief, new SearchImageGetter(faqTitle, faq.brief), null);
        faqTitle.setText(sp);
        return tempView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    private class SearchImageGetter implements Html.ImageGetter {

        private TextView view;
        private String url;

        private SearchImageGetter(TextView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            // A source ending in /img/pic.png maps to imageDir + pic.png, the same rule
            // FaqAdapter2 uses.
            String imageName = source.substring(source.lastIndexOf("/") + 1, source.length());
            String savePath = imageDir + imageName;
            File file = new File(savePath);
            if (source.startsWith("http")) {
                if (file.exists()) {
                    drawable = Drawable.createFromPath(file.getAbsolutePath());
                    if (drawable != null) {
                        int[] bounds = DisplayUtils.getScaledDrawableSize(context, drawable);
                        drawable.setBounds(0, 0, bounds[0], bounds[1]);
                    }
                } else {
                    // Gating is by save path, so two sources sharing a last path segment trigger
                    // only one download and both read the file it produces.
                    if (!pendingPaths.contains(savePath)) {
                        pendingPaths.add(savePath);
                        NetworkImageTask networkPic = new NetworkImageTask(view, url);
                        // The parameters are ordered save path first, then source, which is the
                        // order downloadToFile reads them in.
                        networkPic.execute(savePath, source);
                    }
                }
            }
            return drawable;
        }
    }

    private class NetworkImageTask extends AsyncTask<String, Void, Void> {

        private String savePath;
        private boolean saved = false;
        private TextView target;
        private String url;

        private NetworkImageTask(TextView view, String url) {
            this.target = view;
            this.url = url;
        }

        @Override
        protected Void doInBackground(String... params) {
            downloadToFile(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            showResult(v);

        }

        protected void showResult(Void result) {
            // The path is released whether or not the download succeeded, so a failed image is
            // tried again the next time the child is drawn.
            pendingPaths.remove(savePath);
            if (this.saved) {
                SearchImageGetter imageGetter = new SearchImageGetter(target, url);
                target.setText(Html.fromHtml(url, imageGetter, null));
            }
        }

        private void downloadToFile(String... params) {
            savePath = params[0];
            String path = params[1];

            File file = new File(savePath);
            String basePath = file.getParent();
            File basePathFile = new File(basePath);
            if (!basePathFile.exists())
                basePathFile.mkdirs();

            InputStream in = null;
            FileOutputStream out = null;
            try {
                URL url = new URL(path);
                HttpURLConnection connUrl = (HttpURLConnection) url.openConnection();
                // Only a 5000 ms connect timeout is set; no read timeout is configured here.
                connUrl.setConnectTimeout(5000);
                connUrl.setRequestMethod("GET");

                // Only status 200 opens the output file; any other status is logged and saved
                // stays false.
                if (connUrl.getResponseCode() == 200) {

                    in = connUrl.getInputStream();
                    out = new FileOutputStream(savePath);
                    // The body is copied in 1024-byte chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // saved becomes true only after the copy reaches end of stream; showResult
                    // uses it to decide whether to re-render.
                    this.saved = true;
                } else {
                    Log.d("faq_download", connUrl.getResponseCode() + "");

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A body that did not finish copying leaves no cache file behind.
                    if (!this.saved)
                        file.delete();
                }

            }
        }
    }
}
