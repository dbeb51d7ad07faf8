// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), which
// no registry serves. A desktop has no vibrator: the call is logged.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl.startVibra freq=" + freq + " duration=" + duration);
    }
}
