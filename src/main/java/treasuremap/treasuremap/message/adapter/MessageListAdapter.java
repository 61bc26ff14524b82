/*
 * Builds one list row per message entry: each getView call inflates a fresh row, sorts the entry
 * into My, Apply or Chat through calcItemStatus, and fills the row from the entry's numeric
 * status. Rows whose deadline is still running get a MyCounter countdown, stored in counters under
 * the row's position so that the next draw of that position can cancel it. Chat rows ask the chat
 * SDK for the newest message through getLastMessage. updateData swaps the backing list and asks
 * the list to redraw, which calls getView again for each visible position.
 */
package treasuremap.treasuremap.message.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.tools.TreasureTools;

public class MessageListAdapter extends BaseAdapter {

    /**
     * calcItemStatus maps status 3 to Chat for any owner, other statuses of owned entries to My,
     * and the rest to Apply.
     */
    public static enum ItemStatus {Apply, My, Chat};


    private Context context;
    /**
     * getCount, getItem and getView read this reference directly, and updateData replaces it.
     */
    private List<DB_MessageContent> list;
    /**
     * The countdown of the row last drawn at each position; drawing that position again stops it.
     */
    private SparseArray<MyCounter> counters = new SparseArray<MyCounter>();

    public MessageListAdapter (Context context, List<DB_MessageContent> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after updateData the same id can name a different
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each row gets its own views and a running countdown
        // cannot write into a row now showing another position.
        View rowView=LayoutInflater.from(context).inflate(R.layout.item_message_list, null);

        TextView nickname = (TextView)rowView.findViewById(R.id.item_message_nickname); // 昵称
        TextView content = (TextView)rowView.findViewById(R.id.item_message_content); // 内容
        TextView status = (TextView)rowView.findViewById(R.id.item_message_status); // 状态
        ImageView msg_clock_img = (ImageView)rowView.findViewById(R.id.msg_clock_img); // 时钟图片
        TextView clock = (TextView)rowView.findViewById(R.id.item_message_clock); // 时钟
        TextView price = (TextView)rowView.findViewById(R.id.item_message_price); // 价格
        CircleImageView avatar = (CircleImageView)rowView.findViewById(R.id.item_message_avatar); // 头像
        LinearLayout clock_layout = (LinearLayout)rowView.findViewById(R.id.item_message_clock_layout); // 时钟栏
        LinearLayout price_layout = (LinearLayout)rowView.findViewById(R.id.item_message_price_layout); // 价格栏
        TextView tips = (TextView)rowView.findViewById(R.id.item_message_tips); // 提示

        DB_MessageContent item = list.get(position);
        ItemStatus item_status = calcItemStatus(item);
        // Any timer still running for this position is stopped before a new one may start. If the
        // new status starts none, the cancelled counter stays in the array and is only cancelled
        // again later.
        if (counters.get(position) != null) {
            counters.get(position).cancel();
        }

        if (item_status == ItemStatus.My) {
            status.setVisibility(View.VISIBLE);
            status.setBackgroundResource(R.color.per_30_main_color);
            status.setText("我的红包");

            // Status 1 and status 2 fill the row the same way: manifesto text, a live countdown
            // and the price.
            if (item.getStatus() == 1) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText(item.getManifesto());
                clock_layout.setVisibility(View.VISIBLE);
                // Each bound row starts its own countdown to the deadline, which is in seconds.
                // The timer keeps the clock view until it finishes or its position is drawn again.
                MyCounter myCounter = new MyCounter(clock, item.getDeadline());
                myCounter.start();
                counters.put(position, myCounter);
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else if (item.getStatus() == 2) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText(item.getManifesto());
                clock_layout.setVisibility(View.VISIBLE);
                MyCounter myCounter = new MyCounter(clock, item.getDeadline());
                myCounter.start();
                counters.put(position, myCounter);
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else if (item.getStatus() == 4) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText("已过期，红包被平分");
                clock_layout.setVisibility(View.VISIBLE);
                clock.setText(TreasureTools.friendlyTime(item.getPay_at() * 1000 + Constants.Reward_Expire_Time));
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else if (item.getStatus() == 5) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText("已过期，红包退回");
                clock_layout.setVisibility(View.VISIBLE);
                clock.setText(TreasureTools.friendlyTime(item.getPay_at() * 1000 + Constants.Reward_Expire_Time));
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else {
                Log.e("MessageListAdapter", "我的红包不可能的状态:" + item.getStatus());
            }

        } else if (item_status == ItemStatus.Apply) {
            status.setVisibility(View.VISIBLE);
            status.setBackgroundResource(R.color.msg_hint_top_bg);
            status.setText("我的申请");

            // An application with status 2 counts down like an owned entry. Statuses 4 and 7 show
            // a fixed message and hide the clock bar.
            if (item.getStatus() == 2) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText(item.getManifesto());
                clock_layout.setVisibility(View.VISIBLE);
                MyCounter myCounter = new MyCounter(clock, item.getDeadline());
                myCounter.start();
                counters.put(position, myCounter);
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else if (item.getStatus() == 4) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText("恭喜您已经平分了红包！");
                clock_layout.setVisibility(View.INVISIBLE);
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else if (item.getStatus() == 7) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
                content.setText("红包被别人抢走了");
                clock_layout.setVisibility(View.INVISIBLE);
                price_layout.setVisibility(View.VISIBLE);
                price.setText(TreasureTools.coins2str(item.getPrice()));

            } else {
                Log.e("MessageListAdapter", "我的申请不可能的状态:" + item.getStatus());
            }

        } else if (item_status == ItemStatus.Chat) {
            status.setVisibility(View.INVISIBLE);

            // The owner of an entry sees the accepted user once accept_user_id is set. Before
            // that, and on entries the user does not own, the entry's own nickname and avatar are
            // shown.
            if (item.is_owned()) {
                if (item.getAccept_user_id() != null) {
                    ImageLoader.getInstance().displayImage(item.getAccept_user_avatar(), avatar);
                    nickname.setText(item.getAccept_user_nickname());
                } else {
                    ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                    nickname.setText(item.getNickname());
                }
            } else {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);
                nickname.setText(item.getNickname());
            }

