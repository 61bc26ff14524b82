// Stand-in for the WeChat Open SDK: command types and the Intent extra names of requests to WeChat and of its replies.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of the Intent that hands a request to WeChat. */
    public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.SEND_REQ";
    /** Meta-data (int) of the WeChat app: the Open SDK version it supports. */
    public static final String META_SDK_VERSION = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_APP_ID = "_wxapi_appid";
    public static final String EXTRA_APP_PACKAGE = "_wxapi_app_package";
    public static final String EXTRA_REQ_TRANSACTION = "_wxapi_basereq_transaction";
    public static final String EXTRA_RESP_ERRCODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_RESP_ERRSTR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_RESP_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_AUTH_REQ_SCOPE = "_wxapi_sendauth_req_scope";
    public static final String EXTRA_AUTH_REQ_STATE = "_wxapi_sendauth_req_state";
    public static final String EXTRA_AUTH_RESP_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_AUTH_RESP_STATE = "_wxapi_sendauth_resp_state";
    public static final String EXTRA_MSG_REQ_SCENE = "_wxapi_sendmessagetowx_req_scene";
    public static final String EXTRA_MSG_TITLE = "_wxobject_title";
    public static final String EXTRA_MSG_DESCRIPTION = "_wxobject_description";
    public static final String EXTRA_MSG_THUMB_DATA = "_wxobject_thumbdata";
    public static final String EXTRA_WEBPAGE_URL = "_wxwebpageobject_webpageUrl";

    private ConstantsAPI() {
    }
}
