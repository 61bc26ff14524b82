/*
 * Shows the user's balance, rewards sent and rewards received, and lists account transactions
 * loaded through TreasureHttpHelper. The three amounts first come from intent extras. On each
 * resume, the balance is replaced from Constants.userInfo and a money_detail request is sent,
 * whose reply arrives as a Message on handler. A successful reply is parsed into a MoneyPage and
 * shown through a new MoneyItemAdapter, which formats each row with to_type, toHuman, to_symbol
 * and to_str.
 */
package treasuremap.treasuremap.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.rewards.bean.MoneyPage;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * Description: 我的奖励页面
 */

public class MyRewardsActivity extends TreasureBaseActivity {
    @Bind(R.id.money_item_listview)
    ListView itemListView; // 流水列表
    @Bind(R.id.my_balance)
    TextView myBalance; // 当前账户的余额
    @Bind(R.id.my_shoudao_price)
    TextView myShoudaoPrice; // 已收到的奖励
    @Bind(R.id.my_fachu_price)
    TextView myFachuPrice; // 发出的奖励

    /**
     * All three amounts come from intent extras and fall back to 0 when an extra is missing; the
     * balance is then kept as the current user's on each resume.
     */
    float balance = 0.0f;
    float rewards_price = 0.0f; // 已发出的奖励
    float effectted_applies_price = 0.0f; // 已收到的奖励

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rewards);
        ButterKnife.bind(this);
        // prepareContent sets text on bound views, so it must follow ButterKnife.bind.
        prepareContent();
    }

    /**
     * 加载数据
     */
    private void prepareContent() {
        balance = getIntent().getFloatExtra("balance", 0.0f);
        rewards_price = getIntent().getFloatExtra("rewards_price", 0.0f);
        effectted_applies_price = getIntent().getFloatExtra("effectted_applies_price", 0.0f);
        // onResume follows onCreate and replaces balance and its text with the value from
        // Constants.userInfo, so only the two totals keep the values passed in the extras.
        myBalance.setText(TreasureTools.coins2str(balance));
        myFachuPrice.setText(TreasureTools.coins2str(rewards_price));
        myShoudaoPrice.setText(TreasureTools.coins2str(effectted_applies_price));
    }

    @OnClick(R.id.my_rewards_back)
    void my_rewards_back() {
        finish();
    }

    @OnClick(R.id.my_rewards_get_money)
    void my_rewards_get_money() {
        // Withdrawal needs a payment password. Without one, the user only gets a toast and stays
        // on this screen.
        if (Constants.userInfo.isHas_payment_password()) {
            Intent intent = new Intent(getContext(), WithdrawActivity.class);
            // Passes the balance field, which onResume has set from Constants.userInfo, as a float
            // extra named balance.
            intent.putExtra("balance", balance);
            startActivity(intent);
        } else {
            TreasureTools.showTextToast(this, "请先设置支付密码～");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list refreshes when the user returns from another screen,
        // and so does the balance a withdrawal there has changed.
        balance = Constants.userInfo.getBalance();
        myBalance.setText(TreasureTools.coins2str(balance));
        // Sent on every resume. The reply is delivered to handler rather than returned, so the
        // list stays as it was until a reply arrives.
        TreasureHttpHelper.getInstance().money_detail(getContext(),handler,Constants.userInfo.getAccess_token(),1,1000,0);
    }

    /**
     * Created without a Looper, so it handles messages on the thread that builds the activity, the
     * main thread, where views may be updated. Any what value other than 0 and
     * Constants.NET_ERROR_WHAT is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj is taken as the response text and parsed into a MoneyPage. Status
                    // 200 fills the list; any other status shows the response's message and leaves
                    // the list unchanged.
                    MoneyPage moneyPage = new MoneyPage(msg.obj.toString());
                    switch (moneyPage.getStatus()) {
                        case 200:
                            // Each successful reply gets a new adapter rather than updating the
                            // old one, so the list shows only the items from the latest reply.
                            MoneyItemAdapter moneyItemAdapter = new MoneyItemAdapter(getContext());
                            moneyItemAdapter.setItems(moneyPage.getItems());
                            itemListView.setFocusable(false);
                            itemListView.setAdapter(moneyItemAdapter);
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), moneyPage.getMessage());
                            break;
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    // A network failure shows the text carried in msg.obj and leaves the current
                    // list as it was.
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Serves rows from the list handed to setItems. That call must come before the adapter is
     * attached, because getCount reads the list's size.
     */
    class MoneyItemAdapter extends BaseAdapter {
        private Context ctx;
        private List<MoneyPage.MoneyItem> moneyItems;
        private final LayoutInflater layoutInflater;
        public MoneyItemAdapter(Context context) {
            ctx = context;
            layoutInflater = LayoutInflater.from(context);
        }
        public void setItems(List items) {
            moneyItems = items;
        }

        @Override
        public int getCount() {
            return moneyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row view and fills its three text views from the item at
            // position.
            View view = layoutInflater.inflate(R.layout.item_money_detail, null);
            MoneyPage.MoneyItem item = moneyItems.get(position);
            TextView tv_name = (TextView) view.findViewById(R.id.detail_name);
            TextView tv_time = (TextView) view.findViewById(R.id.detail_time);
            TextView tv_money = (TextView) view.findViewById(R.id.detail_money);

            tv_name.setText(to_type(item.type));
            // created_at is multiplied by 1000 to get milliseconds, so 1500000000 becomes
            // 1500000000000. The long literal makes the product a long even if created_at is an
            // int, so it does not overflow.
            tv_time.setText(toHuman(item.created_at * 1000l));
            // Builds the amount as a sign followed by two-decimal text. With a price of 25,
            // expense 1 shows -25.00 and any other expense value shows +25.00.
            tv_money.setText(to_symbol(item.expense) + to_str(item.price));
            return view;
        }
    }

    /**
     * Maps a transaction type code to its label. Codes 1 to 5, 7 and 8 have labels, and any other
     * code, including 6, gets the fallback label.
     */
    String to_type(int type) {
        String result = "";
        switch (type) {
            case 1:
                result = "支付";
                break;
            case 2:
                result = "发红包";
                break;
            case 3:
                result = "抢红包";
                break;
            case 4:
                result = "退款";
                break;
            case 5:
                result = "提现";
                break;
            case 7:
                result = "系统调整";
                break;
            case 8:
                result = "系统管理员手动增加";
                break;
            default:
                result = "未知奖励";
                break;
        }
        return result;
    }

    String to_symbol(int expense) {
        String symbol = "";
        // Only an expense value of exactly 1 counts as money out; 0 and every other value get a
        // plus sign.
        if (expense == 1) {
            symbol = "-";
        } else {
            symbol = "+";
        }
        return symbol;
    }

    /**
     * Formats the whole number with two decimals and no grouping, so 5 gives 5.00 and 1234 gives
     * 1234.00. If formatting throws, the preset 0.00 is returned.
     */
    String to_str(int money) {
        DecimalFormat df;
        String text = "0.00";
        try {
            df = new DecimalFormat("0.00");
            text = df.format(money);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Formats in the device's default time zone, since a new SimpleDateFormat starts with it, as
     * year-month-day followed by hour and minute.
     */
    String toHuman(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new java.util.Date(millis));
    }

    /**
     * @param dstTime 如：1299209113428，毫秒
     */
    String toHuman2(long dstTime) {
        // Formats in the device's default zone, set explicitly on dspFmt. sdf is never used for
        // formatting, only to log the default zone's id and display name at error level.
        TimeZone tzz = TimeZone.getDefault();
        // step1: 仅用于输出其默认时区
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

        // step2: 输出转换格式
        SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        dspFmt.setTimeZone(tzz);
        // 按dspFmt格式转换
        String convertTime = dspFmt.format(dstTime);
        Log.e("current zone:", "id=" + sdf.getTimeZone().getID() + "  name=" + sdf.getTimeZone().getDisplayName());
        return convertTime;
    }
}
