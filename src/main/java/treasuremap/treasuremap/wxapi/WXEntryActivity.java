/*
 * Receives the result of a WeChat authorization, records it in shared static fields for other
 * screens to read, and closes itself. onCreate builds the WeChat API object and hands it the
 * launching intent, which the SDK dispatches to onResp. The outcome is stored in
 * Constants.WECHAT_STATUS: 1 for success, 2 for cancel, 4 for denied, 3 for send failure, 5 for
 * anything else.
 */
package treasuremap.treasuremap.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.tools.TreasureTools;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}
	/**
	 * Incoming requests are ignored; only responses are handled.
	 */
	@Override public void onReq(BaseReq baseReq)
	{

	}
	@Override
	public void onResp(BaseResp baseResp)
	{
		int status = baseResp.errCode;
		switch (status)
		{
			case BaseResp.ErrCode.ERR_OK:
				TreasureTools.showTextToast(getContext(), "微信授权成功");
				Constants.WECHAT_STATUS = 1;
				// Only a login request carries an auth code
				if(Constants.WECHAT_FLAG == 0)
					Constants.WECHAT_CODE = ((SendAuth.Resp) baseResp).code;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				TreasureTools.showTextToast(getContext(), "取消微信授权");
				Constants.WECHAT_STATUS = 2;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				TreasureTools.showTextToast(getContext(), "微信授权被拒绝");
				Constants.WECHAT_STATUS = 4;
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				TreasureTools.showTextToast(getContext(), "微信授权失败");
				Constants.WECHAT_STATUS = 3;
				break;
			default:
				TreasureTools.showTextToast(getContext(), "未知错误");
				Constants.WECHAT_STATUS = 5;
				break;
		}
		// finish runs for every outcome, so the activity lives only long enough to show the toast
		// and store the result.
		finish();
	}

	private Context getContext()
	{
		return this;
	}
}
