/*
 * Defines operating-mode constants, where SYS_OPRT_MODE_NONE is set explicitly to -1. It also
 * loads the native library jrdrapijni the first time the class is initialized.
 */
package com.ralsadex.usercare.business.diagnose.util;

public class JRDRapi {
    public enum OprtMode{
        SYS_OPRT_MODE_NONE(-1),
        SYS_OPRT_MODE_PWROFF, SYS_OPRT_MODE_FTM, SYS_OPRT_MODE_OFFLINE,
        SYS_OPRT_MODE_OFFLINE_AMPS, SYS_OPRT_MODE_OFFLINE_CDMA,
        SYS_OPRT_MODE_ONLINE, SYS_OPRT_MODE_LPM,SYS_OPRT_MODE_RESET,
        SYS_OPRT_MODE_NET_TEST_GW, SYS_OPRT_MODE_OFFLINE_IF_NOT_FTM, SYS_OPRT_MODE_PSEUDO_ONLINE,
        SYS_OPRT_MODE_RESET_MODEM, SYS_OPRT_MODE_MAX;
        private int last=0;
        private int value;
        OprtMode(){
            this.last++;
            this.value=this.last;
        }
        OprtMode(int value){
            this.value=value;
            this.last=value;
        }
    }

    static {
        // Runs once, when the class is initialized. If the library cannot be found, an
        // UnsatisfiedLinkError is thrown and the class fails to initialize.
        System.loadLibrary("jrdrapijni");
    }
}