            // Both branches of the last-message check below overwrite this text.
            content.setText("todo:最后一行聊天");
            clock_layout.setVisibility(View.VISIBLE);
            // Only the clock icon is hidden. The clock text stays and shows the time of the latest
            // activity.
            msg_clock_img.setVisibility(View.INVISIBLE);
            price_layout.setVisibility(View.INVISIBLE);

            // With no message the time is apply_at in seconds times 1000. Otherwise
            // msg.getMsgTime() is passed as it is.
            EMMessage msg = getLastMessage(item);
            if (msg == null) {
                content.setText("系统消息：现在可以开始聊天");
                clock.setText(TreasureTools.friendlyTime(item.getApply_at()*1000));
            } else {
                // Only text messages show their body. Any other message type leaves the content
                // empty.
                if (msg.getType() == EMMessage.Type.TXT) {
                    content.setText(((TextMessageBody)msg.getBody()).getMessage());
                } else {
                    content.setText("");
                }
                clock.setText(TreasureTools.friendlyTime(msg.getMsgTime()));
            }
        }

        // The unread badge applies to all three kinds and overrides the content text set above. A
        // count of 150 shows "99+", 7 shows "7", and 0 hides the badge.
        if (item.getUnread_applies_count() > 0) {
            tips.setVisibility(View.VISIBLE);
            if (item.getUnread_applies_count() > 99) {
                tips.setText("99+");
            } else {
                tips.setText("" + item.getUnread_applies_count());
            }
            content.setText("系统消息：您有新的申请");
        } else {
            tips.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Counters are kept across swaps, and each is cancelled when its position is drawn again.
     */
    public void updateData(List<DB_MessageContent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Status 3 decides Chat before ownership is checked. For example, owned status 2 gives My and
     * unowned status 4 gives Apply.
     */
    public static ItemStatus calcItemStatus(DB_MessageContent item) {
        return (item.is_owned()) ? (item.getStatus() == 3 ? ItemStatus.Chat : ItemStatus.My) :
                (item.getStatus() == 3 ? ItemStatus.Chat : ItemStatus.Apply);
    }

    /**
     * First looks up the conversation under the entry's easemob_username. If that one has no
     * messages, it looks under accept_user_easemob_id. If both are empty it returns null, and
     * getView then shows the system prompt.
     */
    EMMessage getLastMessage(DB_MessageContent item) {

        EMConversation conversation = EMChatManager.getInstance().getConversation(item.getEasemob_username());
        EMMessage msg;
        if (conversation.getMsgCount() != 0) {
            msg = conversation.getLastMessage();

        } else {
            // 对方发消息
            conversation = EMChatManager.getInstance().getConversation(item.getAccept_user_easemob_id());
            if (conversation.getMsgCount() != 0) {
                msg = conversation.getLastMessage();

            } else {
                // 无消息
                msg = null;
            }
        }
        return msg;
    }

    /**
     * Counts down in 1000 ms steps to a deadline given in seconds. calcMillisInFuture turns that
     * deadline into the remaining time, and each tick writes the time left into the row's clock
     * view.
     */
    class MyCounter extends CountDownTimer {
        private TextView tv;

        public MyCounter(TextView tv, long dead_line_sec) {
            super(TreasureTools.calcMillisInFuture(dead_line_sec), 1000);
            this.tv = tv;
        }

        @Override
        public void onFinish() {
            // At the end the clock is set to zeros, because the last onTick can still show one
            // second.
            tv.setText("00:00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the time left, so 5999 ms shows as 5 s.
            tv.setText(TreasureTools.secToTime(millisUntilFinished / 1000));
        }
    }
}
