/*
 * Count-down timer that disables a TextView and shows the remaining whole seconds on it while
 * running. When it ends, it makes the view clickable again and shows the text given to the
 * constructor.
 */
package treasuremap.treasuremap.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TreasureCountDownTimer extends CountDownTimer {
    private TextView btn;
    private String endText;

    /**
     * @param millisInFuture    总时长
     * @param countDownInterval 时间间隔
     */
    public TreasureCountDownTimer(long millisInFuture, long countDownInterval, TextView btn, String endText) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endText = endText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so a click re-enabled elsewhere during the countdown is undone at the
        // next tick.
        btn.setClickable(false);
        // Integer division drops the fraction, so 59999 ms remaining shows 59s and anything under
        // 1000 ms shows 0s.
        btn.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFinish() {
        btn.setClickable(true);
        // endText is set as literal text when the countdown ends.
        btn.setText(endText);
    }
}
