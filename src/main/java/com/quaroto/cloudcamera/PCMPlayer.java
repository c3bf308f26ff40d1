/*
 * Plays 16-bit PCM audio pulled from AppActivity on a background thread, through one shared
 * instance. initPlaying builds the AudioTrack, choosing the voice-call stream when PCMRecorder has
 * an AudioRecord and the music stream otherwise. startPlaying then runs a loop that reads native
 * audio and writes it to that track. stopPlaying ends the loop by clearing isplaying, joins the
 * thread and releases the track. startPlaying2 builds its own voice-call track and streams
 * AppActivity.getSoundwaveData the same way.
 */
package com.quaroto.cloudcamera;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

public class PCMPlayer {

	AudioTrack audioTrack;

	int m_sampleRate;
	int m_channels;
	private Thread playingThread          = null;
	
	private static PCMPlayer instance = null;

	private PCMPlayer() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static PCMPlayer getInstance() {
		if (instance == null) {
			instance = new PCMPlayer();
		}
		return instance;
	}
	
	/**
	 * Rebuilds the track with the last rate and channel count accepted by initPlaying. stopPlaying
	 * must run first, because startPlaying returns early while isplaying is true and stopPlaying
	 * leaves audioTrack null for initPlaying to replace.
	 */
	public void restartPlay()
	{
		if(isplaying)
		{
			stopPlaying();
			initPlaying(m_sampleRate, m_channels);
			startPlaying(m_sampleRate, m_channels);
		}
	}

	public void initPlaying(int sampleRate, int channels) {
		int ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
		// Any channel count other than 2, including 0 or 6, is played as mono.
		if (channels == 2) {
			ChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}
		int intSize = AudioTrack.getMinBufferSize(sampleRate, ChannelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
			
		// getMinBufferSize returns a negative error code for unsupported parameters. In that case
		// nothing changes: the previous track and the stored rate and channels stay as they were.
		if (intSize > 0) {
			m_sampleRate = sampleRate;
			m_channels = channels;
			Log.d("PCMPlayer", "sampleRate" + sampleRate + "intSize: "
					+ intSize + " channels: " + channels);
			if (audioTrack != null)
				audioTrack.release();
			AudioRecord audioRecord = PCMRecorder.getInstance().getAudioRecord();
			if(audioRecord != null) {
				// When chkNewDev is true, the track is created on the recorder's audio session id.
				if(AppActivity.chkNewDev())
					audioTrack = new AudioTrack(
						AudioManager.STREAM_VOICE_CALL, sampleRate, ChannelConfig, AudioFormat.ENCODING_PCM_16BIT,
							intSize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
				else 
					audioTrack = new AudioTrack(
						AudioManager.STREAM_VOICE_CALL, sampleRate, ChannelConfig, AudioFormat.ENCODING_PCM_16BIT,
							intSize, AudioTrack.MODE_STREAM);
			}
			else {
				audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC, sampleRate, ChannelConfig, AudioFormat.ENCODING_PCM_16BIT,
							intSize, AudioTrack.MODE_STREAM);
			}
		}
	}

	/**
	 * Volatile so the playing thread sees the write from stopPlaying and leaves its loop.
	 */
	volatile boolean isplaying = false;
	
	/**
	 * Expects initPlaying to have created audioTrack; without one it does nothing. The arguments
	 * are not used here.
	 */
	public void startPlaying(int sampleRate, int channels) {
		if (isplaying == true)
			return;
		if (audioTrack != null) {
			isplaying = true;
			audioTrack.play();
			
			playingThread = new Thread(new Runnable() {				
				public void run() {				
					while (isplaying) {						
						byte[] data = AppActivity.nativeReadAudioData();
						// Arrays of zero or one byte are skipped, and the loop polls again
						// straight away.
						if (data.length > 1 ) {
							Log.d("PCMPlayer", "nativeReadAudioData data.length > 1");
							audioTrack.write(data, 0, data.length);
						}								
					}
				}				
			}, "AudioPlayer Thread");
			Log.d("PCMPlayer", "play 3");
			playingThread.start();			
		}
	}

	boolean isSoundwava = false;
	
	public void startPlaying2(int sampleRate, int channels) {
		if (isplaying == true)
			return;
		isplaying = true;		
		isSoundwava = true;
		Log.d("PCMPlayer", "startPlaying sampleRate: " + sampleRate
				+ " channels: " + channels);
		int ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
		if (channels == 2) {
			ChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}
		int intSize = AudioTrack.getMinBufferSize(sampleRate,
				ChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
		if (intSize > 0) {
			Log.d("PCMPlayer", "intSize: " + intSize + " channels: " + channels);
			AudioRecord audioRecord = PCMRecorder.getInstance().getAudioRecord();
			if (audioRecord != null && AppActivity.chkNewDev())
				audioTrack = new AudioTrack(
					AudioManager.STREAM_VOICE_CALL, sampleRate, ChannelConfig, AudioFormat.ENCODING_PCM_16BIT,
							intSize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
			else
				audioTrack = new AudioTrack(
					AudioManager.STREAM_VOICE_CALL, sampleRate, ChannelConfig, AudioFormat.ENCODING_PCM_16BIT,
						intSize, AudioTrack.MODE_STREAM);
		
			audioTrack.play();
			
			playingThread = new Thread(new Runnable() {				
				public void run() {				
					while (isplaying) {						
						byte[] data = AppActivity.getSoundwaveData();
						if (data.length > 1 ) {
							audioTrack.write(data, 0, data.length);
						}								
					}
				}				
			}, "AudioPlayer Thread");
			Log.d("PCMPlayer", "play 3");
			playingThread.start();			
		}
	}

	public void stopPlaying() {
		Log.i("PCMPlayer", "stopPlaying");
		if (audioTrack == null) return;
		// The flag is cleared before the join so the thread has made its last write before the
		// track is stopped and released.
		isplaying = false;		
		isSoundwava = false;

		try {			
			if (playingThread != null)
				playingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
		playingThread = null;
	}
}
