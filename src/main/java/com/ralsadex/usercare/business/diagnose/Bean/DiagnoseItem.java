/*
 * Lists every diagnosable hardware item. Each constant carries an icon resource, a name string
 * resource, a numeric type code and the key used to report it to the server. findByType maps a
 * type code back to its constant by scanning values(). The type codes are unique, so at most one
 * constant matches any code.
 */
package com.ralsadex.usercare.business.diagnose.Bean;

import com.ralsadex.usercare.bb.R;

/**
 * <p/>
 * <b>诊断项</b>
 * </p><p/>
 * 该类列举出所有能够诊断的项目.<br/>
 * <p/>
 */
public enum DiagnoseItem {

    /**
     * Constants are not declared in type order, and values() follows declaration order. The codes
     * used are 1 to 20 except 14 and 15.
     */
    Battery(R.drawable.ic_diagnose_battery_pg, R.string.battery_temperature,10,"batteryTemperatureAuto"),
    Bluetooth(R.drawable.ic_diagnose_bluetooth_pg, R.string.diagnose_bluetooth,11,"bluetoothAuto"),
    Camera_front(R.drawable.ic_diagnose_camera_front_pg, R.string.diagnose_front_camera,1,"frontCameraAuto"),
    Camera_rear(R.drawable.ic_diagnose_camera_back_pg, R.string.diagnose_rear_camera,2,"rearCameraAuto"),
    Compass(R.drawable.ic_diagnose_compass_pg, R.string.compass_sensor,9,"compassSensorAuto"),
    Flash(R.drawable.ic_diagnose_flash_pg, R.string.diagnose_flash_light,3,"flashlightAuto"),
    Gravity(R.drawable.ic_diagnose_gravity_pg, R.string.gravity_sensor,18,"gravitySensorAuto"),
    Keys(R.drawable.ic_diagnose_keys_pg, R.string.diagnose_keys_bt,17,"keypad"),
    Light(R.drawable.ic_diagnose_light_pg, R.string.light_sensor,19,"lightSensor"),
    Microphone(R.drawable.ic_diagnose_microphone_pg, R.string.microphone,16,"microphone"),
    Proximity(R.drawable.ic_diagnose_proximity_pg, R.string.proximity_sensor,20,"proximitySensor"),
    SD_card(R.drawable.ic_diagnose_sd_card_pg, R.string.diagnose_sd_card,8,"sdCardAuto"),
    SIM_card(R.drawable.ic_diagnose_sim_card_pg, R.string.diagnose_sim_card,7,"simCardAuto"),
    Speaker(R.drawable.ic_diagnose_speaker_pg, R.string.diagnose_speaker,4,"speakerAuto"),
    USB_charger(R.drawable.ic_diagnose_usb_charger_pg, R.string.usb_charger,13,"usbCharger"),
    USB(R.drawable.ic_diagnose_usb_pg, R.string.diagnose_usb_connection,12,"usb"),
    Vibration(R.drawable.ic_diagnose_vibration_pg, R.string.diagnose_vibration,5,"vibratorAuto"),
    WIFI(R.drawable.ic_diagnose_wifi_pg, R.string.diagnose_wifi_adapter,6,"wifiAuto");

    /**
     * Icon resource shown for the item.
     */
    public int mDrawableRes;
    /**
     * String resource for the item's display name.
     */
    public int mNameRes;
    /**
     * Numeric code that findByType searches on.
     */
    public int mType;
    /**
     * Key under which this item's result is reported to the server.
     */
    public String mServerKey;

    DiagnoseItem(int drawableRes, int nameRes,int type, String serverKey) {
        this.mDrawableRes = drawableRes;
        this.mNameRes = nameRes;
        this.mType = type;
        this.mServerKey = serverKey;
    }

    /**
     * Linear search through values(). For example, findByType(6) returns WIFI after checking the
     * other constants first.
     */
    public static DiagnoseItem findByType(int type) {
        for (DiagnoseItem diagnoseItem : DiagnoseItem.values()) {
            if (diagnoseItem.mType == type) {
                return diagnoseItem;
            }
        }
        // Reached for any unused code, such as 14, 15 or 0, so callers must pass a listed type or
        // catch the exception.
        throw new IllegalArgumentException("No match type");
    }

}
