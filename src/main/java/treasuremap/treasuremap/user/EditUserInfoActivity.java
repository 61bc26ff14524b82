/*
 * Lets the signed-in user edit nickname, sex, birthday and avatar, starting from
 * Constants.userInfo, and submit them through TreasureHttpHelper.user_update. onCreate binds the
 * views, then prepareContent sets the sex toggle, attaches a nickname length check, fills the
 * fields and offers a WeChat shortcut dialog. Every network reply comes back through the single
 * handler, routed by msg.what: 0 for the update, 1 for fetching WeChat parameters, and 2 for
 * linking WeChat after onResume finds a returned code. The avatar comes from the camera or the
 * album, and onActivityResult turns the result into the local path that submit sends.
 */
package treasuremap.treasuremap.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpClient;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.login.bean.ConnectionsNew;
import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.tools.OptionAlertDialog;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.bean.EditUserInfo;

/**
 * 编辑用户信息
 */
public class EditUserInfoActivity extends TreasureBaseActivity
{
    @Bind(R.id.edit_user_info_back)
    ImageView edit_user_info_back;
    @Bind(R.id.edit_user_info_avatar)
    CircleImageView edit_user_info_avatar;
    @Bind(R.id.edit_user_info_nickname)
    EditText edit_user_info_nickname;
    @Bind(R.id.edit_user_info_nickname_hint)
    TextView edit_user_info_nickname_hint;
    @Bind(R.id.edit_user_info_birthday_text)
    TextView edit_user_info_birthday_text;
    @Bind(R.id.edit_user_info_sex_female)
    TextView edit_user_info_sex_female;
    @Bind(R.id.edit_user_info_sex_male)
    TextView edit_user_info_sex_male;

    /**
     * nickname is read from its view on submit. sex holds the value sent to the server, 1 for male
     * and 2 for female, as set by the toggle handlers. birthday is also written by the date
     * picker, but submit reads the displayed text anyway.
     */
    private String nickname;
    private int sex;
    private String birthday;
    /**
     * Kept current by the nickname TextWatcher. It starts false, but initContent's setText fires
     * the watcher, so the prefilled nickname is judged before the user types anything.
     */
    private boolean nickname_ok = false;
    /**
     * Snapshot of the current time taken in prepareContent. The date picker opens on it and
     * rejects later dates against it, so it does not advance while the screen stays open.
     */
    private Date date;
    private Calendar calendar;
    private int edit_type = 2;//1:补充数据   2：修改数据

    /**
     * Path of the file the camera is asked to write. It is set before the camera launches and
     * survives recreation through onSaveInstanceState and onCreate.
     */
    private String fileSaveUri;
    /**
     * Local file path of the chosen image. It stays null until a camera or album result arrives,
     * and submit attaches an avatar file only when it is set.
     */
    private String avatarUri = null;

