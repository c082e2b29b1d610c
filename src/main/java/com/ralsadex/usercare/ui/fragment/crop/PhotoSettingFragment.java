/*
 * Lets the user crop a picture at a fixed square ratio before returning to the caller. launch
 * passes the file path under "pic" and starts the screen for a result. layoutInit takes the path
 * from the arguments on first creation, or from the saved state after recreation, which
 * onSaveInstanceState writes under the same key. The image is decoded at roughly screen size,
 * enlarged when smaller than the screen, and handed to CropImageView. Swipe-back is turned off.
 */
package com.ralsadex.usercare.ui.fragment.crop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralsadex.library.common.utils.BitmapUtil;
import com.ralsadex.library.common.utils.Logger;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.component.bitmaploader.core.BitmapDecoder;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.widget.crop.CropImageView;

public class PhotoSettingFragment extends ABaseFragment implements BaseActivity.EnableSwipeback {

	@ViewInject(id = R.id.CropImageView)
	CropImageView cropView;

	private String photoPath;

	public static void launch(ABaseFragment from,String photoPath, int requestCode){
		FragmentArgs args = new FragmentArgs();
		// The "pic" key is shared with layoutInit and onSaveInstanceState; all three must agree.
		args.add("pic", photoPath);
		FragmentContainerActivity.launchForResult(from, PhotoSettingFragment.class, args, requestCode);
	}
	@Override
	protected int inflateContentView() {
		return R.layout.ui_photo_setting;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void layoutInit (LayoutInflater inflater, Bundle savedInstanceSate)
	{
		super.layoutInit(inflater, savedInstanceSate);
		final BaseActivity activity = (BaseActivity)getActivity();
		activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getMDActionBar().setDisplayShowHomeEnabled(false);
		activity.getMDActionBar().setTitle(R.string.draw_photo_setting);

		setHasOptionsMenu(true);//swich on menu

		// A null saved state means first creation, so the path comes from the launch arguments;
		// after recreation it comes from the saved state.
		if(savedInstanceSate == null){
			Bundle b = getArguments();
			photoPath = b.getString("pic");
		}else{
			photoPath = savedInstanceSate.getString("pic");
		}
		// 10 by 10 gives a 1:1 crop frame, which setFixedAspectRatio later locks.
		cropView.setAspectRatio(10, 10);

		// Decoding is sampled against the screen size; a null result leaves the crop view empty
		// and skips the rest of the setup.
		Bitmap bmp = BitmapDecoder.decodeSampledBitmapFromFile(photoPath, SystemUtility.getScreenWidth(), SystemUtility.getScreenHeight());
		if (bmp == null) {
			return;
		}

		try{
			// Enlarging happens only when both sides are smaller than the screen, for example a
			// 400x300 image on a 1080x1920 screen is zoomed toward width 1080; if that runs out of
			// memory the decoded bitmap is kept.
			if (bmp.getWidth() < SystemUtility.getScreenWidth() &&
					bmp.getHeight() < SystemUtility.getScreenHeight()) {
				bmp = BitmapUtil.zoomBitmap(bmp, SystemUtility.getScreenWidth());
			}
		}catch(OutOfMemoryError e){
		}
		Logger.d(String.format("width = %d, height = %d", bmp.getWidth(), bmp.getHeight()));
		cropView.setFixedAspectRatio(true);
		cropView.setImageBitmap(bmp);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pic", photoPath);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.picture_pick, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean canSwipe() {
		// Returning false keeps swipe-back off, so a swipe on the crop area is not read as closing
		// the screen.
		return false;
	}
}
