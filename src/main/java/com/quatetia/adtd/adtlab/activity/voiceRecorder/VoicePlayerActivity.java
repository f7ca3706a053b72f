/*
 * Plays a list of voice records with play and pause, previous, next and a seek bar. onCreate reads
 * the records and start index from the intent; loadRecords hands them to MediaRepo and, in the
 * callback, fills songs and calls playSong. playSong resets, prepares and starts the one
 * MediaPlayer, and a Runnable posted on the main Handler every 100 ms moves the bar and time label
 * while it plays. The prepared flag tells play whether to resume or load again. onDestroy releases
 * the player and nulls it, which the later callbacks check.
 */
package com.quatetia.adtd.adtlab.activity.voiceRecorder;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the voice records of an order. The caller passes every record path or URL under "order"
 * and the tapped one under "item_position"; playing starts there and previous/next move through
 * the list. Records kept in the cloud are downloaded first (MediaRepo.loadRecordsList).
 */
public class VoicePlayerActivity extends ADTD_Activity implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "VoicePlayerActivity";

    /**
     * Callers put an ArrayList of strings under EXTRA_RECORDS and an int index under
     * EXTRA_POSITION; a missing index counts as 0.
     */
    public static final String EXTRA_RECORDS = "order";
    public static final String EXTRA_POSITION = "item_position";

    /**
     * Bound to the main looper, so the timer task runs on the UI thread and can set the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Utilities utils = new Utilities();
    private MediaPlayer mediaPlayer;

    private TextView recordTitleLabel;
    private TextView recordNumberLabel;
    private TextView currentDurationLabel;
    private TextView totalDurationLabel;
    private SeekBar songProgressBar;
    private ImageButton btnPlay;
    private ImageButton btnPrevious;
    private ImageButton btnNext;
    private ProgressBar progressLoading;

    /**
     * Playable records, each with "songTitle" and "songPath" (a file or content uri).
     */
    private final ArrayList<HashMap<String, String>> songs = new ArrayList<>();
    /**
     * Index into songs of the record loaded last; previous and next count from it.
     */
    private int currentSongIndex = 0;
    /**
     * True once the current record is prepared, so play can resume instead of loading again.
     */
    private boolean prepared = false;

    /**
     * Re-posts itself only while the player is playing, so after a pause or the end of a record it
     * stops by itself. At 4000 of 8000 ms the bar shows 50 and the label 0:04.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) return;
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            currentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            songProgressBar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
            if (mediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_player);
        Toolbar toolbar = findViewById(R.id.voice_player_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.voice_player_title);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recordTitleLabel = findViewById(R.id.voice_player_record_title);
        recordNumberLabel = findViewById(R.id.voice_player_record_number);
        songProgressBar = findViewById(R.id.voice_player_seek_bar);
        currentDurationLabel = findViewById(R.id.voice_player_current_duration);
        totalDurationLabel = findViewById(R.id.voice_player_total_duration);
        btnPrevious = findViewById(R.id.voice_player_btn_previous);
        btnPlay = findViewById(R.id.voice_player_btn_play);
        btnNext = findViewById(R.id.voice_player_btn_next);
        progressLoading = findViewById(R.id.voice_player_progress);

        btnPrevious.setImageResource(R.drawable.ic_skip_previous);
        btnPlay.setImageResource(R.drawable.play);
        btnNext.setImageResource(R.drawable.ic_skip_next);
        songProgressBar.setMax(100);
        songProgressBar.setOnSeekBarChangeListener(this);
        btnPlay.setOnClickListener(view -> onPlayClicked());
        btnPrevious.setOnClickListener(view -> playSong(currentSongIndex - 1));
        btnNext.setOnClickListener(view -> playSong(currentSongIndex + 1));
        // The controls stay off until loadRecords has records to play.
        setControlsEnabled(false);

        // Created before the extras are checked, so finishing early still goes through onDestroy,
        // which releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

        ArrayList<String> records = getIntent().getStringArrayListExtra(EXTRA_RECORDS);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (records == null || records.isEmpty()) {
            makeToast(R.string.record_not_found);
            finish();
            return;
        }
        loadRecords(records, position);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the record; play resumes it from there.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlay.setImageResource(R.drawable.play);
        }
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message of this handler, the timer
        // included.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // Setting the field to null after release makes the load callback, the timer and the
            // click handlers return early.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Gets playable files for the records, then starts the one that was tapped. A record that
     * could not be loaded is left out, so the start is found by its url rather than its index.
     */
    private void loadRecords(ArrayList<String> records, int position) {
        progressLoading.setVisibility(View.VISIBLE);
        // The position is clamped to the list: with 3 records, 5 picks the third and -1 the first.
        String tapped = records.get(Math.max(0, Math.min(position, records.size() - 1)));
        MediaRepo.Companion.loadRecordsList(records, new MediaRepo.OnLoadedRecordsCallback() {
            @Override
            public void onRecordsLoaded(@NonNull ArrayList<String> urlList, @Nullable ArrayList<HashMap<String, String>> songList) {
                // The load can finish after the screen is closing or destroyed; then nothing is
                // touched.
                if (isFinishing() || mediaPlayer == null) return;
                progressLoading.setVisibility(View.GONE);
                if (songList == null || songList.isEmpty()) {
                    makeToast(R.string.record_not_found);
                    finish();
                    return;
                }
                songs.clear();
                songs.addAll(songList);
                int start = urlList.indexOf(tapped);
                // When the tapped record is not among the loaded urls, the index is capped to the
                // loaded list: position 4 with 2 loaded records starts the second.
                if (start < 0) start = Math.min(position, songs.size() - 1);
                setControlsEnabled(true);
                playSong(start);
            }
        });
    }

    private void setControlsEnabled(boolean enabled) {
        btnPlay.setEnabled(enabled);
        btnPrevious.setEnabled(enabled);
        btnNext.setEnabled(enabled);
        songProgressBar.setEnabled(enabled);
    }

    /**
     * Playing pauses and stops the timer; paused but prepared resumes from the same point; not
     * prepared, after a failed load, tries the current record again.
     */
    private void onPlayClicked() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlay.setImageResource(R.drawable.play);
            mHandler.removeCallbacks(mUpdateTimeTask);
        } else if (prepared) {
            mediaPlayer.start();
            btnPlay.setImageResource(R.drawable.pause_big);
            updateProgressBar();
        } else {
            playSong(currentSongIndex);
        }
    }

    /**
     * Loads and starts the record at index; an index outside the list does nothing.
     */
    private void playSong(int index) {
        if (mediaPlayer == null || index < 0 || index >= songs.size()) return;
        mHandler.removeCallbacks(mUpdateTimeTask);
        currentSongIndex = index;
        HashMap<String, String> song = songs.get(index);
        recordTitleLabel.setText(song.get("songTitle"));
        recordNumberLabel.setText((index + 1) + " / " + songs.size());
        // At the ends of the list previous or next is turned off, overriding
        // setControlsEnabled(true).
        btnPrevious.setEnabled(index > 0);
        btnNext.setEnabled(index < songs.size() - 1);
        // Cleared before loading, so if prepare throws, play and seeking treat the record as not
        // loaded.
        prepared = false;
        try {
            // reset returns the player to the idle state, which setDataSource needs when a record
            // was loaded before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse(song.get("songPath")));
            // prepare is synchronous: it returns only when the record can be played, on the
            // calling thread.
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Can't play " + song.get("songPath") + ": " + e.getMessage());
            makeToast(R.string.record_not_found);
            btnPlay.setImageResource(R.drawable.play);
            return;
        }
        mediaPlayer.start();
        btnPlay.setImageResource(R.drawable.pause_big);
        songProgressBar.setProgress(0);
        currentDurationLabel.setText(utils.milliSecondsToTimer(0));
        // The duration is read after prepare; 75000 ms shows as 1:15.
        totalDurationLabel.setText(utils.milliSecondsToTimer(mediaPlayer.getDuration()));
        updateProgressBar();
    }

    private void updateProgressBar() {
        // Removing first keeps at most one pending copy of the task, so repeated calls do not
        // speed up the ticks.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * At the end of a record the next one starts; after the last the bar stays full.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // With 3 records, finishing index 1 starts index 2; finishing index 2 leaves the bar full
        // and the label at the full length.
        if (currentSongIndex < songs.size() - 1) {
            playSong(currentSongIndex + 1);
        } else {
            songProgressBar.setProgress(100);
            currentDurationLabel.setText(utils.milliSecondsToTimer(mp.getDuration()));
            btnPlay.setImageResource(R.drawable.play);
        }
    }

    /**
     * The bar's value is used only when the touch ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No timer updates while the thumb is moved, so a tick cannot move it back.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a prepared record there is no duration to seek in, so the moved thumb has no
        // effect.
        if (mediaPlayer == null || !prepared) return;
        int totalDuration = mediaPlayer.getDuration();
        // Progress 50 of an 8000 ms record seeks to 4000 ms and sets the label to 0:04.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        currentDurationLabel.setText(utils.milliSecondsToTimer(currentPosition));
        // A paused record gets no timer, so the bar and label keep the sought position until play.
        if (mediaPlayer.isPlaying()) {
            updateProgressBar();
        }
    }
}
