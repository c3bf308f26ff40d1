/*
 * Tests the PCMPlayer singleton together with PCMRecorder: the stream and audio session the track
 * uses, restarting with the stored settings, and stop and start called out of order. Both
 * singletons outlive each test, so every test ends by removing its data listener and stopping the
 * player and the recorder.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PCMPlayerTest {
    private final PCMPlayer player = PCMPlayer.getInstance();
    private final PCMRecorder recorder = PCMRecorder.getInstance();
    /**
     * Counts down on writes of 640 bytes to the player's current track, and waits for three of
     * them. Writes to other tracks or of other sizes are ignored.
     */
    private final CountDownLatch written = new CountDownLatch(3);
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        if (track == player.audioTrack && data.length == 640) {
            written.countDown();
        }
    };

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        player.stopPlaying();
        recorder.stopRecording();
    }

    @Test
    public void playsOnTheVoiceCallStreamInTheRecordersSessionWhileRecording() throws Exception {
        // While the recorder is running, the new track uses the voice-call stream and joins the
        // recorder's audio session.
        recorder.startRecording(8000, 1);
        ShadowAudioTrack.addAudioDataListener(listener);
        player.initPlaying(8000, 1);
        assertEquals(AudioManager.STREAM_VOICE_CALL, player.audioTrack.getAudioAttributes().getVolumeControlStream());
        assertEquals(recorder.getAudioRecord().getAudioSessionId(), player.audioTrack.getAudioSessionId());

        player.startPlaying(8000, 1);
        // Returns false after five seconds if the playing loop has not written three chunks.
        assertTrue(written.await(5, TimeUnit.SECONDS));
        player.stopPlaying();
        recorder.stopRecording();

        // Once recording has stopped, a new track uses the music stream, here with two channels.
        player.initPlaying(16000, 2);
        assertEquals(AudioManager.STREAM_MUSIC, player.audioTrack.getAudioAttributes().getVolumeControlStream());
        assertEquals(2, player.audioTrack.getChannelCount());
        player.startPlaying(16000, 2);
    }

    @Test
    public void restartPlaysAgainWithTheStoredRateAndChannels() throws Exception {
        player.initPlaying(22050, 2);
        player.startPlaying(22050, 2);
        AudioTrack first = player.audioTrack;
        ShadowAudioTrack.addAudioDataListener(listener);

        // restartPlay must build a new track that is already playing at the earlier 22050 Hz
        // stereo settings and that writes data again.
        player.restartPlay();
        assertTrue(player.audioTrack != first);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
        assertEquals(22050, player.audioTrack.getSampleRate());
        assertEquals(2, player.audioTrack.getChannelCount());
        assertTrue(written.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aStopWithoutAStartOrAStartWithoutATrackLeavesThePlayerReady() {
        player.initPlaying(8000, 1);
        // A stop right after init releases the track and sets it to null. A later start with no
        // track leaves the player able to init and start normally.
        player.stopPlaying();
        assertNull(player.audioTrack);

        player.startPlaying(8000, 1);
        player.initPlaying(8000, 1);
        player.startPlaying(8000, 1);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
    }

    @Test
    public void soundwavePlaysOnTheVoiceCallStream() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        // startPlaying2 is called without initPlaying. It must still create a track on the
        // voice-call stream and write data to it.
        player.startPlaying2(8000, 1);
        assertEquals(AudioManager.STREAM_VOICE_CALL, player.audioTrack.getAudioAttributes().getVolumeControlStream());
        assertTrue(written.await(5, TimeUnit.SECONDS));
    }
}
