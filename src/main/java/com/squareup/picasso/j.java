/*
 * Serves requests whose d Uri has the file scheme, and marks each result as loaded from DISK. It
 * reads the image's rotation from EXIF through a(Uri).
 */
package com.squareup.picasso;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

import static android.content.ContentResolver.SCHEME_FILE;
import static com.squareup.picasso.Picasso.LoadedFrom.DISK;

class j extends g {
  j(Context context) {
    super(context);
  }

  @Override public boolean a(r data) {
    return SCHEME_FILE.equals(data.d.getScheme());
  }

  @Override public t.a_2 a(r data, int networkPolicy) throws IOException {
    return new t.a_2(null, b(data), DISK, a(data.d));
  }

  static int a(Uri uri) throws IOException {
	  ExifInterface exifInterface = new ExifInterface(uri.getPath());
	  //返回图片的旋转角度	 
	  int rotate = 0;
	  // A missing orientation tag defaults to NORMAL and yields 0. Flip and transpose values also
	  // yield 0. For example, ORIENTATION_ROTATE_90 gives 90. A failure to open the file throws
	  // IOException.
	  switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
	  }
	  return rotate;

  }
}
