package com.quaroto.cloudcamera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Singleton holding one 16-bit PCM AudioRecord while recording. PCMPlayer reads it to pick the
 * voice-call stream and share its audio session.
 */
public class PCMRecorder {

	AudioRecord audioRecord;

	private static PCMRecorder instance = null;

	private PCMRecorder() {
	}

	public static PCMRecorder getInstance() {
		if (instance == null) {
			instance = new PCMRecorder();
		}
		return instance;
	}

	/**
	 * Null when not recording.
	 */
	public AudioRecord getAudioRecord() {
		return audioRecord;
	}

	/**
	 * Any channel count other than 2 records mono. Does nothing while already recording.
	 */
	public void startRecording(int sampleRate, int channels) {
		if (audioRecord != null)
			return;
		int ChannelConfig = AudioFormat.CHANNEL_IN_MONO;
		if (channels == 2) {
			ChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
		}
		int intSize = AudioRecord.getMinBufferSize(sampleRate, ChannelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		Log.d("PCMRecorder", "sampleRate" + sampleRate + "intSize: "
				+ intSize + " channels: " + channels);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
				sampleRate, ChannelConfig, AudioFormat.ENCODING_PCM_16BIT, intSize);
		audioRecord.startRecording();
	}

	public void stopRecording() {
		Log.i("PCMRecorder", "stopRecording");
		if (audioRecord == null) return;
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}
}
