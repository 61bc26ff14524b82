/*
 * Shows why a reward was abandoned. The hint text is chosen from an integer flag passed in the
 * launching intent, and a back button closes the screen.
 */
package treasuremap.treasuremap.rewards;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureBaseActivity;

public class ApplyAbandonActivity extends TreasureBaseActivity {

	@Bind(R.id.abandoned_hint_text) TextView abandoned_hint_text;
	private int abandon_flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abandoned);
		ButterKnife.bind(this);
		prepareContent();
	}
	
	@OnClick(R.id.abandoned_back) void abandoned_back(){
		ApplyAbandonActivity.this.finish();
	}

	private void prepareContent(){
		// A missing extra counts as 0. Flags 0 and 1 pick the two hint strings, and any other
		// value leaves whatever text the layout defines.
		abandon_flag = getIntent().getIntExtra("abandon_reward_flag", 0);
		switch(abandon_flag){
		case 0:abandoned_hint_text.setText(getResources().getText(R.string.abandon_hint_be_abandon));break;
		case 1:abandoned_hint_text.setText(getResources().getText(R.string.abandon_hint_time_out));break;
		}
		
	}
	
}
