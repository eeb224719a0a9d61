/*
 * Plays the feedback after a decode. updatePrefs turns the beep and vibration flags on or off from
 * the config, and playBeepSoundAndVibrate uses them. The MediaPlayer is made on first use and
 * released when it completes.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;

/**
 * Plays the raw sound idBeep and vibrates after a read, as the config says; with no activity it
 * stays silent.
 */
public final class BeepManager {

	/**
	 * The vibration length, in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private final int idBeep;
	private final ZXingLibConfig config;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Activity activity, int idBeep, ZXingLibConfig config) {
		this.activity = activity;
		this.idBeep = idBeep;
		this.config = config;
	}

	/**
	 * Must run before playBeepSoundAndVibrate, because both flags start false and are set only
	 * here; a null activity turns both off.
	 */
	public void updatePrefs() {
		playBeep = activity != null && config.playBeepOnDecoded;
		vibrate = activity != null && config.vibrateOnDecoded;
		if (playBeep) {
			// Makes the volume keys adjust the music stream while this activity is shown.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	public void playBeepSoundAndVibrate() {
		// The player is created lazily. Its completion listener releases it and clears the field,
		// so the next read builds a new one.
		if (playBeep && mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(activity, idBeep);
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						// Comparing with mp means a player that finishes never clears a different
						// player held in the field.
						if (mediaPlayer == mp) {
							mediaPlayer = null;
						}
					}
				});
			}
		}
		// If create returned null, the sound is skipped but the vibration still happens.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
