/*
 * Shows one Easemob chat conversation that belongs to a reward application, and sends text and
 * image messages in it. prepareContent reads the peer and reward details from the launching
 * Intent, registers a receiver for new-message broadcasts, loads stored messages into
 * ChatContentListAdapter and makes each pull on the list load up to ten older messages. A header
 * built by addRewardContent shows the reward and the application, whose picture or video comes
 * from a cache file or from TreasureHttpHelper and is drawn through handler. Camera and album
 * picks go through dialogHandler, come back in onActivityResult and are sent as image messages.
 */
package treasuremap.treasuremap.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.message.adapter.ChatContentListAdapter;
import treasuremap.treasuremap.message.adapter.ImageActivity;
import treasuremap.treasuremap.message.view.MyListView;
import treasuremap.treasuremap.rewards.SelectPrewiewActivity;
import treasuremap.treasuremap.tools.OptionAlertDialog;
import treasuremap.treasuremap.tools.TreasureTools;

public class TreasureChatActivity extends TreasureBaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these views through the generated binder, which writes
     * the fields directly, so they cannot be private and are null before binding.
     */
    @Bind(R.id.chat_nickname)
    TextView chat_nickname;

    @Bind(R.id.chat_content_listview)
    MyListView chat_content_listview;

    @Bind(R.id.chat_send_edit)
    EditText chat_send_edit;

    @Bind(R.id.chat_send)
    TextView chat_send;

    @Bind(R.id.chat_picture)
    ImageView chat_picture;

    @Bind(R.id.chat_edit_content)
    RelativeLayout chat_edit_content;

    @Bind(R.id.chat_cant_content)
    TextView chat_cant_content;

    /**
     * Copied from the launching Intent in prepareContent; a missing string extra leaves null and a
     * missing number leaves 0.
     */
    private String reward_id;
    private String apply_id;
    private String manifesto;
    private float reward_price;
    private long reward_time;
    private long apply_time;
    /**
     * 1 marks the application file as a .jpg picture and 2 as a .mp4 video; it picks the cache
     * file's extension and the branch handler takes to show it.
     */
    private int media_type;

    private String nickname;
    private String chat_avatar;
    /**
     * Easemob user name of the peer: it selects the conversation, is set as the receipt of every
     * sent message and filters incoming broadcasts.
     */
    private String chatName;
    /**
     * Id of the oldest message loaded so far; each pull loads the ten stored before it.
     */
    private String startMsgId;
    /**
     * Count of messages held in memory, compared after each load to tell whether older messages
     * were found.
     */
    private int messageCount;
    /**
     * True while the input box holds text, so chat_bottom_more sends the text instead of opening
     * the picture dialog.
     */
    private boolean isSend=false;
    /**
     * Cleared once a load adds nothing; later pulls then only show the toast.
     */
    private boolean message_more=true;
    private boolean is_chat=false;
    /**
     * Set by addRewardContent so loadFinish does not add the header a second time.
     */
    private boolean is_head=false;
    private boolean isOwn=false;
    private String sendImgUri=null;
    private boolean hasInit=false;
    private EMConversation conversation;
    private ChatContentListAdapter adapter;
    private NewMessageBroadcastReceiver msgReceiver;

    /**
     * Path the camera is asked to write to; it is saved in onSaveInstanceState so request 1 in
     * onActivityResult can still send the photo if the activity was recreated while the camera was
     * open.
     */
    private String fileSaveUri;

    /**
     * Cache path of the application file, built as reward_id, underscore, apply_id plus an
     * extension chosen by media_type.
     */
    private String apply_img_path;
    private String apply_img_header;
    /**
     * Header image that the handler fills with the picture or with a frame taken from the video.
     */
    private ImageView apply_img;

    /**
     * Binding must precede prepareContent, which uses the bound views at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        if(savedInstanceState!=null){
            fileSaveUri=savedInstanceState.getString("ImageFilePath");
        }
        prepareContent();
    }

    /**
     * Runs once from onCreate; the receiver it registers is released in onDestroy.
     */
    private void prepareContent() {
        is_chat=getIntent().getBooleanExtra("is_chat",false);
        isOwn=getIntent().getBooleanExtra("is_own",false);
        manifesto=getIntent().getStringExtra("manifesto");
        reward_price=getIntent().getFloatExtra("reward_price",0);
        reward_time=getIntent().getLongExtra("reward_time",0);
        apply_time=getIntent().getLongExtra("apply_at",0);
        reward_id=getIntent().getStringExtra("reward_id");
        apply_id=getIntent().getStringExtra("apply_id");
        media_type=getIntent().getIntExtra("media_type",0);
        // Without is_chat the input bar is hidden and chat_cant_content shown instead, so the chat
        // can only be read.
        if(is_chat){
            chat_edit_content.setVisibility(View.VISIBLE);
            chat_cant_content.setVisibility(View.GONE);
        }else{
            chat_cant_content.setVisibility(View.VISIBLE);
            chat_edit_content.setVisibility(View.GONE);
        }
        nickname=getIntent().getStringExtra("message_chat_nickname");
        chat_avatar=getIntent().getStringExtra("message_chat_avatar");
        chatName=getIntent().getStringExtra("message_chat_name");
        chat_nickname.setText(nickname);
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // The priority orders this receiver among others registered for the same Easemob action
        // when the broadcast is ordered.
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
        EMChat.getInstance().setAppInited();
        conversation=EMChatManager.getInstance().getConversation(chatName);
        conversation.resetUnreadMsgCount();
        messageCount=conversation.getAllMsgCount();
        // getAllMsgCount only tests whether any message exists; messageCount is then reset to
        // getMsgCount, the number in memory. Example: one message in memory and thirty stored
        // gives ten loaded, messageCount 11 and startMsgId moved to the new oldest.
        if (messageCount!=0){
            startMsgId=conversation.getMessage(0).getMsgId();
            conversation.loadMoreMsgFromDB(startMsgId,10);
            // pulling goes on from the oldest message now loaded
            startMsgId=conversation.getMessage(0).getMsgId();
            messageCount=conversation.getMsgCount();
        }

        // The adapter gets the conversation's message list here; loadFinish later resets it on the
        // list and the receiver passes it fresh lists through updateData.
        adapter=new ChatContentListAdapter(getContext(),conversation.getAllMessages(),chatName,nickname,chat_avatar,reward_price);
        chat_content_listview.setAdapter(adapter);
        chat_content_listview.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loading adds to the adapter's list, so it runs on the UI thread after the pull.
                chat_content_listview.post(new LoadMoreMsgRun());

            }
        });
        // With messages loaded the list starts at the newest one, e.g. 11 messages select position
        // 10.
        if(messageCount>0){
            chat_content_listview.setSelection(messageCount-1);
        }else{
            if(is_chat){
                hasInit=true;
            }
        }
        chat_send_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the picture button and hides send; any text swaps them and sets
                // isSend for chat_bottom_more.
                if(s.toString().isEmpty()){
                    chat_picture.setVisibility(View.VISIBLE);
                    chat_send.setVisibility(View.INVISIBLE);
                    isSend=false;
                }else{
                    chat_picture.setVisibility(View.INVISIBLE);
                    chat_send.setVisibility(View.VISIBLE);
                    isSend=true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called on every start, so is_head is already true by the time a pull finds no older
        // messages.
        addRewardContent();

        chat_send_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action sends, and only when the text is not empty;
                // returning false leaves the editor's own handling of the action in place.
                if(actionId== EditorInfo.IME_ACTION_SEND){
                    String content=chat_send_edit.getText().toString();
                    if(!content.isEmpty()){
                        sendMessage(EMMessage.Type.TXT,content,null,0);
                        chat_send_edit.setText("");
                    }
                }
                return false;
            }
        });
    }

    /**
     * With text in the box sends it and clears the box; otherwise opens a dialog whose two options
     * post Messages with what 0 and 1 to dialogHandler.
     */
    @OnClick(R.id.chat_bottom_more)
    void chat_bottom_more(){
        if(isSend){
            String sendStr=chat_send_edit.getText().toString();
            sendMessage(EMMessage.Type.TXT,sendStr,null,0);
            chat_send_edit.setText("");
        }else{
            // getInstance returns a shared dialog helper, so its builder, handler, options,
            // messages and title are all set again before each show.
            OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
            OptionAlertDialog.getInstance().setHandler(dialogHandler);
            Message[] msgList=new Message[2];
            OptionAlertDialog.getInstance().setOptions(new String[]{"拍照","相册"});
            for(int i=0;i<2;i++){
                Message msg=new Message();
                msg.what=i;
                msgList[i]=msg;
            }
            OptionAlertDialog.getInstance().setMsgList(msgList);
            OptionAlertDialog.getInstance().setTitle("操作");
            final AlertDialog alertDialog=OptionAlertDialog.getInstance().getAlertDialog();
            alertDialog.show();
        }
    }

    @OnClick(R.id.chat_back)
    void chat_back(){
        finish();
    }

    /**
     * Builds an IMAGE message from the file at imgpath or a TXT message from message, tags it with
     * reward_id, adds it to the conversation and sends it, refreshing the list both now and in
     * onSuccess.
     */
    private void sendMessage(EMMessage.Type type,String message,String imgpath,int range){
        // This local conversation shadows the field and is fetched again by chatName.
        EMConversation conversation=EMChatManager.getInstance().getConversation(chatName);
        EMMessage emMessage=null;
        if(type==EMMessage.Type.IMAGE){
            emMessage=EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            ImageMessageBody body=new ImageMessageBody(new File(imgpath));
            emMessage.addBody(body);
        }else if(type==EMMessage.Type.TXT){
            emMessage=EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody body=new TextMessageBody(message);
            emMessage.addBody(body);
        }
        emMessage.setAttribute("reward_id",reward_id);
        emMessage.setReceipt(chatName);
        // Adding before sending lets the refresh at the end of this method show the message while
        // it is still in flight.
        conversation.addMessage(emMessage);
        EMChatManager.getInstance().sendMessage(emMessage, new EMCallBack() {
            @Override
            public void onSuccess() {
                // the callback arrives off the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        chat_content_listview.setSelection(chat_content_listview.getCount() - 1);
                    }
                });
            }
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        // Scrolls to the last row so the new message is visible.
        adapter.notifyDataSetChanged();
        chat_content_listview.setSelection(chat_content_listview.getCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the destroyed activity would stay registered and keep receiving broadcasts.
        unregisterReceiver(msgReceiver);
    }

    /**
     * Posted to the list on each pull. Up to ten messages before startMsgId are loaded; if the
     * in-memory count grew, the list is reset and the anchor moves to the new oldest message,
     * otherwise message_more is cleared. Each run ends with loadFinish(3) to stop the refresh
     * indicator. Example: messageCount 11 and ten found give loadFinish(1,10), then messageCount
     * 21.
     */
    private class LoadMoreMsgRun implements Runnable{
        @Override
        public void run() {
            if(message_more){
                conversation.loadMoreMsgFromDB(startMsgId,10);
                if(conversation.getMsgCount()>messageCount){
                    loadFinish(1,conversation.getMsgCount()-messageCount);
                    messageCount=conversation.getMsgCount();
                    startMsgId=conversation.getMessage(0).getMsgId();
                }else{
                    loadFinish(2,0);
                    message_more=false;
                }
            }else{
                loadFinish(2,0);
            }
            loadFinish(3,0);

        }
    }

    /**
     * tag 1 sets the adapter again so the list redraws with the loaded rows and selects index; tag
     * 2 shows a toast and adds the header if it is absent; tag 3 ends the pull refresh.
     * runOnUiThread runs the work at once when already on the UI thread, as it is from
     * LoadMoreMsgRun, so the three calls keep their order.
     */
    private void loadFinish(final int tag,final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag == 1) {
                    chat_content_listview.setAdapter(adapter);
                    chat_content_listview.setSelection(index);
                } else if (tag == 2) {
                    TreasureTools.showTextToast(getContext(), "没有更多记录了");
                    if(!is_head){
                        addRewardContent();
                    }
                } else if (tag == 3) {
                    chat_content_listview.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Inflates the reward header, fills in the reward and application details and adds it to the
     * list. isOwn swaps the sides: when set, the reward card shows the current user and the
     * application card the peer, with R.mipmap.secret in apply_img first; otherwise the peer is on
     * the reward card. The application file is then shown from cache or requested with
     * applies_source.
     */
    private void addRewardContent(){
        LayoutInflater layoutInflater=LayoutInflater.from(getContext());
        View view=layoutInflater.inflate(R.layout.item_chat_reward_content,null);
        TextView reward_time=(TextView)view.findViewById(R.id.item_chat_reward_time);
        CircleImageView reward_avatar=(CircleImageView) view.findViewById(R.id.item_chat_reward_avatar);
        TextView reward_nickname=(TextView) view.findViewById(R.id.item_chat_reward_nickname);
        TextView reward_manifesto=(TextView)view.findViewById(R.id.item_chat_reward_manifesto);
        TextView reward_price=(TextView)view.findViewById(R.id.item_chat_reward_price);
        TextView reward_ok=(TextView)view.findViewById(R.id.item_chat_content_ok);

        TextView reward_my_time=(TextView)view.findViewById(R.id.item_chat_reward_my_time);
        CircleImageView reward_my_avatar=(CircleImageView) view.findViewById(R.id.item_chat_reward_my_avatar);
        TextView reward_my_nickname=(TextView) view.findViewById(R.id.item_chat_reward_my_nickname);
        apply_img=(ImageView)view.findViewById(R.id.item_chat_reward_apply_img);
        ImageView video_ctrl=(ImageView)view.findViewById(R.id.video_play);
        // The locals reward_time and reward_price are TextViews that shadow the fields, so the
        // numbers are read through this.
        reward_price.setText(""+ TreasureTools.coins2str(this.reward_price));
        reward_manifesto.setText(manifesto);
        reward_time.setText(TreasureTools.getTimeFormat(this.reward_time));
        reward_my_time.setText(TreasureTools.getTimeFormat(apply_time));
        video_ctrl.setVisibility(View.GONE);

        reward_ok.setText("红包申请通过！"+TreasureTools.coins2str(this.reward_price)+"元的红包已经放入您的钱包，");
        if(isOwn){
            ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(),reward_avatar);
            reward_nickname.setText(Constants.userInfo.getNickname());
            ImageLoader.getInstance().displayImage(chat_avatar,reward_my_avatar);
            reward_my_nickname.setText(nickname);
            apply_img.setImageResource(R.mipmap.secret);
        }else{
            ImageLoader.getInstance().displayImage(chat_avatar,reward_avatar);
            reward_nickname.setText(nickname);
            ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(),reward_my_avatar);
            reward_my_nickname.setText(Constants.userInfo.getNickname());
        }
        // Example: reward_id r1, apply_id a2 and media_type 2 give the cache's tmp directory plus
        // r1_a2.mp4; any other media_type than 1 or 2 adds no extension.
        apply_img_path= TreasureApplication.getInstance().getCacheDir("/tmp").getPath()+"/"+reward_id+"_"+apply_id;
        switch (media_type){
            case 1:
                apply_img_path+=".jpg";
                break;
            case 2:
                apply_img_path+=".mp4";
                break;
            default:
                break;
        }
        File img=new File(apply_img_path);
        // A cached file is shown at once through what 0; otherwise applies_source gets the target
        // File and handler.
        if(img.exists()){
            handler.sendEmptyMessage(0);
        }else{
            TreasureHttpHelper.getInstance().applies_source(getContext(),handler, Constants.userInfo.getAccess_token(),reward_id,apply_id,img,0);
        }
        chat_content_listview.addHeaderView(view);
        is_head=true;
        // The play icon, hidden above, is shown only for video.
        if(this.media_type==2){
            video_ctrl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the main thread, so each message is handled there. what 0 means the file at
     * apply_img_path is ready: a picture is drawn and opens ImageActivity on tap, a video goes to
     * saveHeaderFromVideo. what 7 carries the path of the extracted frame, and what 1 a path
     * stored in apply_img_header.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    switch (media_type){
                        case 1:
                            ImageLoader.getInstance().displayImage("file://"+apply_img_path,apply_img);
                            apply_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(TreasureChatActivity.this, ImageActivity.class);
                                    intent.putExtra("img_url","file://"+apply_img_path);
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 2:
                            // 7 is the what code the frame path comes back under, handled by case
                            // 7 below.
                            TreasureTools.saveHeaderFromVideo(handler,apply_img_path,7);
                            break;
                    }
                    break;
                case 1:
                    apply_img_header=msg.obj.toString();
                    ImageLoader.getInstance().displayImage("file://"+apply_img_header,apply_img);
                    break;
                case 7:
                    String head_video_path=(String) msg.obj;
                    ImageLoader.getInstance().displayImage("file://"+head_video_path,apply_img);
                    apply_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent previewIntent=new Intent(TreasureChatActivity.this,SelectPrewiewActivity.class);
                            // The preview gets the video path, not the frame shown in the header.
                            previewIntent.putExtra("media_url",apply_img_path);
                            startActivity(previewIntent);
                            TreasureChatActivity.this.overridePendingTransition(R.anim.enter,R.anim.exit);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request codes match those given in dialogHandler: 1 is the camera, whose photo is read from
     * fileSaveUri rather than data; 2 and 3 are the two album codes passed to chooseAlbum,
     * resolved by getFileUri and getFileUriWithKitKat. Only RESULT_OK sends an image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if(resultCode==RESULT_OK){
                    sendImgUri=fileSaveUri;
                    sendMessage(EMMessage.Type.IMAGE,null,sendImgUri,0);
                }
                break;
            case 2:
                if(resultCode==RESULT_OK&&data!=null){
                    Uri albumUri=data.getData();
                    sendImgUri= TreasureTools.getFileUri(albumUri);
                    sendMessage(EMMessage.Type.IMAGE,null,sendImgUri,0);
                }
                break;
            case 3:
                if(resultCode==RESULT_OK&&data!=null){
                    Uri albumUri=data.getData();
                    sendImgUri= TreasureTools.getFileUriWithKitKat(albumUri,getContext());
                    sendMessage(EMMessage.Type.IMAGE,null,sendImgUri,0);
                }
                break;
        }
    }

    /**
     * what 0 makes a .jpg named by the current time in milliseconds under the camera cache
     * directory, records its path in fileSaveUri and starts the camera with request 1; what 1
     * opens the album with request codes 2 and 3.
     */
    private Handler dialogHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    File cameraDir= TreasureApplication.getInstance().getCacheDir("/camera");
                    // Creates the directory so the camera has a place to write the file.
                    if(!cameraDir.exists()){
                        cameraDir.mkdirs();
                    }
                    File imagefile=new File(cameraDir.getPath(),System.currentTimeMillis()+".jpg");
                    fileSaveUri=imagefile.getPath();
                    TreasureTools.chooseCamera(TreasureChatActivity.this,1,Uri.fromFile(imagefile));
                    break;
                case 1:
                    TreasureTools.chooseAlbum(TreasureChatActivity.this,2,3);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Appending an empty string turns a null path into the text null, and onCreate restores
        // that text as it is.
        outState.putString("ImageFilePath",fileSaveUri+"");
    }

    /**
     * Refreshes the list only when the broadcast's sender equals chatName; messages from other
     * users leave this screen unchanged. The conversation is fetched again and its messages are
     * passed to updateData before scrolling to the last row.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgid");
            String msgFrom = intent.getStringExtra("from");
            // The type, defaulting to 1, is only logged.
            int msgType = intent.getIntExtra("type", 1);
            Log.e("easemob_receiver","new message id:" + msgId
                    + "\nfrom:" + msgFrom
                    + "\ntype:" + msgType);
            if(msgFrom.equals(chatName)){
                if(adapter!=null){
                    conversation = EMChatManager.getInstance().getConversation(msgFrom);
                    adapter.updateData(conversation.getAllMessages());
                    chat_content_listview.setSelection(chat_content_listview.getCount() - 1);
                }
            }
        }
    }
}
