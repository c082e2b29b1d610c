/*
 * Picks the drawable set by platform level, PixiDrawableProvider when SkillResources reports
 * Android 5 or later and DefaultDrawableProvider otherwise, building a new provider on each call.
 */
package com.ralsadex.usercare.util;

import android.content.Context;

import com.ralsadex.usercare.config.SkillResources;

public class DrawableProviderFactory {
  public static DrawableProvider createDrawableProvider(Context context) {
    return chooseDrawableProvider(context);
  }

  private static DrawableProvider chooseDrawableProvider(Context context) {
    if (SkillResources.isAndroid5OrLater()) {
      return new PixiDrawableProvider(context);
    } else {
      return new DefaultDrawableProvider(context);
    }
  }

}
