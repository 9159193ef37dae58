/*
 * Plays one sound from the app's assets with a MediaPlayer. It registers itself in PlatformSound's
 * list so that stopAllSounds can reach it. The constructor loads the asset at url and then
 * registers the sound. play starts the prepared player, stop pauses it and rewinds to the start,
 * and close releases it. Looping follows setLoopCount: -1 loops without end, and a positive count
 * replays through onCompletion.
 */
package com.calrania.sanguoage;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;

public class Sound_MM_API_S extends PlatformSound implements MediaPlayer.OnCompletionListener {

    int lastVolume;
    private MediaPlayer player;
    private int volume;
    private int loopCount;
    private boolean queuePlay;
    private Activity act;

    public Sound_MM_API_S(Activity ctx, int type, String url) {
        act = ctx;
                    // Loading runs before registration, so a sound whose asset failed to load is
                    // still added to the list.
                    loadSound(type, url);
        registerSound(this);
    }

    protected InputStream openResource(String name) throws IOException {
        // AssetManager paths are relative, so a leading slash is dropped: "/sfx/a.mp3" opens
        // "sfx/a.mp3".
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return act.getAssets().open(name);
    }

    protected AssetFileDescriptor openResourceFd(String name) throws IOException {
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return act.getAssets().openFd(name);
    }
    
    /**
     * type is not used; every sound is loaded through loadMidi.
     */
    protected void loadSound(int type, String url) {
               loadMidi(url);
    }

    /**
     * Prepared synchronously, so play can start at once; on failure the player is released and
     * left null.
     */
    protected synchronized void loadMidi(String url) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = openResourceFd(url);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The offset and length pick out this asset's bytes within the file the descriptor
            // points into.
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            player.prepare();
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        } finally {
        	try {
        		// The descriptor is closed whether or not loading succeeded.
        		if (assetFileDescriptor != null) {
					assetFileDescriptor.close();
        		}
	        	assetFileDescriptor = null;
		        System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Does nothing if loading failed or close has already run, since player is null then.
     */
    public synchronized void play() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * The count is stored before any check, so onCompletion reads it even when player is null.
     * Only a positive count installs this object as the completion listener.
     */
    public void setLoopCount(int count) {
        loopCount = count;
        if (count == -1 && player != null) {
            player.setLooping(true);
        } else if (count > 0) {
            if (player != null) {
                player.setOnCompletionListener(this);
            }
        }
    }

    /**
     * MediaPlayer takes volumes from 0.0 to 1.0, so 0 is silent and 1 or more is full. lastVolume
     * is updated only while a player exists.
     */
    public void setVolume(int left) {
        if (player != null) {
            lastVolume = left;
            player.setVolume(left, left);
        }
    }

    public synchronized void close() {
    	if (player != null) {
    		player.stop();
    		player.release();
    		player = null;
    		System.gc();
    	}
    }

    public synchronized void stop() {
        // Rewinding after the pause makes the next play start from the beginning.
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    /**
     * Each replay uses one count; a completion with none left rewinds without replaying. Example:
     * count 2 plays three times in all.
     */
    public void onCompletion(MediaPlayer mp) {
        if (this.loopCount == 0 || loopCount == -1) {
            mp.seekTo(0);
            return;
        }
        if (this.loopCount > 0) {
            this.loopCount--;
        }
        mp.seekTo(0);
        play();
    }

}
