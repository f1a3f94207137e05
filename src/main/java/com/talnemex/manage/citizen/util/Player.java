/*
 * Streams audio from a URL through one reused MediaPlayer and mirrors the playback position on a
 * SeekBar. playUrl resets the player and prepares it asynchronously. onPrepared then sets the
 * bar's maximum to the duration, starts playback and starts a main-thread task that moves the bar
 * once a second while playing. The shared prepared flag keeps pause and stop away from a player
 * that is still preparing; stop releases the player, and the next playUrl builds a new one.
 */
package com.talnemex.manage.citizen.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * 播放网络音频，进度显示在 SeekBar 上
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    // 每秒刷新一次进度
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // Reschedules itself only while playing, so a pause or the end of the track ends
                // the loop without a separate cancel.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Player(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void playUrl(String url) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            }
            handler.removeCallbacks(progressTask);
            // Cleared before reset so pause and stop treat the player as unprepared until
            // onPrepared runs again.
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures are only logged; prepared stays false, so pause does nothing afterwards.
            MLog.e("playUrl " + url + ": " + e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mp.getDuration());
        seekBar.setProgress(0);
        mp.start();
        handler.post(progressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        seekBar.setProgress(seekBar.getMax());
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // stop is skipped on a player that never reached the prepared state; release frees it
            // either way, and nulling the field makes playUrl create a fresh one.
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }
}
