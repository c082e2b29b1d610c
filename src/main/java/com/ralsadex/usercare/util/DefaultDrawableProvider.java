/*
 * Maps each icon request to a drawable resource id for the current device, using the project name
 * read once at construction. Most methods start from a generic drawable and swap in a
 * device-specific one when the cached name equals one of a few fixed names, ignoring case, or when
 * an inherited DeviceModelChecker predicate such as isPixi4_5() holds. The name checks compare
 * whole strings, so "Alto4.5" and "ALTO4.5_TMOUS" select different branches. Only ids are
 * returned; callers resolve them through their own Resources.
 */
package com.ralsadex.usercare.util;

import android.content.Context;

import com.ralsadex.usercare.bb.R;

public class DefaultDrawableProvider extends DeviceModelChecker implements DrawableProvider {

  Context context;
  /**
   * Project name cached in the constructor; every method branches on this one value instead of
   * asking DeviceModelChecker again.
   */
  String model;

  public DefaultDrawableProvider(Context context) {
    this.context = context;
    model = getProjectName();
  }

  @Override
  public int getHomeScreenAddWidgetIcon() {
    // Checks run top to bottom and return on the first match; "phantom" still matches because case
    // is ignored, and a null name matches none and yields the generic widget icon.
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
   * Returns 0 rather than a drawable id, as do getFirstPixiIcon and getSecondMIcon below.
   */
  @Override
  public int getSecondPixiIcon() {
    return 0;
  }

  @Override
  public int getFirstPixiIcon() {
    return 0;
  }

  @Override
  public int getSecondMIcon() {
    return 0;
  }

  @Override
  public int getSyncGreyIcon() {
    int drawableIcon = R.drawable.ic_sync_grey_holo;
    // Only the isPixi4_5() case changes the sync icon; getSyncGreenIcon applies the same test, so
    // the grey and green states come from one matching set.
    if (isPixi4_5()) {
      drawableIcon = R.drawable.ic_pixi45_sync_anim_holo;
    }
    return drawableIcon;
  }

  @Override
  public int getSyncGreenIcon() {
    int drawableIcon = R.drawable.ic_sync_green_holo;
    if (isPixi4_5()) {
      drawableIcon = R.drawable.ic_pixi45_sync_green_holo;
    }
    return drawableIcon;
  }

  @Override
  public int getNotifySettingsIcon() {
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.ic_notify_settings_normal_menu_alto45_tmous;
    } else {
      return R.drawable.ic_notify_settings_normal;
    }
  }

  @Override
  public int getVoiceSearchIcon() {
    int drawableIcon = R.drawable.ic_voice_search;

    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_voice_search_alto45_tmous;
    }

    return drawableIcon;
  }

  @Override
  public int getAllAppsIcon() {
    // Three names share the alto5_tf all-apps icon; any other name, including "Alto4.5" without
    // the suffix, falls to ic_allapps.
    if ("Alto5_TF".equalsIgnoreCase(model)
        || "ALTO4.5_TMOUS".equalsIgnoreCase(model)
        || "Pixi3-4".equalsIgnoreCase(model)) {
      return R.drawable.ic_allapps__alto5_tf;
    } else {
      return R.drawable.ic_allapps;
    }

  }

  @Override
  public int getDeleteIcon() {
    return R.drawable.ic_delete_normal;
  }

  @Override
  public int getAddContactIcon() {
    int drawableIcon = R.drawable.ic_add_contact_holo_dark;

    // PIXI3_3.5 reuses the ALTO4.5_TMOUS add-contact artwork.
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)
        || "PIXI3_3.5".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_add_contact_holo_dark_alto45_tmous;
    }

    return drawableIcon;
  }

  @Override
  public int getMenuDoneIcon() {
    int drawableIcon = R.drawable.ic_menu_done_holo_dark;

    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_menu_done_holo_dark_alto45_tmous;
    }

    return drawableIcon;
  }

  @Override
  public int getEmailIcon() {
    int drawableIcon = R.drawable.ic_launcher_email;

    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      return R.drawable.ic_launcher_email_alto45_tmous;
    }

    return drawableIcon;
  }

  @Override
  public int getShutterIcon() {
    int drawableIcon = R.drawable.btn_shutter_photo;

    // The exact name test comes first, so ALTO4.5_TMOUS gets its own shutter even if isPixi3()
    // would also hold for it.
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.btn_shutter_photo_alto45_tmous;
    } else if (isPixi3()) {
      drawableIcon = R.drawable.btn_shutter_photo_focus;
    }

    return drawableIcon;
  }

  @Override
  public int getCameraIcon() {
    int drawableIcon = R.drawable.ic_launcher_camera;

    // Four outcomes: "Alto4.5" alone, PIXI3_3.5 or ALTO4.5_TMOUS sharing the pixi335 icon,
    // Alto5_TF or Pixi3-4 sharing the alto5_tf icon, and the generic launcher camera for
    // everything else.
    if ("Alto4.5".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_launcher_camera_alto45;
    } else if ("PIXI3_3.5".equalsIgnoreCase(model)
        || "ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_launcher_camera_pixi335;
    } else if ("Alto5_TF".equalsIgnoreCase(model)
        || "Pixi3-4".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_launcher_camera_alto5_tf;
    }

    return drawableIcon;
  }

  @Override
  public int getNotifySettingsAltIcon() {
    int drawableIcon = R.drawable.ic_notify_settings_normal;
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_notify_settings_normal_alto45_tmous;
    }

    return drawableIcon;
  }

  @Override
  public int getRecentAppsIcon() {
    int drawableIcon = R.drawable.ic_sysbar_recent;

    if ("PIXI3_3.5".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_sysbar_recent_pixi335;
    } else if ("Pixi3-4".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_sysbar_recent_pixi34;
    }
    return drawableIcon;
  }

  @Override
  public int getNotifyClearIcon() {
    int drawableIcon = R.drawable.ic_notify_clear_normal;

    // Same three names as getAllAppsIcon, here mapped to the alto45 clear icon.
    if ("ALTO4.5_TMOUS".equalsIgnoreCase(model)
        || "Alto5_TF".equalsIgnoreCase(model) || "Pixi3-4".equalsIgnoreCase(model)) {
      drawableIcon = R.drawable.ic_notify_clear_normal_alto45;
    }
    return drawableIcon;
  }

  @Override
  public int getPhoneIcon() {
    return R.drawable.ic_launcher_phone;
  }

  @Override
  public int getContactsIcon() {
    int drawableIcon = R.drawable.ic_launcher_contacts;

    if (isShine()) {
      drawableIcon = R.drawable.ic_launcher_contacts_v23;
    }

    return drawableIcon;
  }

  @Override
  public int getClearAllIcon() {
    // Same drawable as getDeleteIcon.
    int drawableIcon = R.drawable.ic_delete_normal;

    return drawableIcon;
  }

}
