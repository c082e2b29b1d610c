/*
 * Serializable holder for battery information: three int fields and two string fields, none of
 * them set or read inside this class.
 */
package com.ralsadex.usercare.business.diagnose.Bean;

import java.io.Serializable;

/**
 * <p/>
 * <b>电池信息Bean</b>
 * </p><p/>
 */
public class BatteryStatus implements Serializable {
    private int currentTem;

    private int currentVolate;

    private int health;

    private String currentStatus;

    private String batteryType;

}
