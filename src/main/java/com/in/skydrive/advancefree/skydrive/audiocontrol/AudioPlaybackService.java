package com.in.skydrive.advancefree.skydrive.audiocontrol;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/** Plays the audio that the browse screen hands it through its binding; started, so that it plays on. */
public class AudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener {

	public class LocalBinder extends Binder {
		public AudioPlaybackService getService() {
			return AudioPlaybackService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Stops what plays and plays the audio at the URL. */
	public void play(String url) {
		if (player != null)
			player.release();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException e) {
			Log.e("AudioPlaybackService", "Could not play " + url, e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
	}

	@Override
	public void onDestroy() {
		if (player != null)
			player.release();
		super.onDestroy();
	}
}
