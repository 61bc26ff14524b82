/*
 * Shows a share prompt whose wording depends on the share_flag extra, and shares the reward named
 * by the share_reward extra to WeChat. A tap on either target asks the server to create a share.
 * The reply reaches the handler, which stores the returned WeChat app id globally and starts a
 * thread that builds the web-page message and sends it through the WeChat SDK. The screen closes
 * itself when it resumes with Constants.WECHAT_STATUS at 1, and resets that status to 0.
 */
package treasuremap.treasuremap.rewards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.rewards.bean.ShareBean;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

public class ShareRewardActivity extends TreasureBaseActivity {
    //分享页面类型，取值0、1、2
    private int flag;
    private String reward_id;

    private IWXAPI wxapi;

    @Bind(R.id.share_hint_title)TextView share_hint_title;
    @Bind(R.id.share_hint_text)TextView share_hint_text;
    @Bind(R.id.share_hint_img)ImageView share_hint_img;

    @OnClick(R.id.share_cancel)
    void share_cancel(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_reward);
        ButterKnife.bind(this);
        prepareContent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The shared status goes back to 0 on close, so a later share screen does not shut as soon
        // as it resumes.
        switch (Constants.WECHAT_STATUS){
            //微信状态为1时关闭页面并重置状态
            case 1:
                finish();
                Constants.WECHAT_STATUS = 0;
                break;
            default:
                break;
        }
    }

    private void prepareContent(){
        // An absent share_flag gives 0. Values outside 0 to 2 leave the layout's default texts and
        // the image's default visibility.
        flag = getIntent().getIntExtra("share_flag", 0);
        reward_id = getIntent().getStringExtra("share_reward");
        switch (flag){
            case 0:
                share_hint_title.setText(getResources().getString(R.string.share_title));
                share_hint_text.setText(getResources().getString(R.string.share_text));
                break;
            case 1:
                share_hint_img.setVisibility(View.VISIBLE);
                share_hint_title.setText(getResources().getString(R.string.share_send_title));
                share_hint_text.setText(getResources().getString(R.string.share_send_text));
                break;
            case 2:
                share_hint_img.setVisibility(View.VISIBLE);
                share_hint_title.setText(getResources().getString(R.string.share_select_title));
                share_hint_text.setText(getResources().getString(R.string.share_select_text));
                break;
        }
    }

    @OnClick(R.id.share_to_wechat)
    void share_to_wechat(){
        // The fifth argument is 0 here and 1 for friends-moment. wechatShare maps scene 0 to a
        // chat and any other value to the timeline.
        TreasureHttpHelper.getInstance().shares_create(getContext(), handler,
                Constants.userInfo.getAccess_token(), reward_id, 0, 0);
    }

    @OnClick(R.id.share_to_friendsmoment)
    void share_to_friendsmoment(){
        TreasureHttpHelper.getInstance().shares_create(getContext(), handler,
                Constants.userInfo.getAccess_token(), reward_id, 1, 0);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ShareBean shareBean;
            switch (msg.what){
                case 0:
                    shareBean = new ShareBean(msg.obj.toString());
                    switch (shareBean.getStatus()){
                        case 200:
                            // The app id must be stored before wechatShare runs, because
                            // wechatShare creates and registers the WeChat API with it.
                            Constants.WECHAT_APP_ID = shareBean.getAppid();
                            final ShareBean share = shareBean;
                            // arg1 is read now because the Message is recycled after handleMessage
                            // returns.
                            final int scene = msg.arg1;
                            // The thumbnail is downloaded, so the share runs off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    wechatShare(share, scene);
                                }
                            }).start();
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), shareBean.getMessage());
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    // The error payload goes through getMsgContent, and only that text is shown.
                    TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every close slides down to the bottom.
        overridePendingTransition(R.anim.none_anim, R.anim.exit_to_bottom);
    }


    /**调用微信分享*/
    private void wechatShare(ShareBean item, int scene){

        // Sets the shared WECHAT_FLAG to 1 before sending; nothing here resets it.
        Constants.WECHAT_FLAG = 1;
        wxapi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID);

        wxapi.registerApp(Constants.WECHAT_APP_ID);
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = item.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = item.getTitle();
        msg.description = item.getDescription();

        // Fetches the thumbnail synchronously, so this worker thread waits until the image arrives.
        Bitmap thumb = ImageLoader.getInstance().loadImageSync(item.getImage());
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request, so each send has its own tag unless
        // two sends fall in the same millisecond.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 goes to a one-to-one chat; any other value posts to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxapi.sendReq(req);
    }

}
