package com.ralsadex.usercare.util.svg;

public class MathUtils {
  
  /**
   * Argument order is min, max, value; e.g. clamp(0, 1, 1.4) returns 1.
   */
  public static float clamp(float min, float max, float v) {
    return Math.max(min, Math.min(max, v));
  }
}
