/*
 * Shows the user's red-packet message list, refreshes it from the server and opens the screen each
 * entry leads to. Pull-to-refresh, or an automatic refresh on resume when a user is stored, sends
 * a request whose reply reaches handler with what 0. A 200 status feeds the adapter and starts a
 * CountUnread thread given this handler and 1. Messages with what 1 pass arg1 to the host's
 * updateMessageTips. Item taps read the same shared Constants.messageList, so it must be set
 * before onCreateView runs.
 */
package treasuremap.treasuremap.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.easemob.chat.EMChatManager;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.message.adapter.MessageListAdapter;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.message.bean.MessageListBean;
import treasuremap.treasuremap.message.view.MyListView;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * 红包列表界面
 */
public class TreasureMessageFragment extends Fragment {

    /**
     * Host activity, cast in onCreate; also the context for toasts and the adapter, so it is null
     * until onCreate has run.
     */
    private MainActivity parent;

    @Bind(R.id.message_list_view) MyListView message_list_view;
    @Bind(R.id.message_search_edit) EditText message_search_edit;

    private MessageListAdapter adapter;

    /**
     * Receives server replies and results posted from worker threads; each branch that ends a
     * request stops the list's refresh indicator first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.TOKEN_DISABLE:
                    Log.e("TreasureMessageFragment", "errmsg=TOKEN_DISABLE");
                    // A rejected token ends the refresh and opens login.
                    message_list_view.onRefreshComplete();
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    break;

                case Constants.NET_ERROR_WHAT: {
                    message_list_view.onRefreshComplete();
                    // The toast text is parsed out of the error payload carried in msg.obj, so
                    // msg.obj must be non-null or toString throws.
                    TreasureTools.showTextToast(getFragmentContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    break;
                }

                // Only a 200 result replaces the shared Constants.messageList, so clicks index the
                // list the adapter shows.
                case 0:
                    message_list_view.onRefreshComplete();
                    //获取我的红包列表
                    MessageListBean messageList = TreasureJsonParser.getInstance().rewards_my(msg.obj.toString());
                    //获取响应的状态码
                    switch (messageList.getStatus()) {
                        case 200:
                            Constants.messageList = messageList;

                            // 更新
                            adapter.updateData(Constants.messageList.getList());

                            // 计算小红点
                            new Thread(new CountUnread(handler, 1)).start();
                            break;
                        default:
                            // Any other status shows the raw response text rather than a parsed
                            // message, and the shared list and adapter keep their old data.
                            TreasureTools.showTextToast(getFragmentContext(), msg.obj.toString());
                            break;
                    }
                    break;

                // The value 1 is the one handed to CountUnread above; arg1 is passed unchanged to
                // the host's updateMessageTips.
                case 1:
                    parent.updateMessageTips(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a MainActivity; done here so toasts and the
        // adapter have a context before any request is sent.
        parent = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_message, container, false);
        // Binding must come before prepareContent, which uses message_list_view; it fills both
        // view fields and hooks up the search button.
        ButterKnife.bind(this, convertView);

        prepareContent();
        return convertView;
    }

    private void prepareContent() {
        // The adapter starts from the shared list, so Constants.messageList must already be
        // non-null when the view is created.
        adapter = new MessageListAdapter(getFragmentContext(), Constants.messageList.getList());
        message_list_view.setAdapter(adapter);

        message_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are treated as one ahead of the data list: a tap reported at position
                // 1 reads index 0 of Constants.messageList.
                position -= 1;
                DB_MessageContent item = Constants.messageList.getList().get(position);
                // calcItemStatus picks Chat, My or Apply from the entry; any other result falls
                // through to the log branch at the end.
                MessageListAdapter.ItemStatus item_status = MessageListAdapter.calcItemStatus(item);
                if(item_status == MessageListAdapter.ItemStatus.Chat) {
                    // Chat opens only once the chat-server login flag is set; otherwise a toast
                    // says the chat server is not logged in.
                    if(Constants.isEasemobLogin) {
                        Intent intent = new Intent(getActivity(), TreasureChatActivity.class);
                        intent.putExtra("is_chat", true);
                        intent.putExtra("is_own", item.is_owned());
                        intent.putExtra("manifesto", item.getManifesto());
                        intent.putExtra("reward_price", item.getPrice());
                        intent.putExtra("reward_time", item.getPay_at());
                        intent.putExtra("apply_at", item.getApply_at());
                        intent.putExtra("reward_id", item.getReward_id());
                        intent.putExtra("apply_id", item.getApply_id());
                        intent.putExtra("media_type", item.getMedia_type());
                        // The chat partner depends on ownership: for an owned entry it is the
                        // accepting user, otherwise the entry's own user fields.
                        if (item.is_owned()) {
                            intent.putExtra("message_chat_name", item.getAccept_user_easemob_id());
                            intent.putExtra("message_chat_nickname", item.getAccept_user_nickname());
                            intent.putExtra("message_chat_avatar", item.getAccept_user_avatar());
                        } else {
                            intent.putExtra("message_chat_name", item.getEasemob_username());
                            intent.putExtra("message_chat_nickname", item.getNickname());
                            intent.putExtra("message_chat_avatar", item.getAvatar());
                        }
                        startActivity(intent);
                    } else {
                        TreasureTools.showTextToast(getContext(), "未登录聊天服务器");
                    }
                } else if(item_status == MessageListAdapter.ItemStatus.My){
                    //跳转到红包页面
                    Intent intent = new Intent(getActivity(), MyRewardSelectActivity.class);
                    intent.putExtra("select_reward_flagreward_id", item.getReward_id());
                    intent.putExtra("select_reward_flagreward_flag", item.getStatus());
                    startActivity(intent);
                } else if(item_status == MessageListAdapter.ItemStatus.Apply){
                    //跳转到抢红包页面
                    Intent intent = new Intent(getActivity(), MessageAbandonActivity.class);
                    intent.putExtra("apply_id", item.getApply_id());
                    intent.putExtra("media_type", item.getMedia_type());
                    intent.putExtra("abandon_type", item.getStatus());
                    intent.putExtra("abandon_apply_type", item.getApply_status());
                    intent.putExtra("reward_id", item.getReward_id());
                    intent.putExtra("apply_price", item.getApply_price());
                    startActivity(intent);
                } else {
                    Log.e("TreasureMessageFragment", "红包列表中有不可能的状态:" + item.getStatus());
                }
            }
        });

        message_list_view.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // With no stored user an empty token is sent, whose rejection (401) opens login.
                TreasureHttpHelper.getInstance().rewards_my(getActivity(), handler,
                        Constants.userInfo == null ? "" : Constants.userInfo.getAccess_token(), 0);
            }
        });
    }

    /**
     * Called on each resume and public for the host. With a stored user it reloads chat
     * conversations, then starts an automatic list refresh. Any exception is printed instead of
     * escaping.
     */
    public void fragmentVisible(){
        Log.e("message", "fragmentVisible mesage -------------------------");
        try{
            if(Constants.userInfo != null) {
                EMChatManager.getInstance().loadAllConversations();
                message_list_view.autoRefresh();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentVisible();
    }

    @OnClick(R.id.message_search_btn)
    void message_search_btn(){
        // Trimmed so whitespace-only input counts as empty and gets the prompt toast instead of
        // opening a search.
        final String search_str = message_search_edit.getText().toString().trim();
        if(search_str.isEmpty()){
            TreasureTools.showTextToast(getContext(), "请输入要搜索的关键字");
        } else {
            Intent intent = new Intent(getContext(), MessageSearchActivity.class);
            intent.putExtra("list_search_content", search_str);
            startActivity(intent);
        }
    }

    /**
     * Returns the host cached in onCreate rather than getContext(), so it is null before onCreate.
     */
    private Context getFragmentContext(){
        return parent;
    }

    /**
     * Pushes the current shared list into the adapter; adapter is only created in onCreateView, so
     * this must not run before then.
     */
    public void updateList(){
        adapter.updateData(Constants.messageList.getList());
    }
}
