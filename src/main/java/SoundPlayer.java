/*
 * The sound player, all static: sounds are loaded by id and played on channels through MMAPI
 * Players. The sound files are missing, so every sound is a silent placeholder WAV. Whether a
 * sound may play at all (the sound and music switches) is decided by the caller.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private static byte[][] sounds = new byte[0][];
    private static final Player[] players = new Player[4];
    private static final int[] current = {-1, -1, -1, -1};
    private static int masterVolume = 100;
    /** An 8 kHz 8-bit mono WAV of 800 silent samples. */
    private static byte[] silence;

    private SoundPlayer() {
    }

    static void allocate(int count) {
        sounds = new byte[count][];
    }

    static void setVolume(int volume) {
        masterVolume = volume;
    }

    static boolean isLoaded(int id) {
        return sounds[id] != null;
    }

    /** Loads sound id of pack; the files are missing, so every sound is 0.1 s of silence. */
    static void load(String pack, int id, boolean b, int n) {
        if (silence == null) {
            silence = new byte[844];
            int[] header = {0x46464952, 836, 0x45564157, 0x20746d66, 16, 0x10001, 8000, 8000, 0x80001, 0x61746164, 800};
            for (int i = 0; i < silence.length; i++) {
                silence[i] = i < 44 ? (byte) (header[i / 4] >> 8 * (i % 4)) : (byte) 128;
            }
        }
        sounds[id] = silence;
    }

    /**
     * Stops the channel and starts sound id on it, loops times (-1 for ever) at volume percent of
     * the master volume. A sound the device cannot play is skipped.
     */
    static void play(int channel, int id, int loops, int volume, int priority) {
        stop(channel, true);
        current[channel] = id;
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(sounds[id]), "audio/x-wav");
            players[channel] = p;
            p.realize();
            p.setLoopCount(loops > 0 ? loops : -1);
            VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume * masterVolume / 100);
            }
            p.start();
        } catch (Exception e) {
        }
    }

    static boolean isActive(int channel) {
        return players[channel] != null && players[channel].getState() == Player.STARTED;
    }

    /** The sound last started on the channel, -1 after a stop. */
    static int getCurrentId(int channel) {
        return current[channel];
    }

    static Controllable getPlayer(int channel) {
        return players[channel];
    }

    static void stop(int channel, boolean b) {
        if (players[channel] != null) {
            players[channel].close();
            players[channel] = null;
        }
        current[channel] = -1;
    }

    static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i, true);
        }
    }

    /** Once a frame: releases the players of the sounds that have ended. */
    static void update() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].getState() != Player.STARTED) {
                players[i].close();
                players[i] = null;
            }
        }
    }
}
