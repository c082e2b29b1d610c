/*
 * Answers the same icon requests as the default mapping for Android 5 and later, using the same
 * cached project name, but its fallbacks are android5 or pixi variants and many branches consult
 * inherited predicates such as isPixi3, isShine and isIdol4. Within each method, exact name
 * matches are tested before predicates, and the first matching branch decides the icon. The
 * factory returns this class instead of the default one when SkillResources reports Android 5 or
 * later.
 */
package com.ralsadex.usercare.util;

import android.content.Context;

import com.ralsadex.usercare.bb.R;

public class PixiDrawableProvider extends DeviceModelChecker implements
    DrawableProvider {
  Context context;
  /**
   * Read once in the constructor; the substring test in getAddContactIcon needs it to be non-null.
   */
  String model;

  public PixiDrawableProvider(Context context) {
    this.context = context;
    model = getProjectName();
  }

  @Override
  public int getHomeScreenAddWidgetIcon() {
    if ("Phantom".equalsIgnoreCase(model)) {
      return R.drawable.home_screen_add_widget_phantom;
    } else if ("Alto5_TF".equalsIgnoreCase(model)) {
      return R.drawable.home_screen_add_widget_alto5_tf;
    } else if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.home_screen_add_widget_alto45_tmous;
    } else if ("Pixi3-4".equalsIgnoreCase(model)) {
      return R.drawable.home_screen_add_widget_pixi34;
    } else {
      return R.drawable.home_screen_add_widget;
    }
  }

  /**
   * Returns the second-pixi widget drawable for every device; getFirstPixiIcon below does the same
   * with the first-pixi drawable.
   */
  @Override
  public int getSecondPixiIcon() {
    if (isPixi3() || !isAlto5Sporty()) {
    }
    return R.drawable.home_screen_add_widget_second_pixi;
  }

  @Override
  public int getFirstPixiIcon() {
    if (isPixi3() || !isAlto5Sporty()) {
    }
    return R.drawable.home_screen_add_widget_first_pixi;
  }

  @Override
  public int getSecondMIcon() {
    return R.drawable.home_screen_add_widget_second_m;
  }

  @Override
  public int getNotifySettingsIcon() {
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.ic_notify_settings_normal_menu_alto45_tmous;
    } else {
      return R.drawable.ic_notify_settings_normal_android5;
    }
  }

  @Override
  public int getVoiceSearchIcon() {
    // ALTO4.5_TMOUS is checked first, so it keeps its own icon whatever the predicates report;
    // devices matching isPixi4_5, isPixi4_55, isShine or isPixi4_35 share the pixi45 icon,
    // isPixi4_4 has its own, and the rest get ic_voice_search.
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.ic_voice_search_alto45_tmous;
    } else if (isPixi4_5() || isPixi4_55() || isShine() || isPixi4_35()) {
      return R.drawable.ic_voice_search_pixi45_tmous;
    } else if (isPixi4_4()) {
      return R.drawable.ic_voice_search_pixi44_tmous;
    } else {
      return R.drawable.ic_voice_search;
    }
  }

  @Override
  public int getAllAppsIcon() {
    if ("Alto5_TF".equalsIgnoreCase(model)
        || "ALTO4.5_TMOUS".equalsIgnoreCase(model)
        || "Pixi3-4".equalsIgnoreCase(model)) {
      return R.drawable.ic_allapps__alto5_tf;
    } else {
      return R.drawable.ic_allapps_android5;
    }
  }

  @Override
  public int getDeleteIcon() {
    return R.drawable.ic_delete_normal_android5;
  }

  @Override
  public int getAddContactIcon() {
    int drawableIcon = 0;

    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)
        || "PIXI3_3.5".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_add_contact_holo_dark_alto45_tmous;
    } else {
      // Case-folded substring match: "Pixi3-4" becomes "pixi3-4" and takes the pixi icon, while
      // PIXI3_3.5 never gets here because the branch above catches it.
      if (model.toLowerCase().contains("pixi") || isShine()) {
        drawableIcon = R.drawable.ic_add_contact_android_m_pixi;
      } else {
        drawableIcon = R.drawable.ic_add_contact_android;
      }
    }

    return drawableIcon;

  }

  @Override
  public int getMenuDoneIcon() {
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.ic_menu_done_holo_dark_alto45_tmous;
    } else {
      return R.drawable.ic_menu_done_holo_dark_android5;
    }
  }

  @Override
  public int getEmailIcon() {
    // Every device except ALTO4.5_TMOUS ends with ic_launcher_mail_pixi, whichever later branch
    // runs.
    int drawableIcon = R.drawable.ic_launcher_mail_pixi;
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_launcher_email_alto45_tmous;
    } else if (isPixi3() || isAlto5Sporty()) {
      drawableIcon = R.drawable.ic_launcher_mail_pixi;
    } else {
      drawableIcon = R.drawable.ic_launcher_mail_pixi;
    }
    return drawableIcon;
  }

  @Override
  public int getShutterIcon() {
    // Only ALTO4.5_TMOUS and isShine() devices leave the focus shutter; every other path assigns
    // btn_shutter_photo_focus again.
    int drawableIcon = R.drawable.btn_shutter_photo_focus;

    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.btn_shutter_photo_alto45_tmous;
    } else if (isShine()) {
      drawableIcon = R.drawable.ic_capture_button_normal;
    } else if (isPixi3() || isAlto5Sporty()) {
      drawableIcon = R.drawable.btn_shutter_photo_focus;
    } else {
      drawableIcon = R.drawable.btn_shutter_photo_focus;
    }

    return drawableIcon;
  }

  @Override
  public int getSyncGreenIcon() {
    int drawableIcon = R.drawable.ic_sync_green_holo;
    // Adds isPixi4_35 to the test the default provider uses; getSyncGreyIcon applies the same test
    // so both states switch together.
    if (isPixi4_5() || isPixi4_35()) {
      drawableIcon = R.drawable.ic_pixi45_sync_green_holo;
    }
    return drawableIcon;
  }

  @Override
  public int getSyncGreyIcon() {
    int drawableIcon = R.drawable.ic_sync_grey_holo;
    if (isPixi4_5() || isPixi4_35()) {
      drawableIcon = R.drawable.ic_pixi45_sync_anim_holo;
    }
    return drawableIcon;
  }

  @Override
  public int getCameraIcon() {
    // Kept when no branch matches; the isPixi3() branch assigns this same value again.
    int drawableIcon = R.drawable.ic_launcher_camera_android5_pixi;
    if ("Alto4.5".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_launcher_camera_alto45;
    } else if ("PIXI3_3.5".equalsIgnoreCase(model)
        || "ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_launcher_camera_pixi335; // pixi3-3.5的一样
    } else {
      if ("Alto5_TF".equalsIgnoreCase(model)
          || "Pixi3-4".equalsIgnoreCase(model)) {
        drawableIcon = R.drawable.ic_launcher_camera_alto5_tf;
      } else if (isPixi4_5() || isPixi4_4() || isIdol4s() || isIdol4()
          || isPixi4_55() || isShine()) {
        drawableIcon = R.drawable.ic_launcher_camera_pixi45_tf;
      } else if (isPixi3()) {
        drawableIcon = R.drawable.ic_launcher_camera_android5_pixi;
      }
    }

    return drawableIcon;
  }

  @Override
  public int getNotifySettingsAltIcon() {
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.ic_notify_settings_normal_alto45_tmous;
    } else {
      return R.drawable.ic_notify_settings_normal_android5;
    }
  }

  @Override
  public int getRecentAppsIcon() {
    // Only PIXI3_3.5 and Pixi3-4 change the result; the third branch re-assigns the default.
    int drawableIcon = R.drawable.ic_sysbar_recent_android5_pixi34;
    if ("PIXI3_3.5".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_sysbar_recent_pixi335;
    } else if ("Pixi3-4".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_sysbar_recent_pixi34;
    } else if (isPixi3() || DeviceUtils.isTargetDevice()) {
      drawableIcon = R.drawable.ic_sysbar_recent_android5_pixi34;
    }

    return drawableIcon;
  }

  @Override
  public int getNotifyClearIcon() {
    int drawableIcon = R.drawable.ic_notify_clear_normal_android5;
    // Three tiers in order: the three exact names, then the predicate group sharing the
    // android5_pixi icon, then isPixi4_4 or isPixi4_55; devices matching none keep the android5
    // default.
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)
        || "Alto5_TF".equalsIgnoreCase(model) || "Pixi3-4".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_notify_clear_normal_alto45;
    } else if (isPixi3() || isAlto5Sporty() || isPixi4_5() || isIdol4()
        || isIdol4s() || isPixi4_35() || isShine()) {
      drawableIcon = R.drawable.ic_notify_clear_normal_android5_pixi;
    } else if (isPixi4_4() || isPixi4_55()) {
      drawableIcon = R.drawable.ic_notify_clear_normal_pixi44_android5;
    }

    return drawableIcon;
  }

  @Override
  public int getPhoneIcon() {
    if (isPixi3() || !isAlto5Sporty()) {
    }
    return R.drawable.ic_launcher_phone_pixi;
  }

  @Override
  public int getContactsIcon() {
    int drawableIcon = R.drawable.ic_launcher_contacts_pixi;

    // Shine is tested first; the else branch replaces the pixi default with the plain contacts
    // icon, so only isPixi3() or isAlto5Sporty() devices keep the pixi one.
    if (isShine()) {
      drawableIcon = R.drawable.ic_launcher_contacts_v23;
    } else if (isPixi3() || isAlto5Sporty()) {
      drawableIcon = R.drawable.ic_launcher_contacts_pixi;
    } else {
      drawableIcon = R.drawable.ic_launcher_contacts;
    }

    return drawableIcon;
  }

  @Override
  public int getClearAllIcon() {
    // Here the clear-all icon differs from getDeleteIcon, unlike the default provider.
    int drawableIcon = R.drawable.ic_clear_all_recent_app;

    return drawableIcon;
  }

}
