/*
 * Hosts the app's three tabs (map, messages, user) as fragments that are added once and afterwards
 * hidden or shown, and ties the signed-in user to the chat SDK. On create it restores a saved
 * user, logs that user into chat, opens the map tab, opens and releases the camera and recorder,
 * and forwards push extras to the reward-select or abandon screens. Tapping the messages or user
 * tab with no user opens LoginActivity, and its result leads to the profile editor or a chat
 * login. After chat login succeeds, and on each MESSAGE_RECEIVE_ACTION broadcast, initMessage
 * fetches the message list. The handler stores that list in Constants and counts unread messages
 * on a worker thread for the badge.
 */
package treasuremap.treasuremap.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.fb.FeedbackAgent;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.map.TreasureMapFragment;
import treasuremap.treasuremap.message.CountUnread;
import treasuremap.treasuremap.message.MessageAbandonActivity;
import treasuremap.treasuremap.message.TreasureMessageFragment;
import treasuremap.treasuremap.message.bean.MessageListBean;
import treasuremap.treasuremap.message.easemob.HXSDKHelper;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.update.UpdateAsyncTask;
import treasuremap.treasuremap.user.EditUserInfoActivity;
import treasuremap.treasuremap.user.UserInfoFragment;

public class MainActivity extends TreasureBaseActivity implements EMEventListener {

    @Bind(R.id.main_bottom_map)
    ImageView main_bottom_map;
    @Bind(R.id.main_bottom_message)
    ImageView main_bottom_message;
    @Bind(R.id.main_bottom_user)
    ImageView main_bottom_user;
    @Bind(R.id.main_message_tips)
    TextView main_message_tips;
    @Bind(R.id.main_bottom_layout)
    LinearLayout main_bottom_layout;

    /**
     * Static, so code outside this activity can check whether it is between onResume and onPause.
     */
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVE_ACTION = "message_receive_action";

    private FragmentManager manager;
    private TreasureMapFragment mapFragment;
    private TreasureMessageFragment messageFragment;
    private UserInfoFragment userInfoFragment;
    /**
     * The fragment now shown. It starts as a never-added placeholder, so the first hide in
     * main_bottom_map has something to hide. Each tab method compares against it to skip
     * reselecting the current tab.
     */
    private Fragment fromFragment;
    private ImageView fromImageView;

    /**
     * 1 when preferences hold a saved user. logoutAction writes 0.
     */
    private int user_saved = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before prepareContent, because main_bottom_map sets the bound tab
        // icons.
        ButterKnife.bind(this);
        prepareContent();
        //初始化意见反馈消息推送
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        agent.openFeedbackPush();

        Intent intent = this.getIntent();
        if (intent != null) {
            // Push extras pick a follow-up screen. "select" and "abandon" copy their extras into a
            // new intent, using the given defaults (1, or 2 for abandon_type) when an int extra is
            // absent. Any other value, or none, leaves the map tab showing.
            String push_page = intent.getStringExtra("push_page");
            if (push_page != null) {
                switch (push_page) {
                    case "select":
                        String select_reward_flagreward_id = intent.getStringExtra("select_reward_flagreward_id");
                        int select_reward_flagreward_flag = intent.getIntExtra("select_reward_flagreward_flag", 1);
                        intent = new Intent(getContext(), MyRewardSelectActivity.class);
                        intent.putExtra("select_reward_flagreward_id", select_reward_flagreward_id);
                        intent.putExtra("select_reward_flagreward_flag", select_reward_flagreward_flag);
                        startActivity(intent);
                        break;
                    case "abandon":
                        int abandon_type = intent.getIntExtra("abandon_type", 2);
                        int abandon_apply_type = intent.getIntExtra("abandon_apply_type", 1);
                        String abandon_reward_id_string = intent.getStringExtra("reward_id");
                        Intent intent_abandon = new Intent(getContext(), MessageAbandonActivity.class);
                        intent_abandon.putExtra("abandon_type", abandon_type);
                        intent_abandon.putExtra("abandon_apply_type", abandon_apply_type);
                        intent_abandon.putExtra("reward_id", abandon_reward_id_string);
                        startActivity(intent_abandon);

                        break;
                    default:
                        break;
                }
            }
        }
        // Paired with the unregisterReceiver call in onDestroy, so registration must happen
        // exactly once per instance.
        registerMessageReceiver();//初始化推送消息
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Registers the chat listener only after a chat login has succeeded.
        if (Constants.isEasemobLogin) {
            registerEasemob();
        }

