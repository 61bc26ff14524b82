/*
 * Searches the in-memory message list in Constants.messageList by nickname or manifesto text,
 * lists the matches, and opens the right screen for a tapped message. prepareContent prefills the
 * box from the intent, attaches a watcher that reruns searchContent on each edit, creates the
 * adapter over search_list and runs a first search. searchContent rebuilds search_list in place
 * and hands it to the adapter. The click handler indexes that same list, so list positions match
 * the latest results.
 */
package treasuremap.treasuremap.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.message.adapter.SearchAdapter;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.message.bean.MessageListBean;
import treasuremap.treasuremap.message.bean.SearchBean;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;
import treasuremap.treasuremap.tools.TreasureTools;

public class MessageSearchActivity extends TreasureBaseActivity {

    @Bind(R.id.search_edit)
    EditText message_search_edit;
    @Bind(R.id.search_listview)
    ListView search_listview;
    @Bind(R.id.search_empty_text)
    TextView search_empty_text;

    /**
     * Shared list from Constants, read but not changed here. Each result keeps a reference to one
     * of its items.
     */
    private MessageListBean list;
    /**
     * A single list instance for the activity's lifetime. searchContent clears and refills it, and
     * onItemClick reads it by position.
     */
    private List<SearchBean> search_list;
    private SearchAdapter adapter;
    /**
     * Replaced in prepareContent by the intent's list_search_content extra. Its length is read
     * right away, so the extra must be present.
     */
    private String search_str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_search);
        ButterKnife.bind(this);
        prepareContent();
    }

    @OnClick(R.id.search_cancel_btn)
    void search_cancel_btn() {
        finish();
    }

    private void prepareContent() {
        list = Constants.messageList;
        search_str = getIntent().getStringExtra("list_search_content");
        search_list = new ArrayList<>();
        message_search_edit.setText(search_str);
        // Puts the cursor after the prefilled text so that typing appends to it.
        message_search_edit.setSelection(search_str.length());
        // The watcher is added after setText so the prefill does not trigger searchContent before
        // the adapter exists; swapping the order would dereference a null adapter.
        message_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Fires on every change, so each keystroke runs a full scan of the message list.
                String content = s.toString();
                searchContent(content);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter gets the same list instance that searchContent later refills.
        adapter = new SearchAdapter(getContext(), search_list);
        search_listview.setAdapter(adapter);
        // With no matches, including for an empty query, the list view shows search_empty_text
        // instead.
        search_listview.setEmptyView(search_empty_text);
        // Shows results for the prefilled query right away.
        searchContent(search_str);

        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes search_list. This holds because the adapter displays that list,
                // and the list is refilled before each update.
                DB_MessageContent item = search_list.get(position).getContent();
                // For owned messages, status 3 opens a chat with the accepted applicant and needs
                // a chat login. Any other status opens MyRewardSelectActivity with the reward id
                // and status.
                if (item.is_owned()) {//我发布的
                    if (item.getStatus() == 3) {//已审核
                        // Without a chat-server login, a toast is shown and nothing opens.
                        if (Constants.isEasemobLogin) {
                            Intent intent = new Intent(getContext(),
                                    TreasureChatActivity.class);
                            // The chat partner is the accepted applicant, so the accept_user
                            // fields are used rather than the message's own nickname and avatar.
                            intent.putExtra("message_chat_name", item.getAccept_user_easemob_id());//对方环信username
                            intent.putExtra("message_chat_nickname", item.getAccept_user_nickname());
                            intent.putExtra("message_chat_avatar", item.getAccept_user_avatar());//对方头像
                            intent.putExtra("is_chat", true);
                            //聊天界面信息
                            intent.putExtra("is_own", item.is_owned());
                            intent.putExtra("manifesto", item.getManifesto());
                            intent.putExtra("reward_price", item.getPrice());
                            intent.putExtra("reward_time", item.getPay_at());//发红包时间
                            intent.putExtra("apply_at", item.getApply_at());

                            intent.putExtra("reward_id", item.getReward_id());
                            intent.putExtra("apply_id", item.getApply_id());
                            intent.putExtra("media_type", item.getMedia_type());
                            startActivity(intent);
                        } else
                            TreasureTools.showTextToast(getContext(),
                                    "未登录聊天服务器");
                    } else {//未审核（审核中/未审核）
                        Intent intent = new Intent(getContext(),
                                MyRewardSelectActivity.class);
                        intent.putExtra("select_reward_flagreward_id", item.getReward_id());
                        intent.putExtra("select_reward_flagreward_flag", item.getStatus());
                        startActivity(intent);
                    }
                } else {//我申请的
                    // For the user's own applications, status 3 needs a chat login. Then
                    // apply_status 3 opens a chat with the reward owner, and any other value opens
                    // MessageAbandonActivity; for example, 7 shows the rejected outcome there.
                    if (item.getStatus() == 3) {//我的申请状态（有没有成功）
                        if (Constants.isEasemobLogin) {
                            if (item.getApply_status() == 3) {//已同意，可聊天
                                Intent intent = new Intent(getContext(),
                                        TreasureChatActivity.class);
                                intent.putExtra("message_chat_name", item.getEasemob_username());//对方环信username
                                intent.putExtra("message_chat_nickname", item.getNickname());
                                intent.putExtra("message_chat_avatar", item.getAvatar());//对方头像
                                intent.putExtra("is_chat", true);
                                //聊天界面信息
                                intent.putExtra("is_own", item.is_owned());
                                intent.putExtra("manifesto", item.getManifesto());
                                intent.putExtra("reward_price", item.getPrice());
                                intent.putExtra("reward_time", item.getPay_at());
                                intent.putExtra("apply_at", item.getApply_at());

                                intent.putExtra("reward_id", item.getReward_id());
                                intent.putExtra("apply_id", item.getApply_id());
                                intent.putExtra("media_type", item.getMedia_type());
                                startActivity(intent);
                            } else {//未同意，显示申请结果
                                Intent intent = new Intent(getContext(),
                                        MessageAbandonActivity.class);
                                intent.putExtra("reward_id", item.getReward_id());
                                // MessageAbandonActivity uses abandon_type to choose its outcome
                                // text and whether to load the applied media.
                                intent.putExtra("abandon_type", item.getApply_status());
                                intent.putExtra("pay_at", item.getPay_at());
                                intent.putExtra("reward_nickname", item.getNickname());
                                intent.putExtra("reward_avatar", item.getAvatar());
                                intent.putExtra("reward_manifesto", item.getManifesto());
                                startActivity(intent);
                            }
                        } else
                            TreasureTools.showTextToast(getContext(),
                                    "未登录聊天服务器");
                    } else {//未审核（审核中/未审核）
                        // Applications not yet at status 3 open the chat screen with is_chat
                        // false. Unlike the other chat paths, this one makes no login check.
                        Intent intent = new Intent(getContext(),
                                TreasureChatActivity.class);
                        intent.putExtra("message_chat_name", item.getEasemob_username());//对方环信username
                        intent.putExtra("message_chat_nickname", item.getNickname());
                        intent.putExtra("message_chat_avatar", item.getAvatar());//对方头像
                        intent.putExtra("is_chat", false);
                        //聊天界面信息
                        intent.putExtra("is_own", item.is_owned());
                        intent.putExtra("manifesto", item.getManifesto());
                        intent.putExtra("reward_price", item.getPrice());
                        intent.putExtra("reward_time", item.getPay_at());
                        intent.putExtra("apply_at", item.getApply_at());

                        intent.putExtra("reward_id", item.getReward_id());
                        intent.putExtra("apply_id", item.getApply_id());
                        intent.putExtra("media_type", item.getMedia_type());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * An empty query clears the results, which makes the empty view show. Otherwise each message
     * is kept at most once, tested first on nickname and then on manifesto.
     */
    private void searchContent(String content) {
        search_list.clear();
        if (content.isEmpty())
            adapter.updateData(search_list);
        else {
            // Example: query "ab" keeps nickname "xaby" through the first test, and nickname "Tom"
            // with manifesto "grab it" through the second. It skips nickname "Abe" whose manifesto
            // lacks "ab", since contains is case-sensitive.
            for (int i = 0; i < list.getList().size(); i++) {/**红包主人*/
                DB_MessageContent message = list.getList().get(i);
                if (message.getNickname().contains(content)) {
                    SearchBean bean = new SearchBean();
                    bean.setNickname(message.getNickname());
                    bean.setManifesto(message.getManifesto());
                    bean.setAvatar(message.getAvatar());
                    bean.setContent(message);
                    search_list.add(bean);
                }
                /**宣言内容*/
                else if (message.getManifesto().contains(content)) {
                    SearchBean bean = new SearchBean();
                    bean.setNickname(message.getNickname());
                    bean.setManifesto(message.getManifesto());
                    bean.setAvatar(message.getAvatar());
                    bean.setContent(message);
                    search_list.add(bean);
                }
            }

            // Called once after the loop, so the list view refreshes once per query.
            adapter.updateData(search_list);
        }
    }

}
