package treasuremap.treasuremap.production;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.fb.FeedbackAgent;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.MyWebviewActivity;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.update.UpdateAsyncTask;

public class ProductionActivity extends TreasureBaseActivity {

	@Bind(R.id.copyright_text) TextView copyRightText;
	@Bind(R.id.about_version_code) TextView versionTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production);
		// Must follow setContentView because the binder searches the inflated layout, and must
		// precede init because init writes to the bound views.
		ButterKnife.bind(this);
		init();
	}

	@OnClick(R.id.production_back) void production_back(){
		ProductionActivity.this.finish();
	}
	
	void init(){
		PackageInfo packageInfo = TreasureTools.getPackageInfo(this);
		// A versionName of "1.2" and a versionCode of 12 would show as "v1.2(12)".
		versionTv.setText("v" + packageInfo.versionName + "(" +packageInfo.versionCode + ")");
		copyRightText.setText(Html.fromHtml("Copyright&copy;2015 <br> Example Corp"));
	}

	@OnClick(R.id.production_unlike) void production_unlike(){
		FeedbackAgent agent = new FeedbackAgent(mActivity);
		agent.startFeedbackActivity();
	}
	
	@OnClick(R.id.production_problem) void production_problem(){
		// The web view screen receives its page title and address as the "title" and "url" extras.
		Intent intent = new Intent(ProductionActivity.this,MyWebviewActivity.class);
		intent.putExtra("title", "常见问题");
		intent.putExtra("url", "http://m.app.example/mobile/statics/faq");
		startActivity(intent);
	}
	
	@OnClick(R.id.production_user_agreement) void production_user_agreement(){
		Intent intent = new Intent(ProductionActivity.this,MyWebviewActivity.class);
		intent.putExtra("title", "用户协议");
		intent.putExtra("url", "http://m.app.example/mobile/statics/user");
		startActivity(intent);
	}
	
	@OnClick(R.id.production_update_version) void production_update_version(){
		UpdateAsyncTask update = new UpdateAsyncTask(mActivity,true);
		update.do_update();
	}
}
