// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no
// registry serves. It plays its tone through the host's AWT toolkit beep.
package com.nokia.mid.sound;

public class Sound {
    private final int freq;
    private final long duration;

    public Sound(int freq, long duration) {
        this.freq = freq;
        this.duration = duration;
    }

    public void play(int loop) {
        System.out.println("Sound.play freq=" + freq + " duration=" + duration + " loop=" + loop);
        if (freq > 0 && !java.awt.GraphicsEnvironment.isHeadless())
            java.awt.Toolkit.getDefaultToolkit().beep();
    }
}
