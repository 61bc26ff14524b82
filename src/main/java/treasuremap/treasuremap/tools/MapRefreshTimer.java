package treasuremap.treasuremap.tools;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * Counts down between two refreshes of the map's reward list. Like ProgressTimer it tells the
 * handler with message 999 when the time is up; the handler then asks for the list again and
 * starts this timer anew once the reply is shown.
 */
public class MapRefreshTimer extends CountDownTimer {
    private Handler handler;

    /**
     * @param millisInFuture    刷新间隔
     * @param countDownInterval 时间间隔
     */
    public MapRefreshTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Only the end of the interval matters; the map shows no countdown.
    }

    @Override
    public void onFinish() {
        // The handler must check for message code 999 to refresh the list.
        handler.sendEmptyMessage(999);
    }
}
