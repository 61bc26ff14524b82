/*
 * Wraps each server endpoint the app uses in one method that builds RequestParams, sends it
 * asynchronously through the client held by TreasureHttpClient, and reports the outcome to the
 * caller's Handler as a Message. On success the body is decoded as UTF-8, logged, and posted with
 * msg.what set to the caller's status and msg.obj holding the reply text. Several calls first ask
 * TreasureJsonParser whether the token is still valid and post Constants.TOKEN_DISABLE instead.
 * Failures go to HttpConstants.errorReturn with the HTTP status. Calls that carry a token first
 * clear the shared client's headers and then set user-access-token, because headers added to that
 * client stay on it for later requests. editParamsContent keeps null and Integer-zero values out
 * of the request.
 */
package treasuremap.treasuremap.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.http.httpconst.HttpConstants;
import treasuremap.treasuremap.rewards.bean.RewardApplies;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.bean.EditUserInfo;

/**
 * http请求的封装类
 */
public class TreasureHttpHelper {
    /**
     * The only field of the class. Per-request state lives in locals and in the client that
     * TreasureHttpClient hands out, so one helper can serve every screen.
     */
    private static TreasureHttpHelper instance = null;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static TreasureHttpHelper getInstance() {
        if (instance == null)
            instance = new TreasureHttpHelper();
        return instance;
    }

    // ============用户登录==============
    public void user_login(final Context context, final Handler handler, String phone, String captcha,String jpush_id, final int status) {
        // Login carries no token, so addHeaderContentWithLogin supplies the common fields instead
        // of addHeaderContent. Phone, captcha and the push registration ID are put directly,
        // bypassing the null and zero filter in editParamsContent.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().addHeaderContentWithLogin(params);
        params.put("phone", phone);
        params.put("captcha", captcha);
        // 极光推送注册成功后的registrationID
        params.put("trace_info[registration_id]", jpush_id);

        // POST to the login endpoint. The client-wide headers are not cleared first, so this
        // request goes out with whatever headers the shared client holds at this moment.
        TreasureHttpClient.getInstance().getAsyncHttpClient().post(HttpConstants.getAddressUrl(HttpConstants.USER_LOGIN), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The reply is passed on as text without a token check. The caller's status
                    // becomes msg.what, so one Handler can tell this reply apart from the others
                    // it receives.
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "user/login(用户登录)===\n" + result);

                    Message msg = new Message();
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset that every Java platform must support, so this catch is
                    // not expected to run. The same pattern repeats in every callback below; if it
                    // ever did run, the Handler would get no message for the request.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Both non-2xx replies and transport errors end up here. The Handler's message is
                // produced by HttpConstants.errorReturn from the status code alone; the body and
                // the Throwable are not used.
                HttpConstants.errorReturn(handler, statusCode);

            }

