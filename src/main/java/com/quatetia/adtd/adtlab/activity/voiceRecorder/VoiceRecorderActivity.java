/*
 * Records microphone audio into a 3GP file in the temporary order-records directory, lets the user
 * play the take back with a seek bar, and hands the file's URI back as the activity result when
 * Done is tapped. Record first passes through a RECORD_AUDIO permission check, then configures a
 * MediaRecorder and starts a once-a-second tick that updates the counters and ends the take at the
 * ten-minute cap. Playback uses one MediaPlayer for the screen's lifetime, driven by a 100 ms
 * tick. A main-looper Handler carries both tick loops and the two finish messages. The recorder is
 * released and nulled after every stop, so each take builds a new one.
 */
package com.quatetia.adtd.adtlab.activity.voiceRecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.QuestionPermissionActivity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.files.FileUtilsKt;
import com.quatetia.adtd.adtlab.appCore.utils.optional.LaunchAppSettingsKt;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorderActivity extends QuestionPermissionActivity implements MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Message.what codes for the Handler: end of playback (STATUS_FINISHED = 1) and reaching the
	 * recording cap (STATUS_RECORDING_FINISHED = 2).
	 */
	public static final int STATUS_FINISHED = 1, STATUS_RECORDING_FINISHED = 2;
	/**
	 * Path of the current take; a fresh timestamped path replaces it each time recording starts,
	 * and Done returns it.
	 */
	String voiceStoragePath;

	private Handler mHandler;
	MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;

	private Button recordingButton, stopButton;
	private FloatingActionButton fabDone;
	private SeekBar recordProgressBar, songProgressBar;
	private TextView recordTitleLabel, recordSeconds, recordSecondsLeave, songCurrentDurationLabel;

	private LinearLayout playerLayout;
	private ImageButton btnPlay;
	private Utilities utils;
	private boolean isPaused = false, isPlaying = false;
	/**
	 * Path currently loaded into the player; the empty string means nothing is loaded, so the next
	 * play must set the data source.
	 */
	private String lastStoragePath = "";
	private Runnable mUpdateTimeTask;

	/**
	 * Elapsed recording time in milliseconds, advanced by 1000 per tick and reset to 0 when a take
	 * starts.
	 */
	private int recordedMillis = 0;
	/**
	 * On a grant the permission callback runs tryRecordAudio again, which now finds the permission
	 * held and starts recording; a denial does nothing.
	 */
	ActivityResultLauncher<String> mRecordPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
				if (granted) {
					tryRecordAudio();
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_recorder);
		Toolbar toolbar = findViewById(R.id.voice_recorder_activity_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		//initialize handler
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case STATUS_FINISHED:
						long totalDuration = mediaPlayer.getDuration();
						int progress = utils.getProgressPercentage(totalDuration, totalDuration);
						songProgressBar.setProgress(progress);
						btnPlay.setImageResource(R.drawable.play);
						// Clears every pending tick, including the 100 ms playback loop that sent
						// this message, so the bar stays at the end.
						mHandler.removeCallbacksAndMessages(null);
						break;
					case STATUS_RECORDING_FINISHED:
						// Sent by the recording tick at the cap, so the take ends through the same
						// path as the Stop button.
						stopAudioRecording();
						break;
				}
			}
		};

		// Done has a path to return from the start; each new take replaces it.
		voiceStoragePath = generateRecordFilename();
		recordingButton = findViewById(R.id.recording_button);
		stopButton = findViewById(R.id.stop_button);
		fabDone = findViewById(R.id.voice_recorder_activity_fb);
		songProgressBar = findViewById(R.id.songProgressBar);
		recordProgressBar = findViewById(R.id.record_Progress_Bar);
		recordTitleLabel = findViewById(R.id.record_title);
		recordSeconds = findViewById(R.id.seconds_progress_records);
		recordSecondsLeave = findViewById(R.id.seconds_leave_progress_records);
		songCurrentDurationLabel = findViewById(R.id.record_CurrentDuration);
		btnPlay = findViewById(R.id.btn_play);
		playerLayout = findViewById(R.id.player_layout);

		fabDone.setOnClickListener(view -> {
			Log.d("my_logs", "voiceStoragePath = " + voiceStoragePath);
			if (voiceStoragePath != null) {
				Intent intent = new Intent();
				// The result carries the take as a URI in the Intent data; with a null path the
				// activity finishes with no result set.
				intent.setData(FileUtilsKt.uriFromFile(new File(voiceStoragePath)));
				setResult(RESULT_OK, intent);
			}
			finish();
		});
		// Stop is only enabled once a take is under way.
		stopButton.setEnabled(false);
		recordingButton.setOnClickListener(view -> tryRecordAudio());
		stopButton.setOnClickListener(view -> stopAudioRecording());
		// A single player serves all takes; it is only released in onDestroy.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		btnPlay.setOnClickListener(view -> {
			if (mediaPlayer != null) {
				// The first tap, or a tap after completion, plays; a tap during playback pauses,
				// and the next tap resumes because the source is only reloaded when the path
				// changed.
				if (!isPlaying) {
					isPlaying = true;
					playLastStoredAudioMusic();
					btnPlay.setImageResource(R.drawable.pause_big);
					isPaused = false;
				} else {
					isPlaying = false;
					mediaPlayer.pause();
					isPaused = true;
					btnPlay.setImageResource(R.drawable.play);

				}
			}

		});
		utils = new Utilities();
		// Listeners
		songProgressBar.setOnSeekBarChangeListener(this);

	}

	@Override
	public boolean onSupportNavigateUp() {
		//Called when the up button is pressed.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Drops any pending tick so none runs against views of a finishing screen.
		mHandler.removeCallbacksAndMessages(null);
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder.setOnInfoListener(null);
			mediaRecorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The player and its progress ticks go with the screen, however it was left.
		mHandler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private String generateRecordFilename() {
		// The timestamp is only as fine as a second, so two takes started within the same second
		// get the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String recordFileName = "RECORD_" + timeStamp + "_";
		return FilePaths.TEMP_ORDER_RECORDS_DIRECTORY + File.separator + recordFileName + ".3gp";
	}

	//Recording Stuffs
	private void startAudioRecording() {
		// Playback is halted before recording; reset leaves the player idle, and the new path then
		// forces playLastStoredAudioMusic to load the source again.
		if (mediaPlayer != null) {
			mHandler.removeCallbacksAndMessages(null);
			if (isPlaying) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				isPlaying = false;
			}
		}

		try {
			// Applied here as well as at construction, so an existing recorder also writes to the
			// current path.
			mediaRecorder.setOutputFile(voiceStoragePath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			recordedMillis = 0;
			// Starts the once-a-second counter; stopAudioRecording removes it.
			updateRecordProgressBar();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing records: the recorder is let go, so Stop only resets the screen.
			mediaRecorder.release();
			mediaRecorder = null;
			Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
		}
		// The buttons switch even when prepare failed, so Stop is what restores the screen.
		recordingButton.setEnabled(false);
		stopButton.setEnabled(true);
	}

	private void stopAudioRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any audio was captured, so the file holds no recording.
				e.printStackTrace();
				Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
			}
			mediaRecorder.release();
			mediaRecorder.setOnInfoListener(null);
			mediaRecorder = null;
		}
		// Only the recording tick is removed here; the Handler keeps any other callbacks.
		mHandler.removeCallbacks(updateRecordProgress);
		stopButton.setEnabled(false);
		recordingButton.setEnabled(true);
		recordSeconds.setVisibility(View.GONE);
		recordSecondsLeave.setVisibility(View.GONE);
		recordProgressBar.setVisibility(View.GONE);
		// Returns the screen to player mode with the bar and time label at zero, ready for the new
		// take.
		songProgressBar.setProgress(0);
		songCurrentDurationLabel.setText(utils.milliSecondsToTimer(0));
		btnPlay.setImageResource(R.drawable.play);
		playerLayout.setVisibility(View.VISIBLE);
		if (fabDone.getVisibility() == View.INVISIBLE || fabDone.getVisibility() == View.GONE) {
			fabDone.show();
		}
	}

	private void playLastStoredAudioMusic() {
		{
			try {
				// Loads the file only for a new take; for the same path, start resumes where pause
				// left off.
				if (!voiceStoragePath.equals(lastStoragePath)) {
					Log.d("my_logs", "voiceStoragePath = " + voiceStoragePath + "lastStoragePath = " + lastStoragePath);
					lastStoragePath = voiceStoragePath;
					mediaPlayer.reset();
					mediaPlayer.setDataSource(voiceStoragePath);
					try {
						mediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
						// Rethrown so the outer handler clears lastStoragePath and shows the error
						// toast.
						throw e;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The file can't be played: the source is loaded again on the next try.
				lastStoragePath = "";
				isPlaying = false;
				Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			mediaPlayer.start();
			recordingButton.setEnabled(true);
			recordTitleLabel.setText(getString(R.string.record) + ".3gp");
			btnPlay.setImageResource(R.drawable.pause_big);
			songProgressBar.setProgress(0);
			// The bar works in percent, 0 to 100, matching what getProgressPercentage is compared
			// against.
			songProgressBar.setMax(100);
			updateProgressBar(mediaPlayer);
		}
	}

	/**
	 * Update timer on seekbar
	 */
	public void updateProgressBar(MediaPlayer mediaPlayer) {
		// mUpdateTimeTask holds the latest loop so the seek bar callbacks can remove exactly that
		// runnable.
		mUpdateTimeTask = new MyProgressRunnable(mediaPlayer);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	public void updateRecordProgressBar() {
		mHandler.postDelayed(updateRecordProgress, 100);
	}

	// Ticks once a second while recording and stops the recording when the time limit is reached
	private Runnable updateRecordProgress = new Runnable() {
		@Override
		public void run() {
			recordSeconds.setText(utils.milliSecondsToTimer(recordedMillis));
			// The recordedMillis field counts milliseconds. 600000 ms is the ten-minute cap, so
			// this label shows the time left, e.g. 600000 - 90000 = 510000 after a minute and a
			// half.
			recordSecondsLeave.setText(utils.milliSecondsToTimer(ConstantsValues.TEN_MINUTES - recordedMillis));
			// With recordedMillis at 600000 the check below sees 100 and ends the take.
			int progress = utils.getProgressPercentage(recordedMillis, ConstantsValues.TEN_MINUTES);
			recordProgressBar.setProgress(progress);
			recordedMillis = recordedMillis + 1000;
			// Reposted before the cap check; the repost is cancelled when the finish message
			// reaches stopAudioRecording and removes this runnable.
			mHandler.postDelayed(this, 1000);
			if (progress == 100) {
				mHandler.sendEmptyMessage(STATUS_RECORDING_FINISHED);
			}
		}
	};

	/**
	 * Playback tick: every 100 ms it reads the player's position and duration, updates the label
	 * and the bar, and signals STATUS_FINISHED once the percentage reaches 100.
	 */
	private class MyProgressRunnable implements Runnable {
		private MediaPlayer mediaPlayer;

		MyProgressRunnable(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();
			// Updating progress bar
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
			int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			songProgressBar.setProgress(progress);
			// Running this again after 100 milliseconds
			mHandler.postDelayed(this, 100);
			Log.d("my_logs", "currentDuration = " + currentDuration + " totalDuration = " + totalDuration + "progress = " + progress);
			if (progress == 100) {
				Log.d("my_logs", "progress = " + progress);
				mHandler.sendEmptyMessage(STATUS_FINISHED);

			}
		}
	}

	/**
	 * When user starts moving the progress handler
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing the loop before restarting it keeps two playback ticks from running at once.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mediaPlayer.getDuration();
		// Turns the bar's percentage back into milliseconds of the player's duration for seekTo.
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
		// forward or backward to certain seconds
		mediaPlayer.seekTo(currentPosition);
		// update timer progress again
		updateProgressBar(mediaPlayer);
	}

	/**
	 * On playback completed
	 **/
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the flag is reset here; the icon and bar are reset by the STATUS_FINISHED message
		// from the playback tick.
		isPlaying = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	/**
	 * Three outcomes: already granted starts recording, a needed rationale shows the dialog,
	 * otherwise the system permission request is launched.
	 */
	private void tryRecordAudio() {
		final int permissionCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
			onPermissionGranted();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
			showRationaleDialog();
		} else {
			onNeedPermission(Manifest.permission.RECORD_AUDIO);
		}
	}

	private void onPermissionGranted() {
		// Each take gets a new timestamped file, so earlier takes are not overwritten except when
		// two start within the same second.
		voiceStoragePath = generateRecordFilename();
		// The recorder is nulled after every stop or failure, so the source, format, encoder and
		// output are set up again for each take.
		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(voiceStoragePath);
		}
		if (voiceStoragePath != null) {
			startAudioRecording();
			// Hides the player and Done while recording; stopAudioRecording shows them again.
			playerLayout.setVisibility(View.GONE);
			fabDone.hide();
			recordSeconds.setVisibility(View.VISIBLE);
			recordSecondsLeave.setVisibility(View.VISIBLE);
			recordProgressBar.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(VoiceRecorderActivity.this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	private void onNeedPermission(String permission) {
		mRecordPermissionLauncher.launch(permission);
	}

	private void showRationaleDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(R.string.audio_rationale_title)
				.setMessage(R.string.audio_rationale_desc)
				.setPositiveButton(R.string.grant, (dialog, which) -> {
							// Grant opens the app's system settings rather than asking again; the
							// permission is checked anew the next time Record is tapped.
							LaunchAppSettingsKt.launchAppSettings(this);
							dialog.dismiss();
						}
				)
				.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
				.show();

	}

}