        // Runs an update check on every resume, not only on first start.
        UpdateAsyncTask asyncTask = new UpdateAsyncTask(mActivity, false);
        asyncTask.do_update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // isEasemobLogin is cleared after teardown, so a new MainActivity runs the chat login
        // again in prepareContent.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
        unregisterEasemob();
        Constants.isEasemobLogin = false;
    }

    private void prepareContent() {
        prepareFragment();
        // A saved user is restored only when USER_SAVED is 1. The chat login is skipped if the
        // stored user's chat username is empty or a login has already succeeded.
        user_saved = TreasureApplication.getInstance().preferences.getIntValue(Constants.USER_SAVED, 0);
        if (user_saved == 1) {
            Constants.userInfo = TreasureApplication.getInstance().preferences.getUserContent();
            if (Constants.userInfo != null && !Constants.userInfo.getEasemob_username().isEmpty()) {
                if (!Constants.isEasemobLogin) {
                    loginEasemob(Constants.userInfo.getEasemob_username(), Constants.userInfo.getEasemob_password());
                }
            }
        }
    }

    private void prepareFragment() {
        manager = getSupportFragmentManager();
        mapFragment = new TreasureMapFragment();
        messageFragment = new TreasureMessageFragment();
        userInfoFragment = new UserInfoFragment();
        // Never added to the manager. It exists only so the first tab switch has a fragment to
        // hide.
        fromFragment = new Fragment();
        fromImageView = new ImageView(this);
        // Opens the map tab first, since fromFragment is not yet mapFragment.
        main_bottom_map();
        demandRight();
    }

    /**
     * Opens camera 0 and starts a preview. It then opens the camera again and starts a recorder on
     * it. Any failure is printed and ignored. Each object that was created is released after its
     * try block, whether or not a later step threw.
     */
    void demandRight() {
        Camera camera = null;
        try {
            camera = Camera.open(0);
            camera.startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (camera != null) {
            camera.release();
        }

        Camera camera_demand = null;
        MediaRecorder mediaRecorder = null;
        try {
            camera_demand = Camera.open(0);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera_demand);
            mediaRecorder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The recorder is released before the camera it was given.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (camera_demand != null) {
            camera_demand.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the map tab is in its send-reward state, Back cancels that state and is
            // consumed instead of closing the activity.
            if (fromFragment == mapFragment) {
                if (mapFragment.isSendReward()) {
                    mapFragment.fragmentVisible();
                    mapFragment.map_send_cancel();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.main_bottom_map)
    void main_bottom_map() {
        // Reselecting the current tab does nothing.
        if (fromFragment != mapFragment) {
            selectTabbar();
            main_bottom_map.setImageResource(R.mipmap.tabbar_map_on);
            FragmentTransaction t = manager.beginTransaction();
            t.setCustomAnimations(R.anim.enter, R.anim.exit);
            // A fragment is added on its first visit and only shown afterwards, so each tab keeps
            // its state while hidden. The first add uses commitAllowingStateLoss, which does not
            // throw if state has already been saved.
            if (!mapFragment.isAdded()) {
                t.hide(fromFragment).add(R.id.main_content_layout, mapFragment, "TreasureMapFragment").commitAllowingStateLoss();
            } else {
                t.hide(fromFragment).show(mapFragment).commit();
            }
            fromFragment = mapFragment;
            // Called on every switch to the map, including the first. The message tab calls
            // fragmentVisible only when it is shown again, not on its first add.
            mapFragment.fragmentVisible();
        }
    }

    @OnClick(R.id.main_bottom_message_layout)
    void main_bottom_message() {
        // Request code 1 sends the login result to onActivityResult, which continues in isNewUser.
        if (!isLogined()) {
            TreasureTools.showTextToast(this, getString(R.string.login_msg));
            startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
        } else {
            if (fromFragment != messageFragment) {
                selectTabbar();
                main_bottom_message.setImageResource(R.mipmap.tabbar_message_on);
                FragmentTransaction t = manager.beginTransaction();
                t.setCustomAnimations(R.anim.enter, R.anim.exit);
                if (!messageFragment.isAdded()) {
                    t.hide(fromFragment).add(R.id.main_content_layout, messageFragment, "MainMessageFragment").commitAllowingStateLoss();
                } else {
                    t.hide(fromFragment).show(messageFragment).commit();
                    messageFragment.fragmentVisible();
                }
                fromFragment = messageFragment;
            }
        }
    }

    @OnClick(R.id.main_bottom_user)
    void main_bottom_user() {
        if (!isLogined()) {
            TreasureTools.showTextToast(this, getString(R.string.login_msg));
            startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
        } else {
            if (fromFragment != userInfoFragment) {
                selectTabbar();
                main_bottom_user.setImageResource(R.mipmap.tabbar_user_on);
                FragmentTransaction t = manager.beginTransaction();
                t.setCustomAnimations(R.anim.enter, R.anim.exit);
                if (!userInfoFragment.isAdded()) {
                    t.hide(fromFragment).add(R.id.main_content_layout, userInfoFragment, "MainUserInfoFragment").commitAllowingStateLoss();
                } else {
                    t.hide(fromFragment).show(userInfoFragment).commit();
                }
                fromFragment = userInfoFragment;
            }
        }
    }

    private void selectTabbar() {
        main_bottom_map.setImageResource(R.mipmap.tabbar_map_off);
        main_bottom_message.setImageResource(R.mipmap.tabbar_message_off);
        main_bottom_user.setImageResource(R.mipmap.tabbar_user_off);
    }

    public void updateMessageTips(int union_count) {
        if (union_count > 0) {
            main_message_tips.setVisibility(View.VISIBLE);
            // For example, 5 shows "5" and 150 shows "99+", while 0 or a negative count hides the
            // badge.
            if (union_count > 99) {
                main_message_tips.setText("99+");
            } else {
                main_message_tips.setText("" + union_count);
            }
        } else {
            main_message_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread. Case 0 receives the message-list response text from
     * TreasureHttpHelper, because initMessage passes 0. CountUnread is built with this handler and
     * 1, and case 1 reads the unread total from arg1.
     */
    private Handler apiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only a 200 result replaces the shared Constants.messageList, so the messages
                    // tab's row taps index the list its adapter shows.
                    MessageListBean messageList = TreasureJsonParser.getInstance().rewards_my(msg.obj.toString());
                    switch (messageList.getStatus()) {
                        case 200:
                            Constants.messageList = messageList;
                            // Each successful response starts a new counting thread, which reports
                            // back through this same handler.
                            Thread thread = new Thread(new CountUnread(apiHandler, 1));
                            thread.start();
                            if (fromFragment == messageFragment) {
                                messageFragment.updateList();
                            }
                            break;
                        default:
                            // Any other status shows the raw response text as a toast.
                            TreasureTools.showTextToast(
                                    getContext(), msg.obj.toString());
                            break;
                    }
                    break;
                case 1:
                    updateMessageTips(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    private void initMessage() {
        // With no user, the request is still sent with an empty token.
        String access_token = "";
        if (Constants.userInfo != null) {
            access_token = Constants.userInfo.getAccess_token();
        }
        TreasureHttpHelper.getInstance().rewards_my(mActivity, apiHandler, access_token, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Both login and the profile editor use request code 1: login answers 1 when a
                // user is now set, the editor 2 when the profile is saved. New users go to the
                // profile editor, and others (a saved profile too) go on to the chat login.
                if (resultCode == 1 || resultCode == 2) {
                    isNewUser();
                }
                break;
            default:
                break;
        }
    }

    public void isNewUser() {
        // Runs only after a result of 1 or 2, so Constants.userInfo is expected to be non-null.
        if (Constants.userInfo.is_new_user()) {
            // Reuses request code 1, so the editor's result comes back into isNewUser. If the user
            // is still marked new, the editor opens again.
            Intent intent = new Intent(getContext(), EditUserInfoActivity.class);
            intent.putExtra("edit_type", 1);
            startActivityForResult(intent, 1);
        } else {
            loginEasemob(Constants.userInfo.getEasemob_username(), Constants.userInfo.getEasemob_password());
        }
    }

    /**
     * The login is posted to the main-thread handler, a field set at construction and so ready
     * before onCreate. The SDK reports through the callback, and both outcomes switch to the UI
     * thread before changing isEasemobLogin.
     */
    public void loginEasemob(final String username, final String password) {
        try {
            Runnable LoginHX = new Runnable() {
                @Override
                public void run() {
                    EMChatManager.getInstance().login(username, password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EMChatManager.getInstance().loadAllConversations();
                                    Log.e("MainActivity", "环信登录成功");
                                    Constants.isEasemobLogin = true;
                                    // the login ends after onResume, which then found no login
                                    registerEasemob();
                                    // The message list is first fetched here, once chat is up, so
                                    // the unread badge starts from this fetch.
                                    initMessage();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("MainActivity", "登录聊天服务器失败");
                                    Constants.isEasemobLogin = false;
                                }
                            });
                        }
                    });

                }
            };
            handler.post(LoginHX);
        } catch (Exception e) {
            Log.e("MainActivity", "loginEasemob exception, errmsg=" + e.getMessage());
        }
    }

    public void logoutEasemob() {
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Success clears the flag in the callback itself, without switching to the UI
                // thread as the login callbacks do. An error leaves the flag as it was.
                Constants.isEasemobLogin = false;
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    private boolean isLogined() {
        // Signed in means a user object is held in Constants.userInfo. Chat login state is tracked
        // separately in isEasemobLogin.
        return Constants.userInfo != null;
    }

    public void logoutAction() {
        // Clears the user and the saved flag, then returns to the map tab, since the other two
        // tabs require a user.
        logoutEasemob();
        Constants.userInfo = null;
        TreasureApplication.getInstance().preferences.saveInt(Constants.USER_SAVED, 0);
        main_bottom_map();
    }

    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        // registerEasemob subscribes only to new-message events, and each event's message is
        // passed to the notifier.
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage:
                EMMessage message = (EMMessage) emNotifierEvent.getData();
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                break;
        }
    }

    private void registerEasemob() {
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    private void unregisterEasemob() {

    }

    public void showBottom() {
        // The animation starts and the bar becomes visible in the same step, so it slides in from
        // the bottom.
        main_bottom_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom));
        main_bottom_layout.setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        main_bottom_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom));
        // Visibility becomes GONE right away while the exit animation plays on the bar.
        main_bottom_layout.setVisibility(View.GONE);
    }

    private long mWaitTime = 2000;
    private long mTouchTime = 0;

    private Handler handler = new Handler();

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early among ordered-broadcast receivers for the same
        // action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVE_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching action fetches the message list again, which also refreshes the unread
            // badge through apiHandler.
            if (MESSAGE_RECEIVE_ACTION.equals(intent.getAction())) {
                initMessage();
            }
        }
    }
}
