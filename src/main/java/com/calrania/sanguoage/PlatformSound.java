/*
 * Base class for sound players whose operations default to doing nothing. registerSound pushes
 * each sound onto a static singly linked list headed by soundsList, newest first. stopAllSounds
 * walks that list and calls stop on each sound.
 */
package com.calrania.sanguoage;

public abstract class PlatformSound {

    private static PlatformSound soundsList = null;

    private PlatformSound next = null;

    public void setVolume(int left) {
    }

    public void setLoopCount(int count) {
    }

    public void play() {
    }

    public void stop() {
    }

    public void close() {
    }

    void update() {
    }

    static void registerSound(PlatformSound ms) {
        ms.next = soundsList;
        soundsList = ms;
    }

    static void stopAllSounds() {
        for (PlatformSound ms = soundsList; ms != null; ms = ms.next) {
            ms.stop();
        }
    }

}