            @Override
            public void onStart() {
                // The library runs onStart before the request and onFinish after success or
                // failure. Because of that, the dialog opened here is always closed again in
                // onFinish, whichever callback fired.
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        });

    }

    // =============用户退出登录==============
    public void user_logout(final Context context, final Handler handler, String access_token, final int status) {
        // The token is set twice: as a client-wide header after clearing the old ones, and again
        // per request through tokenHeader. addHeaderContent adds the common fields used by all
        // token calls.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        // Logout is sent as DELETE with the Context, the per-request token header and the params.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .delete(context, HttpConstants.getAddressUrl(HttpConstants.USER_LOGOUT), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i(Constants.TREASURE_TAG, "user/logout(用户登出)===\n" + result);
                            Message msg = new Message();
                            // When isTokenSuccess returns false, the message carries
                            // Constants.TOKEN_DISABLE and no obj. A Handler therefore must not
                            // read msg.obj for that code; it only receives the body when the token
                            // check passes.
                            if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                                msg.what = Constants.TOKEN_DISABLE;
                            } else {
                                msg.what = status;
                                msg.obj = result;
                            }
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                    @Override
                    public void onStart() {
                        TreasureTools.showProgressDialog(context);
                    }

                    @Override
                    public void onFinish() {
                        TreasureTools.dismissProgressDialog();
                    }
                });
    }

    // ===========发送登录验证码=============
    public void user_sms_captcha(final Handler handler, String phone, final int status) {
        // Sends no token and no progress dialog. The phone number is put directly, without going
        // through editParamsContent.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().addHeaderContent(params);
        params.put("phone", phone);

        // PUT request. With no onStart or onFinish override nothing is shown while it runs, and a
        // success is forwarded without a token check.
        TreasureHttpClient.getInstance().getAsyncHttpClient().put(HttpConstants.getAddressUrl(HttpConstants.USER_SMS_CAPTCHA), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "user/sms_captcha(发送登录验证码)===\n" + result);

                    Message msg = new Message();
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

        });
    }

    // ==============获取用户信息==============
    public void user_id(final Context context, final Handler handler, String access_token, String user_id, final int status) {
        // The user ID appears twice: in the path built by HttpConstants.USERS_ID and, unless it is
        // null, as an id parameter.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);
        editParamsContent(params, "id", user_id);

        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .get(context, HttpConstants.getAddressUrl(HttpConstants.USERS_ID(user_id)), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i(Constants.TREASURE_TAG, "user/id(用户信息)===\n" + result);

                            Message msg = new Message();
                            msg.what = status;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                    // Empty overrides mean this lookup runs without a progress dialog, unlike most
                    // calls in this class.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    // ===========获取用户信息==============
    public void user_index(Handler handler, String access_token, int status) {
    }

    // ============修改用户信息==============
    public void user_update(final Context context, final Handler handler, String id, String access_token, EditUserInfo editUserInfo, final int status) {
        // Every field goes through editParamsContent, so null means leave unchanged. An Integer 0
        // is treated the same way and is left out too.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        editParamsContent(params, "user[payment_password]", editUserInfo.getPayment_password());
        editParamsContent(params, "user[payment_password_confirmation]", editUserInfo.getPayment_password_confirmation());
        editParamsContent(params, "user_info[nickname]", editUserInfo.getNickname());

        if (editUserInfo != null){
            try {
                // The avatar goes straight to params.put. If the file overload throws
                // FileNotFoundException, the avatar is left out and the rest of the update is
                // still sent.
                params.put("user_info[avatar]", editUserInfo.getAvatar());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        editParamsContent(params, "user_info[signature]", editUserInfo.getSignature());
        editParamsContent(params, "user_info[birthday]", editUserInfo.getBirthday());
        editParamsContent(params, "user_info[age]", editUserInfo.getAge());
        editParamsContent(params, "user_info[sex]", editUserInfo.getSex());
        editParamsContent(params, "user_info[job]", editUserInfo.getJob());
        editParamsContent(params, "user_info[income]", editUserInfo.getIncome());

        // 添加标签属性
        // Each tag change gets its own index n: RequestParams keeps one value per key, so a
        // repeated "[]" key would keep only the last change.
        int n = 0;
        // n keeps counting across all three loops, so no two tag changes share an index. Example:
        // two added tags, one edited and one removed. The adds use 0 and 1, the edit writes id and
        // content at 2, and the removal writes id and _destroy at 3.
        for (int i = 0; i < editUserInfo.getAdd_tag().size(); i++) {
            editParamsContent(params, "user_info[tags_attributes][" + n++ + "][content]", editUserInfo.getAdd_tag().get(i));
        }
        // 需要修改的标签
        for (int i = 0; i < editUserInfo.getEdit_tag().size(); i++) {
            // id and content must share one index. The first line reads n, and the second reads
            // the same n and only then increments it.
            editParamsContent(params, "user_info[tags_attributes][" + n + "][id]", editUserInfo.getEdit_tag().get(i).getId());
            editParamsContent(params, "user_info[tags_attributes][" + n++ + "][content]", editUserInfo.getEdit_tag().get(i).getContent());
        }
        // 需要删除的标签
        for (int i = 0; i < editUserInfo.getRemove_tag().size(); i++) {
            editParamsContent(params, "user_info[tags_attributes][" + n + "][id]", editUserInfo.getRemove_tag().get(i));
            // _destroy is sent as 1, which passes the zero filter. The tag to remove is identified
            // by its id alone.
            editParamsContent(params, "user_info[tags_attributes][" + n++ + "][_destroy]", 1);
        }

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "users/index(修改用户信息)===\n" + result);

                    Message msg = new Message();
                    if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                        msg.what = Constants.TOKEN_DISABLE;
                    } else {
                        msg.what = status;
                        msg.obj = result;
                    }
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        };
        // PUT to users/<id>.json, sent without tokenHeader, so the token reaches the server only
        // through the client-wide header set above. The path is built by concatenation, so a null
        // id becomes the text null in the URL.
        TreasureHttpClient.getInstance().getAsyncHttpClient().put(HttpConstants.getAddressUrl("users/" + id + ".json"), params, asyncHttpResponseHandler);
    }

    // ===========用户申请联合登录==============
    public void connections_new(final Context context, final Handler handler, String site, final int status) {
        // Starts a third-party login for the given site. No token is involved, and the reply is
        // forwarded as received.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().addHeaderContent(params);
        params.put("site", site);

        TreasureHttpClient.getInstance().getAsyncHttpClient().get(HttpConstants.getAddressUrl(HttpConstants.CONNECTIONS_NEW), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "connections/new(用户申请联合登录)===\n" + result);

                    Message msg = new Message();
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        });
    }

    // ===========创建联合登录账户=============
    public void connections_create(final Context context, final Handler handler, String site, String code, String state, String jpush_id, final int status) {
        // Creates or signs in a third-party account after the user has authorized on the site.
        // Like user_login, it uses addHeaderContentWithLogin and carries no token.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().addHeaderContentWithLogin(params);
        params.put("site", site);
        params.put("state", state);
        // weixin sends the value as code, and weibo sends the same value as access_token. Any
        // other site sends neither. site must be non-null, because a switch on a null String
        // throws NullPointerException.
        switch (site) {
            case "weixin":
                params.put("code", code);
                break;
            case "weibo":
                params.put("access_token", code);
                break;
        }
        // 极光推送注册成功后的registrationID
        params.put("trace_info[registration_id]", jpush_id);


        // POST without clearing client headers. A success is forwarded without a token check.
        TreasureHttpClient.getInstance().getAsyncHttpClient().post(HttpConstants.getAddressUrl(HttpConstants.CONNECTIONS_CREATE), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "connections/create(用户联合登录)===\n" + result);

                    Message msg = new Message();
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                HttpConstants.errorReturn(handler, statusCode);

            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        });
    }

    // ============查看周边所有红包==============
    // ==access_token reward.longitude reward.latitude==
    public void rewards_index(Context context, final Handler handler, String access_token, double latitude , double longitude , final int status) {
        // The coordinates are put directly as doubles. A latitude or longitude of 0.0 is therefore
        // still sent; only editParamsContent filters values, and it only drops Integer zero.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);
        params.put("reward[longitude]", longitude);
        params.put("reward[latitude]", latitude);

        // GET with the per-request token header. There is no progress dialog and no token check,
        // so the Handler receives the body even if the token was rejected.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .get(context, HttpConstants.getAddressUrl(HttpConstants.REWARDS_INDEX), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i("reward_log", "rewards/index(查看周边所有红包)===\n" + result);

                            Message msg = new Message();
                            msg.what = status;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                });
    }

    //============查看和我有关的红包=========================
    public void rewards_my(final Context context, final Handler handler, String access_token, final int status) {
        // Sends only the common fields. The user is identified by the token alone, and the log
        // line records the relative path before the request starts.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);
        Log.i(Constants.TREASURE_TAG, "http url=rewards/my.json");

        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .get(context, HttpConstants.getAddressUrl(HttpConstants.REWARDS_MY), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i(Constants.TREASURE_TAG, "rewards/my(查看和我有关的红包)===\n" + result);

                            Message msg = new Message();
                            if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                                msg.what = Constants.TOKEN_DISABLE;
                            } else {
                                msg.what = status;
                                msg.obj = result;
                            }
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                });
    }

    // ============查看红包==============
    public void rewards_id(final Context context, final Handler handler, String access_token, String reward_id, final int status) {
        // reward_id appears both in the path built by HttpConstants.REWARDS_ID and, when non-null,
        // as an id parameter.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);
        editParamsContent(params, "id", reward_id);

        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .get(context, HttpConstants.getAddressUrl(HttpConstants.REWARDS_ID(reward_id)), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i(Constants.TREASURE_TAG, "rewards/id(查看红包)===\n" + result);

                            Message msg = new Message();
                            if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                                msg.what = Constants.TOKEN_DISABLE;
                            } else {
                                msg.what = status;
                                msg.obj = result;
                            }
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                });
    }

    /**
     * Builds the one-element header array passed to the per-request overloads. It holds
     * user-access-token with the given value, the same name used for the client-wide header.
     */
    public Header[] tokenHeader(String access_token) {
        Header[] headers = new BasicHeader[1];
        headers[0] = new BasicHeader("user-access-token", access_token);
        return headers;
    }

    /**
     * Form encoding with UTF-8, passed to the POST overloads that take an explicit content type.
     */
    String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Serializes params into the HttpEntity that the entity-taking POST overloads need. Null
     * params give a null entity. If serialization throws IOException, the failure goes to
     * responseHandler with status 0, so its onFailure hands 0 to HttpConstants.errorReturn. The
     * method still returns null, and the caller still sends that request.
     */
    HttpEntity paramsToEntity(RequestParams params, ResponseHandlerInterface responseHandler) {
        HttpEntity entity = null;
        try {
            if (params != null) {
                entity = params.getEntity(responseHandler);
            }
        } catch (IOException e) {
            if (responseHandler != null) {
                responseHandler.sendFailureMessage(0, null, null, e);
            } else {
                e.printStackTrace();
            }
        }
        return entity;
    }

    // ============创建红包==============
    public void rewards_create(final Context context, final Handler handler, String access_token, double latitude,double longitude, String location, int price, String reward_text, int channel, String password, final int status) {
        // Coordinates arrive as doubles and are boxed to Double, so they are always sent. price
        // and channel are ints boxed to Integer. With price 500 and channel 0, the request carries
        // reward[price]=500 and no payment_channel field.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        editParamsContent(params, "reward[longitude]", longitude);
        editParamsContent(params, "reward[latitude]", latitude);
        editParamsContent(params, "reward[location]", location);
        editParamsContent(params, "reward[price]", price);
        editParamsContent(params, "reward[manifesto]", reward_text);
        editParamsContent(params, "payment_channel", channel);
        editParamsContent(params, "payment_password", password);

        // POST with the per-request token header, the params and the form content type. Success is
        // checked for token validity before it is forwarded.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .post(context, HttpConstants.getAddressUrl(HttpConstants.REWARDS_CREATE), tokenHeader(access_token), params, contentType(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i(Constants.TREASURE_TAG, "rewards/create(创建红包)===\n" + result);

                            Message msg = new Message();
                            if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                                msg.what = Constants.TOKEN_DISABLE;
                            } else {
                                msg.what = status;
                                msg.obj = result;
                            }
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                    @Override
                    public void onStart() {
                        TreasureTools.showProgressDialog(context);
                    }

                    @Override
                    public void onFinish() {
                        TreasureTools.dismissProgressDialog();
                    }
                });
    }

    // ====================查看红包的所有申请=================
    public void applies_index(final Context context, final Handler handler, String access_token, String reward_id, final int status) {
        // reward_id appears both in the path rewards/<id>/applies.json and, when non-null, as a
        // parameter.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);
        editParamsContent(params, "reward_id", reward_id);

        TreasureHttpClient.getInstance().getAsyncHttpClient().get(context, HttpConstants.getAddressUrl("rewards/" + reward_id + "/applies.json"), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "applies/index(查看红包的所有申请)===\n" + result);

                    Message msg = new Message();
                    if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                        msg.what = Constants.TOKEN_DISABLE;
                    } else {
                        msg.what = status;
                        msg.obj = result;
                    }
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        });
    }

    // ===========提交申请=============
    public void applies(final Context context, final Handler handler, String access_token, RewardApplies applies, final int status) {
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        // Plain fields go through editParamsContent, so only values the caller set are sent. The
        // media files are added separately below.
        editParamsContent(params, "reward_id", applies.getReward_id());
        editParamsContent(params, "apply[longitude]", applies.getApply_longitude());
        editParamsContent(params, "apply[latitude]", applies.getApply_latitude());
        editParamsContent(params, "apply[media_type]", applies.getApply_media_type());
        editParamsContent(params, "apply[extra]", applies.getApply_extra());
        // 将视频和照片添加入参数
        try {
            // The video is optional and is added only when a path is present. If its file is
            // missing, the exception also skips the image line, and the request goes out without
            // either file.
            if (applies.getApply_video() != null) {
                params.put("apply[video]", new File(applies.getApply_video()));
            }

            // The image path is turned into a File unconditionally, so callers are expected to
            // supply one.
            params.put("apply[image]", new File(applies.getApply_image()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // POST without tokenHeader. The token reaches the server only through the client-wide
        // header set above, so the removeAllHeaders/addHeader steps must stay before this call.
        TreasureHttpClient.getInstance().getAsyncHttpClient().post(HttpConstants.getAddressUrl(HttpConstants.APPLIES(applies.getReward_id())), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "applies(申请红包)===\n" + result);

                    Message msg = new Message();
                    if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                        msg.what = Constants.TOKEN_DISABLE;
                    } else {
                        msg.what = status;
                        msg.obj = result;
                    }
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        });
    }

    // ===========下载申请原文=============
    public void applies_source(final Context context, final Handler handler, String access_token, String reward_id, String id, final File saveFile, final int status) {
        // Unlike the other token calls, this one does not call addHeaderContent. Only id and
        // reward_id are sent as params.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        editParamsContent(params, "id", id);
        editParamsContent(params, "reward_id", reward_id);

        Log.i(Constants.TREASURE_TAG, "down load url===" + HttpConstants.getAddressUrl("rewards/" + reward_id + "/applies/" + id + ".json"));
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    // The raw response bytes are written as they are, not decoded.
                    // FileOutputStream opens without append, so any earlier content of saveFile is
                    // replaced.
                    BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(saveFile));
                    buffer.write(responseBody);

                    buffer.flush();
                    buffer.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The path is posted after the try block. The Handler therefore receives
                // saveFile's path even when opening or writing the file threw.
                Message msg = new Message();
                msg.what = status;
                msg.obj = saveFile.getPath();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 403 reply is reported as an empty message whose what is 100, without going
                // through errorReturn. Every other failure takes the common errorReturn path.
                if (statusCode == 403) {
                    handler.sendEmptyMessage(100);
                } else {
                    HttpConstants.errorReturn(handler, statusCode);
                }
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        };
        // The download is requested with PATCH to rewards/<reward_id>/applies/<id>.json, carrying
        // only the client-wide token header. The reply body is the content written to saveFile.
        TreasureHttpClient.getInstance().getAsyncHttpClient().patch(HttpConstants.getAddressUrl("rewards/" + reward_id + "/applies/" + id + ".json"), params, asyncHttpResponseHandler);
    }

    // ============修改申请=============
    public void applies_update(final Context context, final Handler handler, String access_token, String id, String reward_id, int operate, final int status) {
        // Same path as applies_source but sent as PUT. Here the reply is treated as JSON and
        // checked for token validity.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        editParamsContent(params, "id", id);
        editParamsContent(params, "reward_id", reward_id);
        // operate is an int, so an operate of 0 is boxed to Integer zero and dropped. The request
        // then has no apply[operate] field.
        editParamsContent(params, "apply[operate]", operate);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "applies/update(修改申请)===\n" + result);

                    Message msg = new Message();
                    if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                        msg.what = Constants.TOKEN_DISABLE;
                    } else {
                        msg.what = status;
                        msg.obj = result;
                    }
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }
        };
        // PUT without tokenHeader and without progress callbacks. The token travels only as the
        // client-wide header.
        TreasureHttpClient.getInstance().getAsyncHttpClient().put(HttpConstants.getAddressUrl("rewards/" + reward_id + "/applies/" + id + ".json"), params, asyncHttpResponseHandler);
    }

    // ============获取用户流水信息=============
    public void money_detail(final Context context, final Handler handler, String access_token, int page, int page_num, final int status) {
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);
        // page and per are ints. Example: page 0 with per 20 sends only per=20, because Integer
        // zero is filtered.
        editParamsContent(params, "page", page);
        editParamsContent(params, "per", page_num);

        // GET with the per-request token header. The empty onStart and onFinish mean paging
        // requests show no dialog.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .get(context, HttpConstants.getAddressUrl(HttpConstants.MONEY_DETAIL), tokenHeader(access_token), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody,"utf-8");
                            Log.i(Constants.TREASURE_TAG, "reconciliations/index(对账)===\n" + result);

                            Message msg = new Message();
                            if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) { //token失效，重新登录
                                msg.what = Constants.TOKEN_DISABLE;
                            } else {
                                msg.what = status;
                                msg.obj = result;
                            }
                            handler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HttpConstants.errorReturn(handler, statusCode);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    // 创建提现
    public void withdraw_create(final Context context, final Handler handler, String access_token, String account, String trueName, int money, String passwd, final int status) {
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        editParamsContent(params, "payment_password", passwd);
        // The literal 0 is boxed to Integer zero, so editParamsContent drops it and no
        // withdraw[channel] field is sent. money is filtered the same way when it is 0.
        editParamsContent(params, "withdraw[channel]", 0);
        editParamsContent(params, "withdraw[account]", account);
        editParamsContent(params, "withdraw[name]", trueName);
        editParamsContent(params, "withdraw[price]", money);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "withdraw/create(创建提现)===\n" + result);

                    Message msg = new Message();
                    // A success is forwarded without the token check used by the other money
                    // calls.
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        };

        // The params are turned into an entity first and posted with the form content type. A
        // serialization failure has already been reported to this handler by paramsToEntity before
        // the post starts.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .post(context, HttpConstants.getAddressUrl(HttpConstants.WITHDRAW_CREATE), tokenHeader(access_token), paramsToEntity(params, asyncHttpResponseHandler), contentType(), asyncHttpResponseHandler);

    }

    // ==============创建支付==============
    public void payments_create(final Context context, final Handler handler, String access_token, String reward_id, final int status) {
        // Sends only the common fields. The reward is named only in the path
        // rewards/<id>/payments.json, and there is no progress dialog.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "payments/create(创建付款)===\n" + result);

                    Message msg = new Message();
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }
        };
        // Same entity-based POST as withdraw_create. The reply goes to the Handler without a token
        // check.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .post(context, HttpConstants.getAddressUrl("rewards/" + reward_id + "/payments.json"), tokenHeader(access_token), paramsToEntity(params, asyncHttpResponseHandler), contentType(), asyncHttpResponseHandler);
    }

    // ==============分享==============
    public void shares_create(final Context context, final Handler handler, String access_token, String reward_id, final int flag, final int status) {
        // Logs the reward ID before the request is built.
        Log.i(Constants.TREASURE_TAG, "reward_id===" + reward_id);
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", access_token);
        TreasureHttpClient.getInstance().addHeaderContent(params);

        editParamsContent(params, "reward_id", reward_id);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "shares/create（分享）===\n" + result);

                    Message msg = new Message();
                    msg.what = status;
                    // arg1 carries the caller's flag back unchanged, so the Handler can tell apart
                    // share requests that use the same status.
                    msg.arg1 = flag;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {
                TreasureTools.showProgressDialog(context);
            }

            @Override
            public void onFinish() {
                TreasureTools.dismissProgressDialog();
            }
        };
        // Entity-based POST with the per-request token header and the form content type.
        TreasureHttpClient.getInstance().getAsyncHttpClient()
                .post(context, HttpConstants.getAddressUrl(HttpConstants.SHARE), tokenHeader(access_token), paramsToEntity(params, asyncHttpResponseHandler), contentType(), asyncHttpResponseHandler);
    }

    /**
     * 避免出现空值得参数，如果值为null或者值为int型0，则不放入params中
     *
     * @param params
     * @param key
     * @param value
     */
    private void editParamsContent(RequestParams params, String key, Object value) {
        // Only a null value or an Integer equal to 0 is skipped. A Double 0.0 or a Long 0 is still
        // added. Example: (p, "page", 0) adds nothing, while (p, "reward[latitude]", 0.0) adds the
        // key.
        if (value == null)
            return;
        if ((value instanceof Integer) && ((Integer) value == 0))
            return;
        params.put(key, value);
    }

    /**
     * 检查版本更新
     *
     * @param context
     * @param handler
     * @param status
     */
    public void app_versions(Context context, final Handler handler, final int status) {
        // Clears the client-wide headers so no user token goes along, then adds only the common
        // fields. target is 1, which passes the zero filter.
        RequestParams params = new RequestParams();
        TreasureHttpClient.getInstance().getAsyncHttpClient().removeAllHeaders();
        TreasureHttpClient.getInstance().addHeaderContent(params);

        editParamsContent(params, "target", 1);

        // Plain GET without a per-request header or a token check. The empty onStart and onFinish
        // mean the version check runs without a dialog.
        TreasureHttpClient.getInstance().getAsyncHttpClient().get(HttpConstants.getAddressUrl(HttpConstants.APP_VERSIONS), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"utf-8");
                    Log.i(Constants.TREASURE_TAG, "app_versions(版本信息)===\n" + result);
                    Message msg = new Message();
                    msg.what = status;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpConstants.errorReturn(handler, statusCode);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
