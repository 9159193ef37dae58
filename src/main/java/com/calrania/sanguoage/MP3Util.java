/*
 * Plays game audio through two MediaPlayers, reading files that lie under a root directory the
 * caller passes in. mp1 loops background music and mp2 plays one-shot voice sounds. playmusic maps
 * a key to a relative file, records the file in fn and the channel in cn, creates both players if
 * needed and starts the player the channel names. resumeSound later replays that recorded choice.
 * Playback starts asynchronously: play1 and play2 reset and prepare a player, and the shared
 * prepared listener calls start.
 */
package com.calrania.sanguoage;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MP3Util {

	public MediaPlayer mp1;
	public MediaPlayer mp2;

	public Context ctx;
	public String music_path = "";

	public static MP3Util instance;

	/**
	 * Creates the shared instance lazily; once it exists, the Context passed by later calls is
	 * ignored.
	 */
	public static MP3Util getInstance(Context ctx) {
		if (instance == null) {
			instance = new MP3Util(ctx);
		}
		return instance;
	}

	public MP3Util() {
	}

	public MP3Util(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * An unknown key leaves filename empty, yet the chosen player is still reset and given the
	 * bare root plus "/". The method returns the static instance field rather than this.
	 */
	public MP3Util playmusic(String key, String channel,String root_assets) {
		music_path = root_assets;
		String filename = "";
		if (key.equalsIgnoreCase("layerCity")) {
			filename = "audio/bgcity.mp3";
		} else if (key.equalsIgnoreCase("layerWorld")) {
			filename = "audio/bgmap.mp3";
		} else if (key.equalsIgnoreCase("layerFarm")) {
			filename = "audio/bgfarm.mp3";
		} else if (key.equalsIgnoreCase("build")) {
			filename = "audio/enterbuild.mp3";
		} else if (key.equalsIgnoreCase("vip")) {
			filename = "audio/entervip.mp3";
		} else if (key.contains("hyfmusic")) {
			String temp = key.replace("hyfmusic", "");
			try {
				int num = Integer.parseInt(temp);
				for (int i = 1; i <= 11; i++) {
					if (num == i) {
						filename = "audio/music/" + i + ".mp3";
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		// These are recorded so that resumeSound can replay the same file on the same channel.
		fn = filename;
		cn = channel;
		createMp3();
		T.e("播放类型：" + channel);
		// A channel other than bgmusic or voice plays nothing, though the choice is still
		// recorded.
		if (channel.equalsIgnoreCase("bgmusic")) {
			play1(filename);
		} else if (channel.equalsIgnoreCase("voice")) {
			play2(filename);
		}
		return instance;
	}

	public String cn;
	public String fn;

	public void resumeSound() {
		// Does nothing when nothing has been played yet, or when the last key mapped to no file.
		if (cn != null && fn != null && !cn.equalsIgnoreCase("")
				&& !fn.equalsIgnoreCase("")) {
			try {
				// fn already holds the resolved file name, so play it directly
				createMp3();
				if (cn.equalsIgnoreCase("bgmusic")) {
					play1(fn);
				} else if (cn.equalsIgnoreCase("voice")) {
					play2(fn);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stops both players but keeps fn and cn, so resumeSound can start the last sound again.
	 */
	public void pauseSound() {
		stopsound();
	}

	public void createMp3() {
		if (mp1 == null) {
			mp1 = new MediaPlayer();
			T.e("创建MP1");
		}
		if (mp2 == null) {
			mp2 = new MediaPlayer();
			T.e("创建MP2");
		}
	}

	/**
	 * Stops any current track, then reset returns the player to idle so that a new data source can
	 * be set.
	 */
	public void play1(String filename) {
		if (mp1 != null) {
			try {
				if (mp1.isPlaying()) {
					mp1.stop();
				}
				mp1.reset();
				mp1.setLooping(true);
				mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);
				getDataSource(filename, mp1);
				// Returns at once; playback begins in listener when preparation finishes.
				mp1.prepareAsync();
				mp1.setOnPreparedListener(listener);
				mp1.setOnCompletionListener(listener2);
			} catch (Exception e) {
				T.e(e.toString());
				e.printStackTrace();
			}
		}
	}

	public void play2(String filename) {
		if (mp2 != null) {
			try {
				if (mp2.isPlaying()) {
					mp2.stop();
				}
				mp2.reset();
				mp2.setLooping(false);
				mp2.setAudioStreamType(AudioManager.STREAM_MUSIC);
				getDataSource(filename, mp2);
				mp2.prepareAsync();
				mp2.setOnPreparedListener(listener);
				mp2.setOnCompletionListener(listener2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getDataSource(String filename, MediaPlayer mp) {
		try {
			// Example: root "/data/x" with "audio/bgmap.mp3" gives "/data/x/audio/bgmap.mp3". A
			// failure here is only logged, and the caller goes on to prepareAsync.
			String path = music_path + "/" + filename;
			mp.setDataSource(path);
		} catch (Exception e) {
			T.e("MP3资源设置Exception:" + e.toString());
			e.printStackTrace();
		}
	}

	public MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
	};

	public MediaPlayer.OnCompletionListener listener2 = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};

	public void pause() {
		stopsound();
	}

	/**
	 * A channel other than bgmusic or voice stops both players; a null channel stops neither.
	 */
	public void stopsound(String channel) {
		if (channel != null) {
			if (channel.equalsIgnoreCase("bgmusic")) {
				if (mp1 != null) {
					T.e("停止播放bgmusic");
					mp1.stop();
				}
			} else if (channel.equalsIgnoreCase("voice")) {
				if (mp2 != null) {
					T.e("停止播放音效");
					mp2.stop();
				}
			} else {
				if (mp1 != null) {
					mp1.stop();
				}
				if (mp2 != null) {
					mp2.stop();
				}
			}
		}
	}

	public void stopsound() {
		if (mp1 != null) {
			mp1.stop();
		}
		if (mp2 != null) {
			mp2.stop();
		}
	}

	/**
	 * Releases both players; they must not be played afterwards.
	 */
	public void destrory() {
		if (mp1 != null) {
			mp1.release();
		}
		if (mp2 != null) {
			mp2.release();
		}
	}

}
