package treasuremap.treasuremap.user;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.LoginPhoneActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.production.ProductionActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest extends UserTabCase {

    @Test
    public void userTabShowsTheRefreshedUserAndOpensItsScreens() throws Exception {
        signIn("13800000001");
        ApiServer.deposit("13800000001", 88);
        MainActivity main = openUserTab();
        assertEquals("￥88.00", ((TextView) main.findViewById(R.id.user_info_my_wallet_money)).getText().toString());
        assertEquals(88f, TreasureApplication.getInstance().preferences.getUserContent().getBalance(), 0.001);

        click(main.findViewById(R.id.user_info_to_my_wallet));
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(MyRewardsActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(88f, wallet.getFloatExtra("balance", 0f), 0.001);
        click(main.findViewById(R.id.user_info_to_edit));
        assertEquals(MoreUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_pay_passwd));
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_info_production));
        assertEquals(ProductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payPasswordAsksAUserWithoutPhoneToBindOne() throws Exception {
        signIn("13800000002");
        MainActivity main = openUserTab();
        Constants.userInfo.setPhone(""); // as a WeChat-joined user has it
        click(main.findViewById(R.id.user_pay_passwd));
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bind", bind.getStringExtra("from"));
    }
}
