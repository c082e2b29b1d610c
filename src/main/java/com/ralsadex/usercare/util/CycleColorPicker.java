/*
 * Holds six color resource ids and picks one of their indexes at random from a shared Random.
 */
package com.ralsadex.usercare.util;

import com.ralsadex.usercare.bb.R;

import java.util.Random;

public class CycleColorPicker {

    private static Random random = new Random();

    public static int[] cycleColors = new int[]{R.color.cycle_color_0, R.color.cycle_color_1,
                    R.color.cycle_color_2, R.color.cycle_color_3, R.color.cycle_color_4,
                    R.color.cycle_color_5};

    /**
     * Returns a value from 0 to cycleColors.length minus one, which is 0 to 5 for the six entries
     * here.
     */
    public static int pickRandomIndex(){
         return random.nextInt(cycleColors.length);
    }
}
