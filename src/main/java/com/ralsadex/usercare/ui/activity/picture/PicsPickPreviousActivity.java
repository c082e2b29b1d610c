/*
 * Reuses the PicsActivity viewer with a pick-preview layout that adds a confirm button. It always
 * starts at the first image with deletion enabled.
 */
package com.ralsadex.usercare.ui.activity.picture;

import android.content.Intent;
import android.view.View;

import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;

import java.util.ArrayList;

/**
 * @Title: PicsPickPreviousActivity.java
 * @Package com.ralsadex.usercare.ui.activity.picture
 * @Description: 图片预览选择
 */
public class PicsPickPreviousActivity extends PicsActivity {

    @ViewInject(id = R.id.btnConfirm, click = "confirmPic")
    View btnConfirm;

    /**
     * The index is fixed at 0 and deleteAble at true, so the delete menu is always offered.
     */
    public static void launch(ABaseFragment fragment, String[] imageArr, int requestCode) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent it = new Intent(fragment.getActivity(), PicsPickPreviousActivity.class);
            ArrayList<String> imageList = new ArrayList<String>();
            for (String image : imageArr) {
                imageList.add(image);
            }
            it.putExtra("imageArr", imageList);
            it.putExtra("index", 0);
            it.putExtra("deleteAble", true);
            fragment.startActivityForResult(it, requestCode);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested layout id, so PicsActivity.onCreate inflates the preview layout
        // instead.
        super.setContentView(R.layout.ui_pics_pick_previous);
    }

    /**
     * Wired as the click handler of btnConfirm. Besides the remaining paths, it sets "confirm" to
     * true, which the back path never sets, so callers can tell a confirmation from a plain exit.
     */
    void confirmPic(View v) {
        Intent data = new Intent();
        data.putExtra("images", getImageArr());
        data.putExtra("confirm", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
