/*
 * Runs an earpiece audio test. startTest takes transient audio focus, switches to call mode with
 * the speakerphone off, saves the music and voice-call volumes and raises both to maximum, then
 * plays a raw clip through playMelody, setSourceFromRaw and startMelody. When the player is
 * prepared it starts playing, marks success and posts restoreTask to the main looper 600 ms later.
 * restoreTask runs onFinish, which restores the mode and volumes, releases the player and reports
 * pass or fail. onInterrupt posts the same task at once, and an exception during setup reports
 * failure through reportFailure instead.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.bb.R;

import java.io.IOException;

public class AudioTestReceiver extends BaseTestReceiver {
    private AudioManager audioManager = null;
    private MediaPlayer mediaPlayer = null;
    private volatile int state = 0;
    private String statusText = "";
    private boolean succeeded = false;
    /**
     * Saved before the volumes are raised to maximum; onFinish writes these two values back, so
     * they must be read before the setStreamVolume calls below.
     */
    private int savedMusicVolume;
    private int savedVoiceVolume;

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d("AudioReceiver", "onAudioFocusChange: " + focusChange);
        }
    };
    /**
     * Bound to the main looper, so restoreTask always runs on the main thread, even when it is
     * posted from the worker thread in startMelody or from onInterrupt.
     */
    private Handler handler;
    private Runnable restoreTask;

    public AudioTestReceiver(int cmdID) {
        this.handler = new Handler(Looper.getMainLooper());
        this.restoreTask = new Runnable() {
            public void run() {
                AudioTestReceiver.this.onFinish();
            }
        };
        this.cmdID = cmdID;
    }

    @Override
    protected void startTest() {
        this.state = 0;
        NLog.i("AudioReceiver", "audio_start_test");
        try {
            this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            // Stream 3 is STREAM_MUSIC and 2 is AUDIOFOCUS_GAIN_TRANSIENT; any result other than
            // 1, AUDIOFOCUS_REQUEST_GRANTED, fails the test before a player is created.
            int result = this.audioManager.requestAudioFocus(this.focusListener, 3, 2);
            Log.d("AudioReceiver", "requestAudioFocus: " + result);
            if (1 != result) {
                Log.d("AudioReceiver", "requestAudioFocus: AUDIOFOCUS_REQUEST_FAILED");
                this.reportFailure();
                return;
            }

            this.mediaPlayer = new MediaPlayer();

            // Turns off the speakerphone and enters MODE_IN_CALL to set up the call routing under
            // test; onFinish puts the mode back to MODE_NORMAL.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);

            savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            savedVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            NLog.i("======Volume origin", "Music------>" + savedMusicVolume + "; Voice------>" + savedVoiceVolume);
            // A flags value of 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0);
            NLog.i("======Volume get", "Music------>" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    + "; Voice------>" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        } catch (Exception e) {
            e.printStackTrace();
            this.reportFailure();
            return;
        }

        this.playMelody();
        this.statusText = "Receiver discrete test";
    }

    /**
     * Clears succeeded, so if onFinish runs later it also reports fail rather than pass.
     */
    private void reportFailure() {
        this.succeeded = false;
        reportFail(this.cmdID);
        this.finished = true;
    }

    @Override
    protected void onFinish() {
        NLog.i("AudioReceiver", " onFinish ... ");
        this.state = 0;
        this.finished = true;
        if (audioManager != null) {
            audioManager.setParameters("SET_LOOPBACK_TYPE=0,1");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVoiceVolume,
                    0);
            NLog.i("======Volume save", "Music------>" + savedMusicVolume + "; Voice------>" + savedVoiceVolume);
            NLog.i("======Volume get after",
                    "Music------>" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "; Voice------>"
                            + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        }

        // The player is released before the result is sent; releasePlayer also gives up audio
        // focus.
        this.releasePlayer();
        if (this.succeeded) {
            reportPass(this.cmdID);
        } else {
            reportFail(this.cmdID);
        }

        // Drops any restoreTask still pending, so the delayed post from startMelody cannot run
        // onFinish a second time after stop or an interrupt has already finished the test.
        this.handler.removeCallbacks(this.restoreTask);
    }

    @Override
    protected void onInterrupt() {
        // release sets started before calling this method, so the pass or fail that onFinish sends
        // from the posted task is dropped by sendResult.
        this.state = 3;
        this.handler.post(this.restoreTask);
    }

    private void setSourceFromRaw(Resources res, MediaPlayer player, int rid) throws IOException {
        AssetFileDescriptor fd = res.openRawResourceFd(rid);
        if (fd != null && player != null) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
        }

    }

    private void startMelody() throws IOException, IllegalArgumentException, IllegalStateException {
        NLog.i("AudioReceiver", " startMelody");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setLooping(false);
            // These are per-channel gains on the player, applied on top of the stream volume that
            // was raised to maximum.
            this.mediaPlayer.setVolume(0.3F, 0.3F);
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    (new Thread() {
                        public void run() {
                            AudioTestReceiver.this.succeeded = true;
                            AudioTestReceiver.this.handler.postDelayed(AudioTestReceiver.this.restoreTask,
                                    600L);
                        }
                    }).start();
                }
            });
            // Returns at once; playback begins only in the prepared listener above.
            this.mediaPlayer.prepareAsync();
            NLog.i("AudioReceiver", " startMelody end");
        }

    }

    private void playMelody() {
        try {
            // An exception from either loading the source or starting playback reports failure,
            // and no finish task is scheduled.
            this.setSourceFromRaw(this.context.getResources(), this.mediaPlayer, R.raw.mojito_112_signal_30s_9db2);
            this.startMelody();
        } catch (Exception e) {
            e.printStackTrace();
            this.reportFailure();
        }
    }

    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.audioManager.abandonAudioFocus(this.focusListener);
            Log.d("AudioReceiver", "releaseMediaPlay, abandonAudioFocus");
        }
    }
}
