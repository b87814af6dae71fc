/*
 * Plays sounds through one Android SoundPool shared by every instance. The constructor copies the
 * input stream to a private file, then loads it into the pool once per path while the pool exists,
 * and keeps the sample id. Playing a sample still loading is deferred: the sound registers itself,
 * and the pool's load listener marks the sample loaded and starts it. Stop, loop and volume act on
 * the stream from the latest play; pause, resume and destroy act on the whole pool.
 */
package playn.android;

import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import playn.core.PlayN;

public class AndroidSoundPool extends AndroidSound {

	private static SoundPool soundPool;
	private static HashMap<String, Integer> soundsMap;
	private static HashMap<Integer, Boolean> loadedMap;
	// The sound that asked to play each sample before it loaded.
	private static HashMap<Integer, AndroidSoundPool> playOnLoadComplete;
	
	private int idToPlay;
	private int streamId;
	private int loop = 0;
	private File cachedFile;

	public AndroidSoundPool(InputStream in, String extension, String path) throws IOException {
		// The name is this object's hash code in hex plus the extension, e.g. hash 0x1a2b and
		// ".ogg" give "sound-1a2b.ogg".
		cachedFile = new File(AndroidPlatform.instance.activity.getFilesDir(), "sound-"
		    + Integer.toHexString(hashCode()) + extension);
		try {
			FileOutputStream out = new FileOutputStream(cachedFile);
			try {
				byte[] buffer = new byte[0x4000];// 16k
				int r;
				// Copies 16 KB at a time until read returns -1; the finally blocks close the file,
				// then the input, even if copying fails.
				while ((r = in.read(buffer)) >= 0) {
					out.write(buffer, 0, r);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		String pathCached = cachedFile.getPath();

		// The pool and the maps are static and shared by every sound. They are rebuilt together
		// only when no pool exists, so releasing the pool also resets the maps.
		if (soundPool == null) {
			PlayN.log().info("soundPool: instance AndroidSoundPool");

			// At most two streams play at once, on the music audio stream.
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

			// onLoadComplete
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					loadedMap.put(sampleId, true);

					// Removing the entry starts a waiting sound only once; if several asked, only
					// the last one registered plays.
					AndroidSoundPool sound = playOnLoadComplete.remove(sampleId);
					if (sound != null) {
						sound.play(sampleId);
					}
				}
			});

			soundsMap = new HashMap<String, Integer>();
			loadedMap = new HashMap<Integer, Boolean>();
			playOnLoadComplete = new HashMap<Integer, AndroidSoundPool>();
		}

		// A path seen before reuses its sample id, so its file is not loaded again.
		if (soundsMap.containsKey(path) == false) {
			int soundId = soundPool.load(pathCached, 1);
			soundsMap.put(path, soundId);
			PlayN.log().info("soundPool: addedinto Map AndroidSoundPool: " + path + " : " + soundId);
			idToPlay = soundId;
		} else {
			idToPlay = soundsMap.get(path);
			PlayN.log().info("soundPool: ALREADY addedinto Map AndroidSoundPool: " + path + " : " + idToPlay);
		}
	}
	
	private void play(int sampleId) {
		PlayN.log().info("soundPool: play loaded");
		// Full volume on both channels, priority 1, normal rate; the returned stream id is what
		// stop, setLooping and setVolume target.
		streamId = soundPool.play(sampleId, 1, 1, 1, loop, 1);
	}

	@Override
	public boolean play() {
		if (loadedMap.containsKey(idToPlay)) {
			play(idToPlay);
		} else {
			PlayN.log().info("soundPool: play NOT loaded");
			playOnLoadComplete.put(idToPlay, this);
		}

		return true;
	}

	@Override
	public void stop() {
		PlayN.log().info("soundPool: stop");
		soundPool.stop(streamId);
	}

	@Override
	public void setLooping(boolean looping) {
		// A loop count of -1 repeats without end, and 0 plays once. It holds for the stream playing
		// now and for the next play.
		if (looping)
			loop = -1;
		else
			loop = 0;
		soundPool.setLoop(streamId, loop);
	}

	@Override
	public void setVolume(float volume) {
		soundPool.setVolume(streamId, volume, volume);
	}

	@Override
	public boolean isPlaying() {
		PlayN.log().info("soundPool: isPlaying");
		return true;
	}

	@Override
	void onPause() {
		soundPool.autoPause();
	}

	@Override
	void onResume() {
		soundPool.autoResume();
	}

	@Override
	void onDestroy() {
		try {
			// Only this sound's file is deleted, but the pool released below is shared by all
			// sounds.
			cachedFile.delete();
		} catch (Exception e) {
			// ignore
		}

		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

}
