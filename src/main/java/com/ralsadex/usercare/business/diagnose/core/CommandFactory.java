/*
 * Turns a numeric diagnostic item id into a new command object, building a fresh instance on every
 * call with no caching. Each case passes the id on to the command's constructor, so the command
 * carries the id it was created for. Ids 14, 15, 17 and anything outside 1–20 have no case and are
 * rejected with an exception.
 */
package com.ralsadex.usercare.business.diagnose.core;

import android.text.format.DateFormat;
import android.util.Log;

import com.ralsadex.usercare.business.diagnose.command.AudioTestCommand;
import com.ralsadex.usercare.business.diagnose.command.BatteryTempCommand;
import com.ralsadex.usercare.business.diagnose.command.BluetoothCommand;
import com.ralsadex.usercare.business.diagnose.command.CameraCommand;
import com.ralsadex.usercare.business.diagnose.command.CommandBase;
import com.ralsadex.usercare.business.diagnose.command.CompassCommand;
import com.ralsadex.usercare.business.diagnose.command.FlashLedCommand;
import com.ralsadex.usercare.business.diagnose.command.GravityCommand;
import com.ralsadex.usercare.business.diagnose.command.LightCommand;
import com.ralsadex.usercare.business.diagnose.command.ProximityCommand;
import com.ralsadex.usercare.business.diagnose.command.SdCardCommand;
import com.ralsadex.usercare.business.diagnose.command.SimCommand;
import com.ralsadex.usercare.business.diagnose.command.UsbChargerCommand;
import com.ralsadex.usercare.business.diagnose.command.UsbCommand;
import com.ralsadex.usercare.business.diagnose.command.VibratorCommand;
import com.ralsadex.usercare.business.diagnose.command.VolumeCommand;
import com.ralsadex.usercare.business.diagnose.command.WifiCommand;

public class CommandFactory {
    public static CommandBase createCommand(int id) {
        CommandBase command;
        // Logs at info level before the switch, so ids that are then rejected still appear in the
        // log. Each entry holds the requested id and the current time in yyyy-MM-dd HH:mm:ss form.
        Log.i("luobo", "id = " + id + "time = " + DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        // Ids are DiagnoseItem.mType values.
        switch (id) {
            // Ids 1 and 2 build the same class. Only the first constructor argument differs: 1 for
            // the front camera and 0 for the default (rear) camera.
            case 1: // 前置摄像头
                command = new CameraCommand(1, id);
                break;
            case 2: // 后置摄像头
                command = new CameraCommand(0, id);
                break;
            case 3: // 闪光灯
                command = new FlashLedCommand(id);
                break;
            case 4: // 扬声器
                command = new AudioTestCommand(id);
                break;
            case 5: // 振动
                command = new VibratorCommand(id);
                break;
            case 6: // WIFI检测
                command = new WifiCommand(id);
                break;
            case 7: // SIM卡
                command = new SimCommand(id);
                break;
            case 8: // SD卡
                command = new SdCardCommand(id);
                break;
            case 9: // 指南针
                command = new CompassCommand(id);
                break;
            case 10: // 电池
                command = new BatteryTempCommand(id);
                break;
            case 11: // 蓝牙检测
                command = new BluetoothCommand(id);
                break;
            case 12: // USB OTG
                command = new UsbCommand(id);
                break;
            case 13: // USB充电
                command = new UsbChargerCommand(id);
                break;
            // The ids jump from 13 to 16 and from 16 to 18, so 14, 15 and 17 reach the default
            // branch and throw.
            case 16: // 麦克风
                command = new VolumeCommand(id);
                break;
            case 18: // 重力传感器
                command = new GravityCommand(id);
                break;
            case 19: // 光线传感器
                command = new LightCommand(id);
                break;
            case 20: // 距离传感器
                command = new ProximityCommand(id);
                break;
            // Unknown ids throw IllegalArgumentException rather than returning null. For example,
            // 0, 14 or 21 all throw, so a caller that gets a return value always gets a non-null
            // command.
            default:
                throw new IllegalArgumentException("No match found");
        }
        return command;
    }
}
