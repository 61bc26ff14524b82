package treasuremap.treasuremap.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import treasuremap.treasuremap.Manifest;
import treasuremap.treasuremap.message.bean.PushContent;
import treasuremap.treasuremap.tools.TreasureJsonParser;

/**
 * Receives the push service's broadcasts (manifest receiver). A pushed message asks the main
 * screen to reload the reward list (MESSAGE_RECEIVE_ACTION, to the app's own receivers only); an
 * opened notification starts the main screen with push_page and the extras it hands on: "select"
 * for a reward of the user's own, "abandon" for one the user applied to, and none for an applicant
 * who was passed (status 3, the chat state): the main screen, whose list the push refreshed.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent refresh = new Intent(MainActivity.MESSAGE_RECEIVE_ACTION);
            refresh.setPackage(context.getPackageName());
            context.sendBroadcast(refresh, Manifest.permission.JPUSH_MESSAGE);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            PushContent push = TreasureJsonParser.getInstance().pushContent(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (push.is_owned()) {
                main.putExtra("push_page", "select");
                main.putExtra("select_reward_flagreward_id", push.getReward_id());
                main.putExtra("select_reward_flagreward_flag", push.getStatus());
            } else if (push.getStatus() != 3) {
                main.putExtra("push_page", "abandon");
                main.putExtra("reward_id", push.getReward_id());
                main.putExtra("abandon_type", push.getStatus());
                main.putExtra("abandon_apply_type", push.getApply_sataus());
            }
            context.startActivity(main);
        }
    }
}
