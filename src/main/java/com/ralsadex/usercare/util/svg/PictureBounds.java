/*
 * Pairs a Picture with a bounds rectangle and optional limits; the constructor and setLimits are
 * package-private, and only the picture has a getter.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureBounds {

  private RectF limits = null;

  private Picture picture;
  private RectF bounds;

  PictureBounds(Picture picture, RectF bounds) {
    this.picture = picture;
    this.bounds = bounds;
  }

  void setLimits(RectF limits) {
    this.limits = limits;
  }

  public Picture getPicture() {
    return picture;
  }

}
