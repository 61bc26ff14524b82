/*
 * Feeds hand-written API replies to the parsers and checks what reaches the beans: the singleton
 * TreasureJsonParser for login, WeChat connection, reward lists and push messages, and the beans
 * that parse their own reply in a constructor. The replies use single quotes, which fastjson
 * accepts. The focus is on defaults for empty or absent fields, on keeping the server's status and
 * message on failure, and on which nested object supplies a value when several could. The
 * low-level JsonParser getters are checked last.
 */
package treasuremap.treasuremap.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.map.bean.MapRewards;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.message.bean.MessageListBean;
import treasuremap.treasuremap.message.bean.PushContent;
import treasuremap.treasuremap.rewards.bean.CreateRewardBean;
import treasuremap.treasuremap.rewards.bean.MoneyPage;
import treasuremap.treasuremap.rewards.bean.RewardId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The readers of the API's replies that every job rests on. */
public class TreasureJsonParserTest {

    /**
     * Every parse method of this class is reached through its shared instance.
     */
    private final TreasureJsonParser parser = TreasureJsonParser.getInstance();

    /**
     * Builds a successful login reply with the chat-account object spliced in raw, so one test can
     * pass a full account or an empty object. The age is deliberately an empty string and the
     * balance a quoted number.
     */
    private static String user(String easemob) {
        return "{'status':200,'user':{'id':'7','phone':'13800000000','balance':'12.5','has_payment_password':true,"
                + "'access_token':'tok','is_new_user':true,'user_info':{'nickname':'Ann','sex':2,'age':'',"
                + "'tags':[{'id':3,'content':'hiking'}],'photos':[{'image':'http://x/p.jpg'}]},'easemob':" + easemob + "}}";
    }

    @Test
    public void loginReadsTheUserItsTagsPhotosAndChatAccount() {
        Login login = parser.user_login(user("{'username':'u7','password':'pw'}"));
        assertEquals(200, login.getStatus());
        assertEquals("7", login.getUser().getId());
        // The quoted "12.5" is read as a float, and the empty age becomes 0.
        assertEquals(12.5f, login.getUser().getBalance(), 0.001);
        assertTrue(login.getUser().isHas_payment_password());
        assertTrue(login.getUser().is_new_user());
        assertEquals(0, login.getUser().getAge());
        assertEquals("hiking", login.getUser().getTags().get(0).getContent());
        // Photos are reduced to their image URLs.
        assertEquals("http://x/p.jpg", login.getUser().getPhotos().get(0));
        assertEquals("u7", login.getUser().getEasemob_username());

        Login noChat = parser.user_login(user("{}")); // no chat account: the user still comes, with no chat name
        assertEquals("7", noChat.getUser().getId());
        // A missing chat name reads as an empty string rather than null.
        assertEquals("", noChat.getUser().getEasemob_username());
    }

    @Test
    public void loginFailuresKeepTheServersMessage() {
        // On a failure status the message is kept and no user is built; an empty reply gives
        // status 0.
        Login wrong = parser.user_login("{'status':422,'message':'验证码错误'}");
        assertEquals(422, wrong.getStatus());
        assertEquals("验证码错误", wrong.getMessage());
        assertNull(wrong.getUser());
        assertEquals(0, parser.user_login("").getStatus());
        // Only status 200 counts as a valid token here; 12 does not.
        assertFalse(parser.isTokenSuccess("{'status':12}"));
        assertTrue(parser.isTokenSuccess("{'status':200}"));
        assertEquals("bad", parser.getMsgContent("{'status':400,'message':'bad'}"));
    }

    @Test
    public void connectionsNewReadsWeChatParameters() {
        assertEquals("st", parser.connections_new("{'status':200,'connection':{'appid':'wx1','scope':'s','state':'st'}}").getState());
        assertEquals("no", parser.connections_new("{'status':400,'message':'no'}").getMessage());
    }

