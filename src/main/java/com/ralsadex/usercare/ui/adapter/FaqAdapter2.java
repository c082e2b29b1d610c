/*
 * Shows FAQ entries as an expandable list in which each group row holds the topic and its single
 * child renders the entry's HTML brief. Inline images are resolved by FaqImageGetter from an image
 * directory under the app's external files dir, named after the last path segment of the image
 * source. On a miss for an http source it returns null, so the text first renders without the
 * image, and it starts a PicassoImageTask. That task fetches the bitmap with Picasso on a
 * background thread and writes it as a PNG into the same directory. After a successful write the
 * task re-parses the same HTML into the same TextView, and that pass finds the file on disk.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.faq.bean.FaqBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaqAdapter2 extends BaseExpandableListAdapter {
    Context context;
    List<FaqBean> groups;
    LayoutInflater inflater;
    /**
     * Ends with a separator so an image file name can be appended directly to form the cache path.
     */
    private StringBuilder imageDir;
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Holds http sources that missed the cache; this class only adds to it, skipping sources whose
     * parsed Uri is already present.
     */
    public List<Uri> pendingUris = new ArrayList<>();

    public FaqAdapter2(Context context, List<FaqBean> group) {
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
        // Every group has exactly one child, and getFaq(int, int) ignores the child position, so
        // that child is the group's own FaqBean.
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
        // A new view is inflated on every call and the convert view is ignored, so no state
        // carries over between rows.
        View tempView = inflater.inflate(R.layout.item_faq_group, viewGroup, false);
        TextView faqTitle = (TextView) tempView.findViewById(R.id.tv_faq_name);
        FaqBean faq = groups.get(i);
        faqTitle.setText(faq.topic);
        ImageView imageView = (ImageView) tempView.findViewById(R.id.iv_faq);
        if (isExpanded)
            imageView.setImageResource(R.drawable.expand_less);
        else
            imageView.setImageResource(R.drawable.expand_more);

        return tempView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        View tempView = inflater.inflate(R.layout.item_faq_child, viewGroup, false);
        TextView faqTitle = (TextView) tempView.findViewById(R.id.tv_faq_des);
        FaqBean faq = groups.get(groupPosition);
        // The getter keeps the TextView and the original HTML so a finished download can re-render
        // this same text.
        Spanned sp = Html.fromHtml(faq.brief, new FaqImageGetter(faqTitle, faq.brief), null);
        faqTitle.setText(sp);
        return tempView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    public void setGroups(List<FaqBean> group) {
        this.groups = group;
        notifyDataSetChanged();
    }

    private class FaqImageGetter implements Html.ImageGetter {

        private TextView view = null;
        private String url = null;
        public FaqImageGetter(TextView tv , String _url){
            view = tv;
            url = _url;
        }
        @Override
        public Drawable getDrawable(String source) {
            Log.d("picasso_fix" , "getDrawable");
            Drawable drawable = null;
            // A source ending in /img/pic.png gives pic.png, so two sources with the same last
            // segment share one cache file.
            String imageName = source.substring(source.lastIndexOf("/") + 1, source.length());
            String savePath = imageDir + imageName;
            File file = new File(savePath);
            // The cache is only consulted for sources starting with http; any other source returns
            // null and is never downloaded.
            if (source.startsWith("http")) {
                if (file.exists()) {
                    Log.d("picasso_fix" , "get drawable from local " + source);
                    drawable = loadLocalDrawable(file);
                }else {

                    Log.d("picasso_fix","load drawable from picasso " + source);
                    if (!pendingUris.contains(Uri.parse(source))) {
                        pendingUris.add(Uri.parse(source));
                    }
                    // A download starts on every miss, since pendingUris membership does not gate
                    // it, so repeated layout passes can start several tasks for one image.
                    PicassoImageTask picassoPicTask = new PicassoImageTask(view,url);
                    picassoPicTask.execute(source);
                }
            }
            return drawable;
        }
        /**
         * createFromPath yields null for a file it cannot decode; otherwise DisplayUtils supplies
         * the width and height at indexes 0 and 1 used as bounds.
         */
        private Drawable loadLocalDrawable(File source) {
            Drawable drawable = Drawable.createFromPath(source.getAbsolutePath());
            if (drawable != null) {
                int[] bounds = DisplayUtils.getScaledDrawableSize(context, drawable);
                drawable.setBounds(0, 0, bounds[0], bounds[1]);
            }
            return drawable;
        }
    }
    private class PicassoImageTask extends AsyncTask<String, Void, Void>{

        private String url;
        private boolean saved = false;
        private Bitmap bitmap;
        private TextView target;

        private PicassoImageTask(TextView tv , String _url){
            this.target = tv;
            this.url = _url;
        }
        @Override
        protected Void doInBackground(String... params) {
            String source = params[0];
            // Picasso is given the application context rather than the adapter's context. get()
            // blocks, which is why it runs here, and both memory policies bypass Picasso's memory
            // cache, leaving the saved file as the only cache.
            Context context = MyApplication.getInstance();
            try {
                bitmap = Picasso.with(context).load(source).priority(Picasso.Priority.HIGH)
                        .tag("FaqDetailActivity").memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).get();
                // An IOException from Picasso skips the save, leaving saved false so showResult
                // does not re-render.
                saveBitmap(bitmap , source);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void v){
            super.onPostExecute(v);
            // onPostExecute runs on the UI thread, which allows showResult to set the TextView's
            // text.
            showResult(v);

        }
        protected void showResult(Void bitmap){

            if (this.saved) {
                Log.d("picasso_fix" , "picture is saved in storage");
                FaqImageGetter imageGetter = new FaqImageGetter(target , url);
                // The stored HTML is parsed again with a fresh getter; the file now exists, so
                // this pass loads it through loadLocalDrawable instead of downloading.
                target.setText(Html.fromHtml(url, imageGetter, null));

            }
            else {
                Log.d("picasso_fix","picture has not  saved in storage");
            }

        }

        public void saveBitmap(Bitmap image, String source) {

            // The same name derivation as in getDrawable is used so the getter finds the file
            // under the path it checks.
            String imageName = source.substring(source.lastIndexOf("/") + 1, source.length());
            String savePath = imageDir + imageName;
            try {
                File file = new File(savePath);
                String basePath = file.getParent();
                File basePathFile = new File(basePath);
                // The image directory is created on the first save.
                if (!basePathFile.exists())
                   basePathFile.mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                boolean isCompress = image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                Log.d("picasso_fix" , "is the picture compressed: " + isCompress);
                this.saved = isCompress;
                fileOutputStream.close();
                // A failed compress deletes the file so a later getDrawable does not treat it as a
                // cached image.
                if (!isCompress)
                    file.delete();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }

        }
    }

}
