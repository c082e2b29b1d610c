/*
 * Gathers hardware and build facts about the device: a vendor system property through
 * SystemPropertyReader, CPU names parsed from /proc/cpuinfo, which cameras exist, a label for a
 * camera's largest picture size, sensor features from PackageManager, the model and the telephony
 * software version. The methods do not depend on each other, except that getCpuName builds on
 * readCpuInfo, and results are not cached between calls. Caught failures are logged and turn into
 * empty strings or null instead of exceptions.
 */
package com.ralsadex.usercare.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.business.jni.qualjni.QualComDeviceInfo;
import com.ralsadex.usercare.business.phoneinfo.CameraStatus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoHelper {

  private QualComDeviceInfo deviceInfo = null;
  private Context context;

  public DeviceInfoHelper(Context context) {
    this.context = context;
    deviceInfo = new QualComDeviceInfo(this.context);
  }

  public String getTctCureFlag() {
    String cur = "ro.tct.curef";
    // Null when the reflective property lookup fails.
    String curfValue = SystemPropertyReader.getSystemProperty(cur);
    return curfValue;
  }

  /**
   * 获取CPU名称
   * 
   * @return 返回的name[0]是Processor的内容，name[1]是Hardware的内容
   */
  public String[] readCpuInfo() {
    String path = "/proc/cpuinfo";
    // Both slots start empty so the appends below can build on them, and an unreadable file still
    // yields two empty strings.
    String[] cpuInfo = { "", "" };
    String[] result;

    try {
      FileReader fr = new FileReader(path);
      BufferedReader reader = new BufferedReader(fr, 8192);
      String lineStr;
      String[] tokens;
      while ((lineStr = reader.readLine()) != null) {
        // A line such as "Hardware : Qualcomm MSM8916" splits into [Hardware, :, Qualcomm,
        // MSM8916]; copying from index 2 drops the key and colon, giving "Qualcomm MSM8916 " with
        // a trailing space.
        tokens = lineStr.split("\\s+");
        int i = tokens.length;

        // The emptiness test keeps only the first Processor line, so later matching lines cannot
        // append to it; the Hardware check below works the same way.
        if ("Processor".equals(tokens[0]) && TextUtils.isEmpty(cpuInfo[0].trim())) {
          for (int j = 2; j < i; j++) {
            cpuInfo[0] += tokens[j] + " ";
          }
        }
        if ("Hardware".equals(tokens[0]) && TextUtils.isEmpty(cpuInfo[1].trim())) {
          for (int j = 2; j < i; j++) {

            cpuInfo[1] += tokens[j] + " ";

          }

        }
      }
      reader.close();
    } catch (IOException e) {
      NLog.printStackTrace(e);
    }
    result = cpuInfo;
    return result;
  }

  public String getCpuName() {
    String[] cpuStrArr = readCpuInfo();

    if (cpuStrArr != null) {
      // Prefers the Processor text and falls back to Hardware; when both are empty the result is
      // an empty string.
      if (!cpuStrArr[0].trim().isEmpty()) {
        return cpuStrArr[0];
      } else {
        return cpuStrArr[1];
      }
    }

    return null;
  }

  /**
   * 获取手机前后摄像头是否存在
   */
  public CameraStatus getCameraStatus() {
    List<String> cameraArr = new ArrayList<String>();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int cameraCount = 0;

    cameraCount = Camera.getNumberOfCameras();
    if (cameraCount <= 0) {
      return CameraStatus.none;
    }
    // Records one entry per camera facing front or back; other facings are skipped.
    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
      Camera.getCameraInfo(camIdx, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        cameraArr.add("camera_front");
      } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        cameraArr.add("camera_back");
      }
    }

    if (cameraArr == null) {
      return CameraStatus.none;
    } else if (cameraArr.size() == 1 && cameraArr.contains("camera_front")) {
      return CameraStatus.face_front;
    } else if (cameraArr.size() == 1 && cameraArr.contains("camera_back")) {
      return CameraStatus.face_back;
    } else if (cameraArr.size() >= 1 && cameraArr.contains("camera_back")
        && cameraArr.contains("camera_front")) {
      return CameraStatus.both_front_and_back;
    }
    return CameraStatus.none;
  }

  @SuppressWarnings("deprecation")
  public String getCameraPixels(int front_camera) {
    String cameraScreenSizeStr = null;
    double tarScreenInches = 0.0;
    float cameraScreenSizePixels = 0;
    long tarScreenPixels = 0;
    // largest pixel count among sizes found in the pixels map
    long knownSizePixels = 0;
    int cameraWidth = 0;
    int cameraHeight = 0;
    int screenW = 0;
    int screenH = 0;
    long cameraSizeWH = 0;

    try {
      // Parameters are copied out and the camera released at once, so the device is held only for
      // the read; Camera.open throws, and the catch below handles it, when the id is invalid or
      // the camera is in use.
      Camera mCamera = Camera.open(front_camera);
      Camera.Parameters parameters = mCamera.getParameters();
      mCamera.release();
      List<Camera.Size> cameraSize = parameters.getSupportedPictureSizes();
      if (cameraSize != null) {

        for (int i = 0; i < cameraSize.size(); i++) {
          screenW = cameraSize.get(i).width;
          screenH = cameraSize.get(i).height;

          // Sizes whose "W*H" key is in the application's pixel map are candidates for a named
          // label; >= lets a later size of equal area replace an earlier one.
          if (MyApplication.getInstance().mCameraPixelsMap.containsKey(screenW + "*"
              + screenH)) {
            cameraSizeWH = screenH * screenW;
            if (cameraSizeWH >= knownSizePixels) {
              knownSizePixels = cameraSizeWH;
              cameraWidth = screenW;
              cameraHeight = screenH;
            }
          }
          // Separately tracks the largest area among all sizes, for the fallback when no size is
          // in the map.
          cameraSizeWH = screenH * screenW;

          if (cameraSizeWH >= tarScreenPixels) {
            tarScreenPixels = cameraSizeWH;
          }
        }

        // With no mapped size, the largest area becomes megapixels rounded half-up to one decimal:
        // 4160*3120 = 12979200, divided by 1000000 is 12.9792, giving "13.0 MP".
        if (cameraWidth == 0 || cameraHeight == 0) {
          cameraScreenSizePixels = tarScreenPixels / 1000000f;
          BigDecimal cameraScreenSizeBD = new BigDecimal(cameraScreenSizePixels);
          tarScreenInches = cameraScreenSizeBD.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
          cameraScreenSizeStr = String.valueOf(tarScreenInches) + " MP";

        } else {

          cameraScreenSizeStr =
              MyApplication.getInstance().mCameraPixelsMap.get(cameraWidth + "*" + cameraHeight);
        }

      }
    } catch (Exception e) {
      NLog.e("getCameraPixels", "open camera failure:" + e);
    }
    // Null when the camera cannot be opened or reports no picture sizes.
    return cameraScreenSizeStr;

  }

  /*
   * 检测加速度 指南针 光线传感器是否存在
   */
  public boolean hasCompassSensor() {
    return hasSystemFeature("android.hardware.sensor.compass");
  }

  public boolean hasLightSensor() {
    return hasSystemFeature("android.hardware.sensor.light");
  }

  public boolean hasAccelerometer() {
    return hasSystemFeature("android.hardware.sensor.accelerometer");
  }

  public boolean hasSystemFeature(String feature) {
    PackageManager pm = context.getPackageManager();
    // Null or empty feature names return false without querying PackageManager.
    if (TextUtils.isEmpty(feature)) {
      return false;
    } else {
      return pm.hasSystemFeature(feature);
    }
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  public String getSoftwareVersion(Context context) {
    String softVns = null;

    // Uses the context argument rather than the field; any exception leaves the result null.
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      softVns = tm.getDeviceSoftwareVersion();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return softVns;

  }

}