    @Test
    public void myRewardsReadOwnerAcceptedUserAndApplies() {
        // The first reward is the caller's own, with an accepted user and an effectted_apply. The
        // second belongs to someone else and carries the caller's current_user_apply.
        MessageListBean list = parser.rewards_my("{'status':200,'rewards':[{'id':'1','is_owned':true,'status':3,'price':5,"
                + "'manifesto':'m','unread_applies_count':2,'deadline':100,'pay_at':50,"
                + "'user':{'id':'7','easemob_username':'u7','user_info':{'nickname':'Ann'}},"
                + "'accept_user':{'id':'8','easemob_username':'u8','user_info':{'nickname':'Bob'}},"
                + "'effectted_apply':{'id':'9','media_type':1,'status':3,'created_at':60}},"
                + "{'id':'2','is_owned':false,'status':2,'user':{'id':'8','user_info':{}},"
                + "'current_user_apply':{'id':'10','media_type':2,'status':2,'created_at':70,'price':1.5}}]}");
        DB_MessageContent owned = list.getList().get(0);
        assertEquals("Bob", owned.getAccept_user_nickname());
        // For an owned reward the apply status comes from effectted_apply (3), not from the
        // reward's own status.
        assertEquals(3, owned.getApply_status());
        assertEquals(2, owned.getUnread_applies_count());
        DB_MessageContent applied = list.getList().get(1);
        // For another user's reward the apply status and price come from current_user_apply: 2 and
        // 1.5.
        assertEquals(2, applied.getApply_status());
        assertEquals(1.5f, applied.getApply_price(), 0.001);
    }

    @Test
    public void pushContentReadsTheApplyStatusOnlyWhenSent() {
        // The key is read exactly as spelled, apply_sataus.
        PushContent push = parser.pushContent("{'reward_id':'4','message_type':1,'is_owned':true,'status':2,'apply_sataus':7}");
        assertEquals("4", push.getReward_id());
        assertEquals(7, push.getApply_sataus());
    }

    @Test
    public void mapRewardsReadTheCallersApplyAndOnlyOnSuccess() {
        // An empty price string is tolerated, and the apply's user id comes from
        // current_user_apply.user.id.
        MapRewards rewards = new MapRewards("{'status':200,'rewards':[{'id':'1','available':true,'price':'',"
                + "'user':{'id':'7','user_info':{'nickname':'Ann'}},"
                + "'current_user_apply':{'id':'3','created_at':9,'media_type':1,'user':{'id':'8'}}}]}");
        assertTrue(rewards.getList().get(0).isAvailable());
        assertEquals("8", rewards.getList().get(0).getApply_user_id());
        // On a failed status the message is kept and the list stays empty rather than null.
        MapRewards failed = new MapRewards("{'status':12,'message':'token'}");
        assertEquals("token", failed.getMessage());
        assertTrue(failed.getList().isEmpty());
    }

    @Test
    public void createdRewardPicksAlipayOnlyWithAPayment() {
        // The presence of a payment object selects channel 6 with its order string, and the
        // deadline is then left at 0. Without it the channel is 2, and the deadline and balance
        // come from the reply.
        CreateRewardBean alipay = new CreateRewardBean("{'status':200,'balance':3,'reward':{'id':'5','deadline':99},"
                + "'payment':{'id':'p','order_string':'o'}}");
        assertEquals(6, alipay.getPayment_channel());
        assertEquals("o", alipay.getOrder_string());
        assertEquals(0, alipay.getDeadline());
        CreateRewardBean wallet = new CreateRewardBean("{'status':200,'balance':3,'reward':{'id':'5','deadline':99}}");
        assertEquals(2, wallet.getPayment_channel());
        assertEquals(99, wallet.getDeadline());
        assertEquals(3f, wallet.getBalance(), 0.001);
    }

    @Test
    public void rewardIdKeepsReplyStatusApartFromRewardStatus() {
        // The reply's status (200) and the reward's own status (3, exposed as the flag) are kept
        // in separate fields; an absent deadline reads as 0.
        RewardId reward = new RewardId("{'status':200,'reward':{'id':'5','status':3,'user':{'id':'7','user_info':{'nickname':'Ann'}}}}");
        assertEquals(200, reward.getStatus());
        assertEquals(3, reward.getFlag());
        assertEquals(0, reward.getDeadline());
        assertEquals("Ann", reward.getNickname());
    }

    @Test
    public void moneyPageReadsTypesAndTimes() {
        // created_at arrives as a string and is read into a long.
        MoneyPage page = new MoneyPage("{'status':200,'reconciliations':[{'id':1,'price':20,'reconciliation_type':5,'expense':1,'created_at':'1450000000'}]}");
        assertEquals(5, page.getItems().get(0).type);
        assertEquals(1450000000L, page.getItems().get(0).created_at);
    }

    @Test
    public void jsonParserReadsEmptyStringsAsDefaults() {
        // An empty string reads as "", 0 or false depending on the getter, a quoted number parses
        // as a double, and a missing key gives a null string.
        JSONObject object = JSON.parseObject("{'a':'','b':'2.5'}");
        assertEquals("", JsonParser.getString(object, "a"));
        assertEquals(0, JsonParser.getLong(object, "a"));
        assertFalse(JsonParser.getBoolean(object, "a"));
        assertEquals(2.5, JsonParser.getDouble(object, "b"), 0.001);
        assertNull(JsonParser.getString(object, "missing"));
    }
}
