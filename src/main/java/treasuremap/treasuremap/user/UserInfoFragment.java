/*
 * Shows the signed-in user's profile, reward counts and wallet balance from the shared
 * Constants.userInfo, and routes taps to editing, wallet, payment password, production and logout
 * screens. ButterKnife fills the view fields in onCreateView, which then calls prepareContent to
 * paint whatever profile is cached. On every resume the fragment asks the server for the current
 * user. The reply comes back through handler, which replaces Constants.userInfo, saves it to
 * preferences and repaints. The host activity, cast to MainActivity in onCreate, serves as the
 * Context for dialogs and intents and performs the logout itself.
 */
package treasuremap.treasuremap.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.login.LoginPhoneActivity;
import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.production.ProductionActivity;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

public class UserInfoFragment extends Fragment
{
    private MainActivity parent;
    @Bind(R.id.user_info_avatar) CircleImageView user_info_avatar;
    @Bind(R.id.user_info_send_rewards_count) TextView user_info_send_rewards_count;
    @Bind(R.id.user_info_get_rewards_count) TextView user_info_get_rewards_count;
    @Bind(R.id.user_info_nickname) TextView user_info_nickname;
    @Bind(R.id.user_info_gender) ImageView user_info_gender;
    @Bind(R.id.user_info_age) TextView user_info_age;
    @Bind(R.id.user_info_constellation) TextView user_info_constellation;
    @Bind(R.id.user_info_my_wallet_money) TextView user_info_my_wallet_money;
    @Override
    public void onCreate(Bundle savedInstanceState)
    { super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is MainActivity; parent stays null
        // until this runs, so getFragmentContext returns null before onCreate.
        parent = (MainActivity)getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        ButterKnife.bind(this, rootView);
        prepareContent();
        return rootView;
    }
    private void prepareContent()
    {
        // With no cached user the views keep their layout defaults. This method runs again from
        // handler after each refresh and only overwrites values, never clearing them.
        if(Constants.userInfo != null)
        {
            ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(), user_info_avatar);
            user_info_nickname.setText(Constants.userInfo.getNickname());
            // An age of 0 shows as an empty string instead of "0"; for example, age 23 becomes
            // "23".
            user_info_age.setText(Constants.userInfo.getAge() == 0 ? ("") : (Constants.userInfo.getAge() + ""));
            user_info_constellation.setText(Constants.userInfo.getConstellation());
            user_info_my_wallet_money.setText("￥" + TreasureTools.coins2str(Constants.userInfo.getBalance()));
            user_info_constellation.setText(Constants.userInfo.getConstellation());
            user_info_send_rewards_count.setText(""+Constants.userInfo.getRewards_count());
            user_info_get_rewards_count.setText(""+Constants.userInfo.getEffectted_applies_count());
            // Only a sex value of 1 picks the male icon; any other value, including 0, falls back
            // to the female icon.
            if(Constants.userInfo.getSex() == 1) user_info_gender.setImageResource(R.mipmap.male);
            else user_info_gender.setImageResource(R.mipmap.female);
        }
    }
    @OnClick(R.id.user_info_to_edit) void user_info_to_edit()
    {
        Intent intent = new Intent(parent, MoreUserInfoActivity.class);
        // onActivityResult only forwards to the superclass, so nothing here reacts to request code
        // 1. The edited profile is picked up by the refresh in onResume when this fragment comes
        // back.
        startActivityForResult(intent, 0X1);
    }
    @OnClick(R.id.user_info_to_my_wallet) void user_info_to_my_wallet()
    {
        Intent intent = new Intent(parent, MyRewardsActivity.class);
        // The three amounts are read from Constants.userInfo at tap time, so userInfo must be
        // non-null when the wallet row is tapped.
        intent.putExtra("balance", Constants.userInfo.getBalance());
        intent.putExtra("rewards_price", Constants.userInfo.getRewards_price());
        intent.putExtra("effectted_applies_price", Constants.userInfo.getEffectted_applies_price());
        startActivity(intent);
    }
    @OnClick(R.id.user_pay_passwd) void user_pay_passwd()
    {
        // Without a phone number the user must bind one first
        if(Constants.userInfo.getPhone() == null || Constants.userInfo.getPhone().isEmpty())
        {
            Intent intent = new Intent(getActivity(), LoginPhoneActivity.class);
            intent.putExtra("from", "bind");
            startActivity(intent);
        }
        else
        {
            if(Constants.userInfo.isHas_payment_password())
            {

            }
            startActivity(new Intent(getFragmentContext(), SetPayPasswordActivity.class));
        }
    }
    @OnClick(R.id.user_info_production) void user_info_production()
    {
        startActivity(new Intent(getFragmentContext(), ProductionActivity.class));
    }
    @OnClick(R.id.user_info_logout) void user_info_logout()
    {
        // Asks for confirmation first; the negative button has a null listener, so cancelling just
        // dismisses the dialog.
        new AlertDialog.Builder(getFragmentContext()).setTitle("提示").setMessage("是否确认退出登录?")
        .setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                //发送退出登录请求
                TreasureHttpHelper.getInstance().user_logout(getFragmentContext(), handler, Constants.userInfo.getAccess_token(), 100);
                // logoutAction runs right after the request is issued, without waiting for a reply
                // on handler. The access token has already been read for the request at that
                // point.
                parent.logoutAction();
            }
        }).create().show();
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override public void onResume()
    {
        super.onResume();
        Log.i(Constants.TREASURE_TAG, "on treasure userinfo resume");
        // Refresh the user info; the reply arrives as message 5
        if(Constants.userInfo != null) TreasureHttpHelper.getInstance().user_id(getContext(), handler, Constants.userInfo.getAccess_token(), Constants.userInfo.getId(), 0X5);
    }
    /**
     * Built at field initialisation with the no-argument Handler constructor, so messages are
     * delivered on the looper of the thread that constructed the fragment. Each reply from the
     * HTTP helper arrives here keyed by msg.what.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Constants.NET_ERROR_WHAT:
                {
                    TreasureTools.showTextToast(getFragmentContext(), "" + msg.obj.toString());
                    break;
                }
                case Constants.TOKEN_DISABLE:
                {
                    TreasureTools.showTextToast(getContext(), "用户未登录");
                    // Opens the login screen but leaves this fragment and its host running
                    // underneath.
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    break;
                }
                case 0X5:
                {
                    // The user-id reply is parsed with the login parser, so it is expected to
                    // carry a status, a message and a user object.
                    Login login_result = TreasureJsonParser.getInstance().user_login(msg.obj.toString());
                    switch (login_result.getStatus())
                    {
                        case 200:
                        {
                            // Status 200 replaces the shared user, persists it and repaints; any
                            // other status is only logged, and the previously cached profile stays
                            // on screen.
                            Constants.userInfo = login_result.getUser();
                            TreasureApplication.getInstance().preferences.saveUserContent(Constants.userInfo);
                            prepareContent();
                            break;
                        }
                        default:
                        {
                            Log.e("userinfo resume", login_result.getMessage());
                        }
                    }
                    break;
                }
            }
        }
    };
    private Context getFragmentContext()
    {
        return parent;
    }
}
