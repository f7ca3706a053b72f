package com.quatetia.adtd.adtlab.activity.voiceRecorder;

import java.util.Locale;

/**
 * Time and progress conversions for the recorder and player bars. Progress is a percentage,
 * 0 to 100, as the SeekBar and ProgressBar of the recorder screen use it.
 */
public class Utilities {

    /**
     * Formats a duration as "m:ss", or "h:mm:ss" from one hour on: 75000 gives "1:15". A negative
     * duration counts as 0.
     */
    public String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = Math.max(0L, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The part of totalDuration that currentDuration has reached, in whole percent, 0 to 100. It
     * is 100 only when the current position has reached the total. A total of 0 gives 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) return 0;
        long current = Math.min(Math.max(0L, currentDuration), totalDuration);
        return (int) (current * 100 / totalDuration);
    }

    /**
     * The position in milliseconds that a progress percentage stands for: 50 of 8000 gives 4000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int percent = Math.min(Math.max(0, progress), 100);
        return (int) ((long) percent * Math.max(0, totalDuration) / 100);
    }
}
