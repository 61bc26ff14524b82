/*
 * Count-down timer that fills a ProgressBar from 0 to full over its duration and then reports
 * completion to a Handler. The bar's maximum is the total duration in milliseconds, and each tick
 * sets progress to the time elapsed so far. When the timer ends, onFinish sends an empty message
 * whose what is 999.
 */
package treasuremap.treasuremap.tools;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.ProgressBar;

public class ProgressTimer extends CountDownTimer {
    private ProgressBar progressBar;
    private int max;
    private Handler handler;

    /**
     * @param millisInFuture    总时长
     * @param countDownInterval 时间间隔
     */
    public ProgressTimer(long millisInFuture, long countDownInterval, ProgressBar progressBar, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.progressBar = progressBar;
        // One progress unit equals one millisecond, so the bar reaches max exactly when no time
        // remains.
        this.max = (int) millisInFuture;
        this.progressBar.setMax(max);
        this.progressBar.setProgress(0);
        this.handler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With 10000 ms total and a tick at 7500 ms remaining, progress is 10000 - 7500 = 2500, a
        // quarter of the bar.
        int progress = (int) (max - millisUntilFinished);
        progressBar.setProgress(progress);
    }

    @Override
    public void onFinish() {
        // Receivers tell this completion apart from other messages by checking that what equals
        // 999.
        handler.sendEmptyMessage(999);
    }
}