    private IWXAPI wechatApi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        ButterKnife.bind(this);
        // Restores the camera target path if the activity was destroyed while the camera was in
        // front, so request 1 in onActivityResult still knows where the photo went.
        if(savedInstanceState != null) {
            fileSaveUri = savedInstanceState.getString("ImageFilePath");
        }
        prepareContent();
    }

    private void prepareContent()
    {
        // onResume acts only when WECHAT_STATUS is 1. Clearing it here, before the first onResume,
        // stops a value left over from earlier from starting a WeChat link.
        Constants.WECHAT_STATUS = 0;
        edit_type = getIntent().getIntExtra("edit_type",2);
        // Mode 1 hides the back arrow with INVISIBLE, which keeps its space in the layout.
        if(edit_type == 1) {
            edit_user_info_back.setVisibility(View.INVISIBLE);
        }

        sex = Constants.userInfo.getSex();
        switch (sex) {
            case 1:
                chooseMale();
                break;
            case 2:
                chooseFemale();
                break;
            // Any value other than 1 or 2 shows the female state but leaves sex unchanged, so
            // submit sends that value until the user taps one of the sex options.
            default:
                chooseFemale();
                break;
        }

        calendar = Calendar.getInstance(Locale.CHINA);
        date = new Date();
        calendar.setTime(date);

        edit_user_info_nickname.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String text = s.toString();
                // Lengths 4 through 12, as counted by judgeStrCount, are accepted. Fewer shows the
                // too-short hint and clears nickname_ok.
                int num = TreasureTools.judgeStrCount(text);
                if (num < 4){
                    edit_user_info_nickname_hint.setText(getResources().getText(R.string.user_info_nickname_too_short));
                    edit_user_info_nickname_hint.setVisibility(View.VISIBLE);
                    nickname_ok = false;
                } else if(num > 12){
                    edit_user_info_nickname_hint.setText(getResources().getText(R.string.user_info_nickname_too_long));
                    edit_user_info_nickname_hint.setVisibility(View.VISIBLE);
                    // This drops the last character, not necessarily the one just typed. setText
                    // re-enters this listener, so trimming repeats until the count is at most 12,
                    // and that last pass sets the hint and the flag.
                    nickname_ok = false;
                    edit_user_info_nickname.setText(text.substring(0,text.length() - 1));
                }else{
                    edit_user_info_nickname_hint.setVisibility(View.GONE);
                    nickname_ok = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        initContent();

    }

    private void initContent()
    {
        ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(),edit_user_info_avatar);
        edit_user_info_nickname.setText(Constants.userInfo.getNickname());
        edit_user_info_birthday_text.setText(Constants.userInfo.getBirthday());

        // The WeChat hint dialog appears every time the activity is created, including after
        // recreation.
        showHintDialog();
    }

    @OnClick(R.id.edit_user_info_avatar)
    void edit_user_info_avatar()
    {
        OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
        OptionAlertDialog.getInstance().setHandler(optionDialogHandler);
        // Each option's Message carries its index as what: 0 for camera and 1 for album. These
        // match the order of the options array and the cases in optionDialogHandler.
        Message[] msgList = new Message[2];
        OptionAlertDialog.getInstance().setOptions(new String[]{"拍照","相册"});
        for(int i = 0; i < 2; i++){
            Message msg = new Message();
            msg.what = i;
            msgList[i] = msg;
        }
        OptionAlertDialog.getInstance().setMsgList(msgList);
        OptionAlertDialog.getInstance().setTitle("操作");
        AlertDialog alertDialog = OptionAlertDialog.getInstance().getAlertDialog();
        alertDialog.show();
    }

    private Handler optionDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what){
                case 0:
                    File cameraDir = TreasureApplication.getInstance().getCacheDir("/camera");
                    if(!cameraDir.exists()) {
                        cameraDir.mkdirs();
                    }

                    // Naming the file by the current milliseconds gives each capture its own file
                    // in the camera cache directory.
                    File imageFile = new File(cameraDir.getPath(),System.currentTimeMillis() + ".jpg");

                    // Stored before launching because onActivityResult does not read data for
                    // request 1; it takes the photo's location from fileSaveUri instead.
                    fileSaveUri = imageFile.getPath();

                    TreasureTools.chooseCamera(EditUserInfoActivity.this,1, Uri.fromFile(imageFile));
                    break;
                case 1:

                    // The album can come back under request code 2 or 3. onActivityResult resolves
                    // the path with getFileUri or getFileUriWithKitKat accordingly.
                    TreasureTools.chooseAlbum(EditUserInfoActivity.this,2,3);
                    break;
            }
        }
    };

    private void chooseFemale()
    {
        edit_user_info_sex_female.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.female),null,null,null);
        edit_user_info_sex_male.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.checkbox_false),null,null,null);
    }

    private void chooseMale()
    {
        edit_user_info_sex_male.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.male),null,null,null);
        edit_user_info_sex_female.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.checkbox_false),null,null,null);
    }

    @OnClick(R.id.edit_user_info_back)
    void edit_user_info_back()
    {
        finish();
    }

    @OnClick(R.id.edit_user_info_submit)
    void edit_user_info_submit()
    {
        nickname = edit_user_info_nickname.getText().toString().trim();
        birthday = edit_user_info_birthday_text.getText().toString().trim();
        // Clears the flag when the trimmed nickname is empty, such as input made only of spaces,
        // which the watcher judged before trimming.
        if(nickname.isEmpty()){
            nickname_ok = false;
        }
        if(nickname.isEmpty() || !nickname_ok){
            TreasureTools.showTextToast(getContext(),"用户昵称不符合规范");
        }else {
            if (birthday.isEmpty()) {
                TreasureTools.showTextToast(getContext(), "请选择生日日期");
            } else {
                EditUserInfo userinfo = new EditUserInfo();
                userinfo.setNickname(nickname);
                userinfo.setBirthday(birthday);
                userinfo.setSex(sex);
                if (avatarUri != null) {
                    userinfo.setAvatar(new File(avatarUri));
                }
                // Request tag 0 routes the reply to handler case 0, which on status 200 stores the
                // returned user, sets result 2 and finishes.
                TreasureHttpHelper.getInstance().user_update(getContext(), handler, Constants.userInfo.getId(), Constants.userInfo.getAccess_token(), userinfo, 0);
            }
        }
    }

    @OnClick(R.id.edit_user_info_birthday)
    void edit_user_info_birthday()
    {
        // The picker opens on the snapshot date, not on the birthday currently shown.
        new DatePickerDialog(getContext(),new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Compares the picked date with the snapshot field by field. A later year, the
                // same year with a later month, or the same month with a later day shows a toast
                // and leaves birthday unchanged.
                if(calendar.get(Calendar.YEAR) < year){
                    TreasureTools.showTextToast(getContext(),"不能超过今天");
                }else if(calendar.get(Calendar.YEAR) == year){
                    if(calendar.get(Calendar.MONTH) < monthOfYear){
                        TreasureTools.showTextToast(getContext(),"不能超过今天");
                        return;
                    }
                    if(calendar.get(Calendar.MONTH) == monthOfYear && calendar.get(Calendar.DAY_OF_MONTH) < dayOfMonth){
                        TreasureTools.showTextToast(getContext(),"不能超过今天");
                        return;
                    }
                    // monthOfYear is zero-based
                    birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    edit_user_info_birthday_text.setText(birthday);
                }else{
                    // Earlier years skip the month and day checks. For example, monthOfYear 0 and
                    // dayOfMonth 7 give the year followed by "-1-7", with no zero padding.
                    birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    edit_user_info_birthday_text.setText(birthday);
                }
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.edit_user_info_sex_male)
    void edit_user_info_sex_male()
    {
        sex = 1;
        chooseMale();
    }

    @OnClick(R.id.edit_user_info_sex_female)
    void edit_user_info_sex_female()
    {
        sex = 2;
        chooseFemale();
    }

    @OnClick(R.id.edit_user_info_more)
    void edit_user_info_more()
    {
        startActivityForResult(new Intent(getContext(), MoreUserInfoActivity.class),1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    avatarUri = fileSaveUri;
                    ImageLoader.getInstance().displayImage("file://" + avatarUri,edit_user_info_avatar);
                }
                break;
            case 2:
                if(resultCode == RESULT_OK){
                    if(data != null) {
                        Uri albumUri = data.getData();
                        // Both album branches turn the returned content Uri into a file path, so
                        // submit can build a File from it.
                        avatarUri = TreasureTools.getFileUri(albumUri);
                        ImageLoader.getInstance().displayImage("file://" + avatarUri,edit_user_info_avatar);
                    }
                }
                break;
            case 3:
                if(resultCode == RESULT_OK){
                    if(data != null) {
                        Uri albumUri = data.getData();
                        avatarUri = TreasureTools.getFileUriWithKitKat(albumUri, getContext());
                        ImageLoader.getInstance().displayImage("file://" + avatarUri, edit_user_info_avatar);
                    }
                }
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back, so the camera target path is restored if
        // the activity is recreated while the camera is open.
        outState.putString("ImageFilePath",fileSaveUri + "");
    }

    private void showHintDialog()
    {
        // Reuses the dialog_hint layout and hides its first line and selection layout, so only the
        // message and the two buttons show.
        View dialog_hint = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hint,null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(dialog_hint).create();

        TextView hint_layout_1 = (TextView) dialog_hint.findViewById(R.id.dialog_hint_1);
        hint_layout_1.setVisibility(View.GONE);

        TextView hint_text = (TextView) dialog_hint.findViewById(R.id.dialog_hint_text);
        hint_text.setText("使用微信来快速完成资料填写吧~");

        TextView hint_agree = (TextView) dialog_hint.findViewById(R.id.dialog_hint_agree);
        hint_agree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Tag 1 routes the reply to handler case 1, which stores the WeChat app id, scope
                // and state and then starts authorization in regToWx.
                TreasureHttpHelper.getInstance().connections_new(getContext(),handler,"weixin",1);
            }
        });

        TextView hint_cancel = (TextView) dialog_hint.findViewById(R.id.dialog_hint_cancel);
        hint_cancel.setText("不使用");
        hint_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        LinearLayout select_layout = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_select_layout);
        select_layout.setVisibility(View.GONE);

        dialog.show();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0:
                    // The update reply is parsed as a Login, the same shape as a login reply. On
                    // status 200 the returned user replaces the stored info, and result code 2 is
                    // returned to the caller.
                    Login update_result = TreasureJsonParser.getInstance().user_login(msg.obj.toString());
                    if(update_result.getStatus() == 200){
                        TreasureTools.updateUserInfo(update_result.getUser());
                        setResult(2);
                        finish();
                    }else{
                        TreasureTools.showTextToast(getContext(), update_result.getMessage());
                    }
                    break;
                case 1:
                    ConnectionsNew connectionsNew_result = TreasureJsonParser.getInstance().connections_new(msg.obj.toString());
                    switch (connectionsNew_result.getStatus()) {
                        case 200:
                            // Stored in Constants because they are needed after the WeChat round
                            // trip: regToWx reads the app id and scope, and onResume sends the
                            // state back with the code.
                            Constants.WECHAT_APP_ID = connectionsNew_result.getAppid();
                            Constants.WECHAT_SCOPE = connectionsNew_result.getScope();
                            Constants.WECHAT_STATE = connectionsNew_result.getState();
                            regToWx();
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), connectionsNew_result.getMessage());
                            break;
                    }
                    break;
                case 2:
                    Login connection_login_result = TreasureJsonParser.getInstance().user_login(msg.obj.toString());
                    switch (connection_login_result.getStatus()) {
                        case 200:
                            // Linking returns the full user. It replaces Constants.userInfo and is
                            // saved to preferences, and refreshContent reloads avatar, nickname
                            // and birthday, which reruns the nickname check.
                            Constants.userInfo = connection_login_result.getUser();
                            TreasureApplication.getInstance().preferences.saveUserContent(Constants.userInfo);
                            refreshContent();
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), connection_login_result.getMessage());
                            break;
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    break;
                // Opens the login screen without finishing this one.
                case Constants.TOKEN_DISABLE:
                    //授权失败
                    startActivity(new Intent(getContext(),LoginActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only status 1 triggers linking. It sends the code, the state and the device's push
        // registration id with tag 2, and handler case 2 applies the reply.
        switch (Constants.WECHAT_STATUS){
            case 1:
                //微信登录后
                final String code = Constants.WECHAT_CODE;
                String state = Constants.WECHAT_STATE;
                String deviceToken = JPushInterface.getRegistrationID(TreasureApplication.getInstance());
                // Sent as the signed-in user, so the server links WeChat to this account.
                TreasureHttpClient.getInstance().getAsyncHttpClient().addHeader("user-access-token", Constants.userInfo.getAccess_token());
                TreasureHttpHelper.getInstance().connections_create(getContext(),handler, "weixin", code, state,deviceToken, 2);
                // Reset right after sending, so a later resume does not send the same code again.
                Constants.WECHAT_STATUS = 0;
                break;
        }
    }

    //wechat
    private void regToWx()
    {
        Constants.WECHAT_FLAG = 0;
        wechatApi = WXAPIFactory.createWXAPI(getContext(), Constants.WECHAT_APP_ID,true);
        // An app that is not installed, or a supported API level below this threshold, only shows
        // a toast, and no auth request is sent.
        if(!wechatApi.isWXAppInstalled()){
            TreasureTools.showTextToast(this,"还没有安装微信哦～");
        }
        else if(wechatApi.getWXAppSupportAPI() < 553779201){
            TreasureTools.showTextToast(this,"微信版本太低哦～");
        }
        else{
            wechatApi.registerApp(Constants.WECHAT_APP_ID);

            // The request carries the scope and state the server returned; the resulting code is
            // later read in onResume from Constants.WECHAT_CODE.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = Constants.WECHAT_SCOPE;
            req.state = Constants.WECHAT_STATE;
            wechatApi.sendReq(req);
        }
    }

    private void refreshContent()
    {
        // Fills the same views as initContent but does not show the hint dialog again.
        ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(),edit_user_info_avatar);
        edit_user_info_nickname.setText(Constants.userInfo.getNickname());
        edit_user_info_birthday_text.setText(Constants.userInfo.getBirthday());
    }
}
