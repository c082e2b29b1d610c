package com.ralsadex.usercare.business.diagnose.core;

import android.text.format.DateFormat;
import android.util.Log;

import com.ralsadex.usercare.business.diagnose.command.AccelerometerCommand;
import com.ralsadex.usercare.business.diagnose.command.AmbientLampCommand;
import com.ralsadex.usercare.business.diagnose.command.AmbientLightCommand;
import com.ralsadex.usercare.business.diagnose.command.AnalogCommand;
import com.ralsadex.usercare.business.diagnose.command.BasicCheckCommand;
import com.ralsadex.usercare.business.diagnose.command.BluetoothCommand;
import com.ralsadex.usercare.business.diagnose.command.ChargeCommand;
import com.ralsadex.usercare.business.diagnose.command.CommandBase;
import com.ralsadex.usercare.business.diagnose.command.CompassCommand;
import com.ralsadex.usercare.business.diagnose.command.ExtendedCheckCommand;
import com.ralsadex.usercare.business.diagnose.command.GyroscopeCommand;
import com.ralsadex.usercare.business.diagnose.command.ProximitySensorCommand;
import com.ralsadex.usercare.business.diagnose.command.SensorCommand;
import com.ralsadex.usercare.business.diagnose.command.ShortCircuitCommand;
import com.ralsadex.usercare.business.diagnose.command.UsbChargerCommand;
import com.ralsadex.usercare.business.diagnose.command.UsbCommand;
import com.ralsadex.usercare.business.diagnose.command.WifiCommand;

public class CommandFactory {
    /**
     * Builds a fresh command on every call. Nothing is cached, so two calls with the same id give
     * two separate instances.
     */
    public static CommandBase createCommand(int id) {
        CommandBase command;
        // Logs every request with the current local time before the id is checked, so rejected ids
        // are logged too.
        Log.i("luobo", "id = " + id + "time = " + DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        switch (id) {
            // Ids 1 and 2 build the same class. Only the first constructor argument differs: 1 for
            // charge state and 0 for charge type.
            case 1: // 充电状态
                command = new ChargeCommand(1, id);
                break;
            case 2: // 充电类型
                command = new ChargeCommand(0, id);
                break;
            case 3: // 蓝牙检测
                command = new BluetoothCommand(id);
                break;
            // Case order has no effect on which branch matches.
            case 5:
                command = new BasicCheckCommand(id);
                break;
            case 4: // 模拟量检测
                command = new AnalogCommand(id);
                break;
            case 6: // WIFI检测
                command = new WifiCommand(id);
                break;
            case 7: // 短路检测
                command = new ShortCircuitCommand(id);
                break;
            case 8: // 环境光感检测
                command = new AmbientLightCommand(id);
                break;
            case 9: // 传感器
                command = new SensorCommand(id);
                break;
            case 10: // 距离传感器
                command = new ProximitySensorCommand(id);
                break;
            case 11: // 光感氛围灯
                command = new AmbientLampCommand(id);
                break;
            case 12: // USB OTG
                command = new UsbCommand(id);
                break;
            case 13: // USB充电
                command = new UsbChargerCommand(id);
                break;
            case 16:
                command = new ExtendedCheckCommand(id);
                break;
            case 18: // 陀螺仪
                command = new GyroscopeCommand(id);
                break;
            case 19: // 加速器
                command = new AccelerometerCommand(id);
                break;
            case 20: // 指南针
                command = new CompassCommand(id);
                break;
            // Ids 14, 15, 17 and anything outside 1–20 land here. Throwing means this method never
            // returns null.
            default:
                throw new IllegalArgumentException("No match found");
        }
        return command;
    }
}
