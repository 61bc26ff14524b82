/*
 * Launch screen that decides between the guide and the main screen. On creation it sets up
 * analytics, then checks whether a user is already loaded or the guide was already seen. If
 * neither holds, it opens GuideActivity and closes itself without ever showing a layout. Otherwise
 * it shows the welcome layout and posts a delayed message to the handler, which after two seconds
 * opens MainActivity and finishes. Pressing back cancels that pending message, so the main screen
 * is not opened after the user has left.
 */
package treasuremap.treasuremap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.main.GuideActivity;
import treasuremap.treasuremap.main.MainActivity;

public class WelcomeActivity extends TreasureBaseActivity {
    private static final int TO_MAIN_ACTIVITY = 1000;
    private static final long SPLASH_DELAY_MILLIS = 2000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only TO_MAIN_ACTIVITY triggers an action; calling finish() keeps the splash from
            // staying behind MainActivity.
            switch (msg.what) {
                case TO_MAIN_ACTIVITY:
                    startActivity(new Intent(getContext(),
                            MainActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        if(isShowGuide()){
            Intent intent = new Intent(mActivity, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            setContentView(R.layout.activity_welcome);
            handler.sendEmptyMessageDelayed(TO_MAIN_ACTIVITY, SPLASH_DELAY_MILLIS);
        }

    }

    /**
     * Returns true only when Constants.userInfo is null and the Show_Guide preference is false or
     * absent.
     */
    boolean isShowGuide(){
        if(Constants.userInfo!=null){
            return false;
        }else if(TreasureApplication.getInstance().preferences.getBooleanValue(Constants.Show_Guide,false)){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Without removing the queued message, the handler would still launch MainActivity
                // two seconds after the user backed out.
                handler.removeMessages(TO_MAIN_ACTIVITY);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
