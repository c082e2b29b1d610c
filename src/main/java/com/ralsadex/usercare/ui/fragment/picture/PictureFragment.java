/*
 * Shows one image in a zoomable view, with download progress and a tap-to-retry failure view.
 * layoutInit restores the URL and launch flag from arguments or saved state, then calls
 * loadPicture. loadPicture shows a bitmap already in memory at once, or else asks the shared
 * BitmapLoader to fetch it. PictureDownloadListener then drives the progress view and, when the
 * bytes arrive, decodes them into the photo view. A failed download or an out-of-memory decode
 * reveals the failure view, whose click calls loadPicture again.
 */
package com.ralsadex.usercare.ui.fragment.picture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.BitmapDecoder;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.component.bitmaploader.downloader.DownloadProcess;
import com.ralsadex.library.component.bitmaploader.downloader.SdcardDownloader;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.widget.PictureProgressView;
import com.ralsadex.usercare.ui.widget.photoview.PhotoView;

import java.io.File;

public class PictureFragment extends ABaseFragment {

	@ViewInject(idStr = "photoview")
	PhotoView photoView;

	@ViewInject(id = R.id.viewProgress)
	PictureProgressView progressView;

	/**
	 * Clicking it calls loadPicture, which retries the load.
	 */
	@ViewInject(click = "loadPicture", idStr = "txtFailure")
	View failureView;

	@ViewInject(id = R.id.progress)
	ProgressBar progressBar;

	private String imageUrl;

	private boolean fromLaunch;

	/**
	 * Stores the URL under the "image" key, which layoutInit and onSaveInstanceState also use.
	 */
	public static PictureFragment newInstance(String imageUrl) {
		final Bundle args = new Bundle();
		args.putString("image", imageUrl);
		final PictureFragment fragment = new PictureFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int inflateContentView() {
		return R.layout.ui_picture;
	}

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		imageUrl = savedInstanceSate == null ? getArguments().getString(
				"image") : savedInstanceSate.getString("image");
		// From arguments the launch flag is read as a string and parsed, so only "true" in any
		// letter case yields true. From saved state it is read as the boolean that
		// onSaveInstanceState wrote.
		fromLaunch = savedInstanceSate == null ? Boolean
				.parseBoolean(getArguments().getString("launch", "false"))
				: savedInstanceSate.getBoolean("launch", false);
		// The action bar is set up only when the arguments carry a "launch" key, whatever its
		// value.
		if (getArguments() != null && getArguments().containsKey("launch")) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.getMDActionBar().setTitle("图片预览");
			baseActivity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
			baseActivity.getMDActionBar().setDisplayShowHomeEnabled(false);
		}
		progressBar.setIndeterminate(true);

		loadPicture(failureView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The image and launch flag are written, and super is called, whenever outState is
		// present.
		if (outState != null) {
			outState.putString("image", imageUrl);
			outState.putBoolean("launch", fromLaunch);
			super.onSaveInstanceState(outState);
		}
	}

	private String getImageUrl() {
		return imageUrl;
	}

	void loadPicture(View v) {
		File file = BitmapLoader.getInstance().getCacheFile(getImageUrl());

		// A cache file on disk means no download is expected, so the progress indicators are shown
		// only when the file is absent.
		if (!file.exists()) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			progressView.setVisibility(PictureProgressView.VISIBLE);
		}

		failureView.setVisibility(View.GONE);
		ImageConfig config = new ImageConfig();
		config.setId("PictureDetail");
		// Both limits are half the screen width; for example, a 1080-wide screen gives 540 for
		// both height and width.
		config.setMaxHeight(SystemUtility.getScreenWidth() / 2);
		config.setMaxWidth(SystemUtility.getScreenWidth() / 2);
		config.setLoadfaildBitmapRes(R.drawable.bg_timeline_loading);
		config.setLoadingBitmapRes(R.drawable.bg_timeline_loading);
		config.setDownloaderClass(SdcardDownloader.class);
		config.setProgress(new PictureDownloadListener());
		// A memory hit is shown at once with progress hidden. Otherwise display loads into a
		// throwaway ImageView, and the result reaches photoView only through the listener's
		// finishedDownload.
		if (BitmapLoader.getInstance().getBitmapFromMemory(imageUrl, config) != null) {
			progressView.setVisibility(PictureProgressView.INVISIBLE);
			progressBar.setVisibility(ProgressBar.GONE);
			photoView.setImageBitmap(BitmapLoader.getInstance()
					.getBitmapFromMemory(imageUrl, config));
			photoView.setVisibility(PhotoView.VISIBLE);
		} else {
			ImageView imgView = new ImageView(getActivity());
			BitmapLoader.getInstance().display(null, getImageUrl(), imgView,
					config);
		}
	}

	/**
	 * On OutOfMemoryError the progress view is hidden and the failure view shown, so the user can
	 * tap to retry.
	 */
	private void showDecodedImage(byte[] data, ImageView imgView) {
		try {
			Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromByte(data);
			imgView.setImageBitmap(bitmap);
			imgView.setVisibility(View.VISIBLE);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			progressView.setVisibility(PictureProgressView.INVISIBLE);
			failureView.setVisibility(View.VISIBLE);
		}
	}

	class PictureDownloadListener extends DownloadProcess {
		/**
		 * Set by receiveLength and used as the divisor for percentages.
		 */
		private long totalLength;

		@Override
		public void prepareDownload(String url) {
		}

		@Override
		public void receiveLength(long length) {
			totalLength = length;
		}

		@Override
		public void receiveProgress(long progress) {
			// Callbacks can arrive after the fragment is detached, so each one stops when there is
			// no activity.
			if (getActivity() == null)
				return;
			// The first progress report swaps the indeterminate bar for the percentage view.
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			// Example: 512 of 2048 bytes gives round(25.0) = 25.
			progressView.setProgress(Math.round(progress * 100.0f
					/ totalLength));
		}

		@Override
		public void finishedDownload(byte[] data) {
			if (getActivity() == null)
				return;
			progressView.setVisibility(PictureProgressView.INVISIBLE);
			showDecodedImage(data, photoView);
			// Asks the activity to rebuild its options menu now that an image is shown.
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void downloadFailed(Exception e) {
			if (getActivity() == null)
				return;
			progressView.setVisibility(PictureProgressView.INVISIBLE);
			progressBar.setVisibility(View.GONE);
			failureView.setVisibility(View.VISIBLE);
		}

	}

}
