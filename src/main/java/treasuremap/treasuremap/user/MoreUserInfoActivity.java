/*
 * Shows and edits the signed-in user's extended profile: avatar, album background, nickname,
 * signature, birthday, job, monthly income band and tags. The views are filled from the shared
 * Constants.userInfo. Choices made in dialogs, camera and gallery results are kept in fields, and
 * more_edit_user_save packs them with the typed text into an EditUserInfo for
 * TreasureHttpHelper.user_update. Option dialogs go through the shared OptionAlertDialog, whose
 * Messages are dispatched by their what code to optionDialogHandler or incomeDialogHandler. Those
 * handlers launch the camera or gallery, whose results arrive in onActivityResult, and handler
 * parses the update reply (what 0) and closes the screen on status 200.
 */
package treasuremap.treasuremap.user;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.login.bean.Tag;
import treasuremap.treasuremap.message.bean.TagBean;
import treasuremap.treasuremap.tools.OptionAlertDialog;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.bean.EditUserInfo;

public class MoreUserInfoActivity extends TreasureBaseActivity {


    @Bind(R.id.more_edit_user_save)
    TextView more_edit_user_save;//保存按钮
    @Bind(R.id.more_edit_user_show_content)
    LinearLayout more_edit_user_show_content;//显示内容
    @Bind(R.id.more_edit_user_edit_mode)
    ImageView more_edit_user_edit_mode;//编辑模式
    /**
     * Edit form that toEdit slides in, while more_edit_user_show_content slides out.
     */
    @Bind(R.id.more_edit_user_edit_content)
    ScrollView more_edit_user_edit_content;

    @Bind(R.id.edit_more_user_avatar)
    CircleImageView edit_more_user_avatar;
    @Bind(R.id.edit_more_user_nickname)
    EditText edit_more_user_nickname;
    @Bind(R.id.edit_more_user_signature)
    EditText edit_more_user_signature;
    @Bind(R.id.edit_more_user_birthday)
    TextView edit_more_user_birthday;
    @Bind(R.id.edit_more_user_tags_layout)
    FlowLayout edit_more_user_tags_layout;
    @Bind(R.id.edit_more_user_jobs)
    EditText edit_more_user_jobs;
    @Bind(R.id.edit_more_user_income)
    TextView edit_more_user_income;
    @Bind(R.id.edit_more_user_album_bg_img)
    ImageView edit_more_user_album_bg_img;

    /**
     * Path of the photo file the camera is asked to write. It is set just before the camera is
     * launched and read in onActivityResult, so it is saved in onSaveInstanceState to survive the
     * activity being recreated meanwhile.
     */
    private String fileSaveUri;   //照片存储url
    /**
     * Local file path of the newly chosen avatar. It stays null until a camera or album result
     * arrives, and only a non-empty value is attached to the save request.
     */
    private String avatarUri;  //照片url
    /**
     * Local file path of the chosen album background, set by results 4 to 6 and shown in
     * edit_more_user_album_bg_img.
     */
    private String album_url;// 相册背景url
    private String nickname;
    private String signature;
    private String birthday;
    private String jobs;
    /**
     * Income band code 1 to 5, using the same numbering as the switch in prepareContent. It stays
     * 0 until incomeDialogHandler sets it, and save sends it as it is.
     */
    private int income=0;
    /**
     * The three lists collect pending tag changes until save: new tags by text, removed tags by
     * server id, and renamed tags as Tag(id, text).
     */
    private ArrayList<String> add_tag = new ArrayList<>();//添加的tag
    private ArrayList<Integer> remove_tag = new ArrayList<>();//移除的tag
    private ArrayList<Tag> edit_tag = new ArrayList<>();//编辑的tag


    /**
     * setContentView has to come before ButterKnife.bind, because the binder looks the views up in
     * the content that is now set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_user_info);
        ButterKnife.bind(this);
        // The camera path is restored before any result can arrive, so a photo taken after the
        // activity was recreated is still found.
        if (savedInstanceState != null) {
            fileSaveUri = savedInstanceState.getString("ImageFilePath");
        }
        // Filled once here, not on every resume, so the return from the camera or the gallery
        // keeps the picked image and what was typed.
        prepareContent();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Copies Constants.userInfo into the edit views. It changes only the views and none of the
     * pending-change fields, so those start out empty.
     */
    private void prepareContent() {
        //填充数据
        ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(),edit_more_user_avatar);
        edit_more_user_nickname.setText(Constants.userInfo.getNickname());
        edit_more_user_birthday.setText(Constants.userInfo.getBirthday());
        edit_more_user_signature.setText(Constants.userInfo.getSignature());
        edit_more_user_jobs.setText(Constants.userInfo.getJob());
        // Maps the stored income code to its band label; any other code, 0 included, shows an
        // empty label. For example code 3 shows "5000-10000".
        switch (Constants.userInfo.getIncome()){
            case 1 :edit_more_user_income.setText("3000以下");break;
            case 2 :edit_more_user_income.setText("3000-5000");break;
            case 3 :edit_more_user_income.setText("5000-10000");break;
            case 4 :edit_more_user_income.setText("10000-20000");break;
            case 5 :edit_more_user_income.setText("20000以上");break;
            default:edit_more_user_income.setText("");
        }
        // Each existing tag gets a view whose click opens an edit/delete menu. The tag id travels
        // in msg.arg1 so the handlers know which stored tag is meant. The views made on an earlier
        // fill go first, so each tag shows once.
        edit_more_user_tags_layout.removeAllViews();
        for (int i=0;i<Constants.userInfo.getTags().size();i++){
            // The tag view is inflated with no parent and is then added to the FlowLayout, which
            // gives it its layout params.
            final View tag_view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag,null);
            final TextView tag_text = (TextView) tag_view.findViewById(R.id.item_tag_text);
            tag_text.setText(Constants.userInfo.getTags().get(i).getContent());
            edit_more_user_tags_layout.addView(tag_view);

            // The id is copied into a final local on each pass, so each click listener keeps the
            // id of its own tag rather than the loop index.
            final int tag_id= Constants.userInfo.getTags().get(i).getId();
            tag_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑删除标签
                    OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
                    OptionAlertDialog.getInstance().setHandler(optionDialogHandler);
                    // Both options carry the same TagBean and tag id. what 2 (edit) and what 3
                    // (delete) are the optionDialogHandler cases, and the view and text inside the
                    // TagBean let those cases relabel or remove this exact chip.
                    Message[] msgList = new Message[2];
                    OptionAlertDialog.getInstance().setOptions(new String[]{"编辑","删除"});
                    for (int j=0;j<2;j++){
                        Message msg = new Message();
                        TagBean tagBean = new TagBean();
                        msg.what=j+2;
                        tagBean.setView(tag_view);
                        tagBean.setTextView(tag_text);
                        msg.obj=tagBean;
                        msg.arg1=tag_id;
                        msgList[j]=msg;
                    }
                    OptionAlertDialog.getInstance().setMsgList(msgList);
                    OptionAlertDialog.getInstance().setTitle("操作");
                    AlertDialog alertDialog = OptionAlertDialog.getInstance().getAlertDialog();
                    alertDialog.show();

                }
            });
        }


    }

    /*返回*/
    @OnClick(R.id.more_user_info_back)
    void more_user_info_back() {
        // Leaves without sending anything, so the pending edits and tag changes are dropped.
        finish();
    }

    /*编辑模式*/
    @OnClick(R.id.more_edit_user_edit_mode)
    void more_edit_user_edit_mode() {
        // Brings the edit form into view; the work is done in toEdit.
        toEdit();
    }

    @OnClick(R.id.more_edit_user_save)
    void more_edit_user_save() {
        // Builds the update request from the current state. Text fields are read fresh from the
        // views, while avatar, income and the tag lists come from fields filled earlier by the
        // dialogs and results.
        EditUserInfo editor = new EditUserInfo();
        Log.i(Constants.TREASURE_TAG,"user_avatar==="+avatarUri);
        // The avatar file is attached only after a new picture was chosen; otherwise the request
        // carries no avatar.
        if(avatarUri!=null&&!avatarUri.isEmpty())
            editor.setAvatar(new File(avatarUri));
        // The text is trimmed, so a value of only spaces is sent as an empty string.
        nickname = edit_more_user_nickname.getText().toString().trim();
        editor.setNickname(nickname);
        signature = edit_more_user_signature.getText().toString().trim();
        editor.setSignature(signature);
        birthday = edit_more_user_birthday.getText().toString().trim();
        editor.setBirthday(birthday);
        jobs=edit_more_user_jobs.getText().toString().trim();
        editor.setJob(jobs);
        editor.setIncome(income);
        // The tag lists are handed over as they stand; each list may be empty if that kind of
        // change was never made.
        editor.setAdd_tag(add_tag);
        editor.setEdit_tag(edit_tag);
        editor.setRemove_tag(remove_tag);

        // The request is sent with the user's id and access token from Constants.userInfo. The
        // reply is handled in handler, where what 0 means the update result.
        TreasureHttpHelper.getInstance().user_update(getContext(), handler, Constants.userInfo.getId(), Constants.userInfo.getAccess_token(),editor,0);
    }


    /*背景*/
    @OnClick(R.id.edit_more_user_album_bg)
    void edit_more_user_album_bg() {
        // Background picker: its messages use what 4 (camera) and 5 (album), so
        // optionDialogHandler can tell them apart from the avatar's 0 and 1.
        OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
        OptionAlertDialog.getInstance().setHandler(optionDialogHandler);
        Message[] msgList = new Message[2];
        OptionAlertDialog.getInstance().setOptions(new String[]{"拍照","相册"});
        for (int i=0;i<2;i++){
            Message msg = new Message();
            msg.what=i+4;
            msgList[i]=msg;
        }
        OptionAlertDialog.getInstance().setMsgList(msgList);
        OptionAlertDialog.getInstance().setTitle("操作");
        AlertDialog alertDialog = OptionAlertDialog.getInstance().getAlertDialog();
        alertDialog.show();
    }

    /*头像*/
    @OnClick(R.id.edit_more_user_avatar)
    void edit_more_user_avatar() {
        // Avatar picker: its messages use what 0 (camera) and 1 (album), which optionDialogHandler
        // turns into request codes 1, 2 or 3.
        OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
        OptionAlertDialog.getInstance().setHandler(optionDialogHandler);
        Message[] msgList = new Message[2];
        OptionAlertDialog.getInstance().setOptions(new String[]{"拍照","相册"});
        for (int i=0;i<2;i++){
            Message msg = new Message();
            msg.what=i;
            msgList[i]=msg;
        }
        OptionAlertDialog.getInstance().setMsgList(msgList);
        OptionAlertDialog.getInstance().setTitle("操作");
        AlertDialog alertDialog = OptionAlertDialog.getInstance().getAlertDialog();
        alertDialog.show();
    }

    /*生日*/
    @OnClick(R.id.edit_more_user_birthday_layout)
    void edit_more_user_birthday_layout(){
        // Holds today's date, used both as the picker's start value and as the upper bound in
        // onDateSet.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Rejects a date after today by comparing year, then month, then day of month. For
                // example, in the current year with a month index one above today's, the month
                // check shows the toast and returns before birthday is changed.
                if(calendar.get(Calendar.YEAR)<year){
                    TreasureTools.showTextToast(getContext(),"不能超过今天");
                }else {
                        if(calendar.get(Calendar.YEAR)==year){
                            if(calendar.get(Calendar.MONTH)<monthOfYear){
                                TreasureTools.showTextToast(getContext(),"不能超过今天");
                                return;
                            }else if(calendar.get(Calendar.MONTH)==monthOfYear){
                                if(calendar.get(Calendar.DATE)<dayOfMonth){
                                    TreasureTools.showTextToast(getContext(),"不能超过今天");
                                    return;
                                }
                            }
                        }

                    // monthOfYear is zero-based, so 1 is added; neither month nor day is padded.
                    // For example year Y, monthOfYear 4 and dayOfMonth 7 give "Y-5-7".
                    birthday=""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                    edit_more_user_birthday.setText(birthday);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.show();

    }
    /*月薪*/
    @OnClick(R.id.edit_more_user_income_layout)
    void edit_more_user_income_layout(){
        // Uses incomeDialogHandler instead of optionDialogHandler, because what 0 to 4 here would
        // clash with the camera and album codes there.
        OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
        OptionAlertDialog.getInstance().setHandler(incomeDialogHandler);
        // Positions 0 to 4 become income codes 1 to 5 in incomeDialogHandler.
        Message[] msgList = new Message[5];
        OptionAlertDialog.getInstance().setOptions(new String[]{"3000以下","3000-5000","5000-10000","10000-20000","20000以上"});
        for (int i=0;i<5;i++){
            Message msg = new Message();
            msg.what=i;
            msgList[i]=msg;
        }
        OptionAlertDialog.getInstance().setMsgList(msgList);
        OptionAlertDialog.getInstance().setTitle("操作");
        AlertDialog alertDialog = OptionAlertDialog.getInstance().getAlertDialog();
        alertDialog.show();

    }

    /*添加标签*/
    @OnClick(R.id.edit_more_user_add_tags)
    void edit_more_user_add_tags(){
        //弹出输入框
        View edit_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit, null);
        final EditText tag_edit = (EditText) edit_view.findViewById(R.id.dialog_edit);
        new AlertDialog.Builder(getContext())
                .setTitle("标签")
                .setView(edit_view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tag_str =  tag_edit.getText().toString().trim();
                        // The length check runs on the trimmed text, so a tag of up to four
                        // characters with spaces around it is accepted. Empty input gets its own
                        // message.
                        if(tag_str.length()>4){
                            TreasureTools.showTextToast(getContext(),"标签不能超过4个字");
                        }else  if(tag_str.isEmpty()){
                            TreasureTools.showTextToast(getContext(),"标签不能为空");
                        }else {
                            addTag(tag_str);
                        }
                    }
                })
                .setNegativeButton("取消",null)
                .create()
                .show();
    }

    /**
     * Adds a chip for a tag that has no server id yet, so it is tracked in add_tag by its text
     * only. Deleting it takes out the first equal string in add_tag, so with two identical new
     * tags one delete leaves one entry.
     */
    private void addTag(final String content) {
        final View tag_view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag,null);
        final TextView tag = (TextView) tag_view.findViewById(R.id.item_tag_text);
        tag.setText(content);
        add_tag.add(content);//录入添加的tag
        edit_more_user_tags_layout.addView(tag_view);
        tag_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除标签
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("是否删除标签？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edit_more_user_tags_layout.removeView(tag_view);
                                add_tag.remove(content);
                            }
                        })
                        .setNegativeButton("取消",null)
                        .create()
                        .show();

            }
        });
    }

    /*activity 返回*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 to 3 set the avatar (camera, album, album via the KitKat path helper)
        // and 4 to 6 set the album background in the same order. Any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {  //拍照--》 头像
                if (resultCode == RESULT_OK) {
                    // The camera result takes its path from fileSaveUri, chosen before the camera
                    // was launched, and not from data. A cancelled capture leaves the previous
                    // value in place.
                    avatarUri = fileSaveUri;
                    ImageLoader.getInstance().displayImage("file://"+avatarUri, edit_more_user_avatar);
                    Log.i(Constants.TREASURE_TAG,"进入  1==="+avatarUri);
                }
                break;
            }
            case 2: {  //相册--》 头像
                // Gallery results need data, since the picked image's Uri is read from it and
                // turned into a file path by TreasureTools.
                if (resultCode == RESULT_OK && data != null) {
                    Uri albumUri = data.getData();
                    avatarUri = TreasureTools.getFileUri(albumUri);
                    ImageLoader.getInstance().displayImage("file://"+avatarUri,edit_more_user_avatar);
                    Log.i(Constants.TREASURE_TAG,"进入  2==="+avatarUri);
                }
                break;
            }
            case 3: {  //相册--》 头像(Imagefilekitkat)
                if (resultCode == RESULT_OK && data != null) {
                    Uri albumUri = data.getData();
                    avatarUri = TreasureTools.getFileUriWithKitKat(albumUri,getContext());
                    ImageLoader.getInstance().displayImage("file://"+avatarUri,edit_more_user_avatar);
                    Log.i(Constants.TREASURE_TAG,"进入  3==="+avatarUri);
                }
                break;
            }
            case 4: {  //拍照背景--》 相册
                if (resultCode == RESULT_OK) {
                    album_url = fileSaveUri;
                    ImageLoader.getInstance().displayImage("file://"+album_url, edit_more_user_album_bg_img);
                    Log.i(Constants.TREASURE_TAG,"进入  4==="+avatarUri);
                }
                break;
            }
            case 5: {  //相册--》 相册
                if (resultCode == RESULT_OK && data != null) {
                    Uri albumUri = data.getData();
                    album_url = TreasureTools.getFileUri(albumUri);
                    ImageLoader.getInstance().displayImage("file://"+album_url,edit_more_user_album_bg_img);
                    Log.i(Constants.TREASURE_TAG,"进入  5==="+avatarUri);
                }
                break;
            }
            case 6: {  //相册--》 相册(Imagefilekitkat)
                if (resultCode == RESULT_OK && data != null) {
                    Uri albumUri = data.getData();
                    album_url = TreasureTools.getFileUriWithKitKat(albumUri,getContext());
                    ImageLoader.getInstance().displayImage("file://"+album_url,edit_more_user_album_bg_img);
                    Log.i(Constants.TREASURE_TAG,"进入  6==="+avatarUri);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Concatenation with "" turns a null path into the text "null", which onCreate then reads
        // back as it is.
        outState.putString("ImageFilePath", "" + fileSaveUri);
    }






    /**
     * Runs on the main thread's looper, as the Handler is created in the activity, so it can touch
     * views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    //1.解析数据
                    Login update_result  = TreasureJsonParser.getInstance().user_login(msg.obj.toString());
                    // Only status 200 counts as success. The returned user is then stored through
                    // updateUserInfo before the screen closes; any other status shows the server's
                    // message and leaves the form open for another try.
                    if(update_result.getStatus()==200){
                        TreasureTools.updateUserInfo(update_result.getUser());
                        toMoreInfo();
                    }else
                        TreasureTools.showTextToast(getContext(),update_result.getMessage());
                    break;
                }
                // Network failures bring their message text in msg.obj, and it is shown as a
                // toast.
                case Constants.NET_ERROR_WHAT: {
                    TreasureTools.showTextToast(getContext(),msg.obj.toString());
                    break;
                }
            }
        }
    };


    /*切换到更多个人信息*/
    private void toMoreInfo() {
        // Closes this screen and returns to the one that opened it.
        finish();
    }

    /*切换到编辑状态*/
    private void toEdit() {
        //填充数据
        ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(),edit_more_user_avatar);
        edit_more_user_nickname.setText(Constants.userInfo.getNickname());
        edit_more_user_signature.setText(Constants.userInfo.getSignature());
        edit_more_user_birthday.setText(Constants.userInfo.getBirthday());
        edit_more_user_jobs.setText(Constants.userInfo.getJob());
        switch (Constants.userInfo.getIncome()){
            case 1 :edit_more_user_income.setText("3000以下");break;
            case 2 :edit_more_user_income.setText("3000-5000");break;
            case 3 :edit_more_user_income.setText("5000-10000");break;
            case 4 :edit_more_user_income.setText("10000-20000");break;
            case 5 :edit_more_user_income.setText("20000以上");break;
            default:edit_more_user_income.setText("");
        }
        edit_more_user_tags_layout.removeAllViews();
        for (int i=0;i<Constants.userInfo.getTags().size();i++){
            final View tag_view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag,null);
            final TextView tag_text = (TextView) tag_view.findViewById(R.id.item_tag_text);
            tag_text.setText(Constants.userInfo.getTags().get(i).getContent());
            edit_more_user_tags_layout.addView(tag_view);

            final int tag_id= Constants.userInfo.getTags().get(i).getId();
            tag_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑删除标签
                    OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
                    OptionAlertDialog.getInstance().setHandler(optionDialogHandler);
                    Message[] msgList = new Message[2];
                    OptionAlertDialog.getInstance().setOptions(new String[]{"编辑","删除"});
                    for (int j=0;j<2;j++){
                        Message msg = new Message();
                        TagBean tagBean = new TagBean();
                        msg.what=j+2;
                        tagBean.setView(tag_view);
                        tagBean.setTextView(tag_text);
                        msg.obj=tagBean;
                        msg.arg1=tag_id;
                        msgList[j]=msg;
                    }
                    OptionAlertDialog.getInstance().setMsgList(msgList);
                    OptionAlertDialog.getInstance().setTitle("操作");
                    AlertDialog alertDialog = OptionAlertDialog.getInstance().getAlertDialog();
                    alertDialog.show();

                }
            });
        }

        // The edit button and the display panel play the exit animation and are hidden, while save
        // and the edit form play enter and are shown. Each view is switched to its final
        // visibility right after its animation starts.
        more_edit_user_edit_mode.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit));
        more_edit_user_edit_mode.setVisibility(View.GONE);
        more_edit_user_save.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter));
        more_edit_user_save.setVisibility(View.VISIBLE);
        more_edit_user_show_content.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.exit));
        more_edit_user_show_content.setVisibility(View.GONE);
        more_edit_user_edit_content.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.enter));
        more_edit_user_edit_content.setVisibility(View.VISIBLE);
    }



    /**
     * Handles what codes 0 and 1 for avatar camera and album, 2 and 3 for editing and deleting an
     * existing tag, and 4 and 5 for background camera and album. Any other code does nothing.
     */
    private Handler optionDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:{ //拍照
                    File cameraDir;
                    // The camera folder under the app cache is created when missing, so the camera
                    // has somewhere to write the file.
                    cameraDir = TreasureApplication.getInstance().getCacheDir("/camera");
                    if (!cameraDir.exists()) {
                        cameraDir.mkdirs();
                    }
                    // The file is named by the current time in milliseconds, so each capture gets
                    // a new file.
                    File photoFile = new File(cameraDir.getPath(), System.currentTimeMillis() + ".jpg");
                    fileSaveUri =photoFile.getPath();
                    TreasureTools.chooseCamera(MoreUserInfoActivity.this, 1, Uri.fromFile(photoFile));
                    break;
                }
                case 1:{ //相册
                    // Two request codes are passed, 2 and 3; onActivityResult resolves the path
                    // with getFileUri for 2 and getFileUriWithKitKat for 3.
                    TreasureTools.chooseAlbum(MoreUserInfoActivity.this, 2, 3);
                    break;
                }
                case 2:{//编辑标签
                    final TagBean edit_tag_bean = (TagBean) msg.obj;
                    final int tag_id = msg.arg1;
                    View edit_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit, null);
                    final EditText tag_edit = (EditText) edit_view.findViewById(R.id.dialog_edit);
                    new AlertDialog.Builder(getContext())
                            .setTitle("标签")
                            .setView(edit_view)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String tag_str =  tag_edit.getText().toString().trim();
                                    if(tag_str.length()>4){
                                        TreasureTools.showTextToast(getContext(),"标签不能超过4个字");
                                    }else  if(tag_str.isEmpty()){
                                        TreasureTools.showTextToast(getContext(),"标签不能为空");
                                    }else {
                                        // One entry is added per confirmed edit, so renaming the
                                        // same tag twice queues two Tag entries with the same id.
                                        edit_tag.add(new Tag(tag_id,tag_str));//录入编辑的tag
                                        edit_tag_bean.getTextView().setText(tag_str);
                                    }
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create()
                            .show();
                    break;
                }
                case 3:{//删除标签
                    final TagBean delete_tag_bean = (TagBean) msg.obj;
                    final int id = msg.arg1;
                    new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("是否删除标签？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the chip is removed here; the server tag is dropped
                                    // when save sends its id in remove_tag.
                                    edit_more_user_tags_layout.removeView(delete_tag_bean.getView());
                                    remove_tag.add(id);//录入移除的tag
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create()
                            .show();
                    break;
                }
                case 4:{ //背景--》拍照
                    File cameraDir;
                    cameraDir = TreasureApplication.getInstance().getCacheDir("/camera");
                    if (!cameraDir.exists()) {
                        cameraDir.mkdirs();
                    }
                    File photoFile = new File(cameraDir.getPath(), System.currentTimeMillis() + ".jpg");
                    fileSaveUri =photoFile.getPath();
                    // Same as case 0, but with request code 4, so the result goes to the
                    // background image instead of the avatar.
                    TreasureTools.chooseCamera(MoreUserInfoActivity.this, 4, Uri.fromFile(photoFile));
                    break;
                }
                case 5:{ //背景--》相册
                    TreasureTools.chooseAlbum(MoreUserInfoActivity.this, 5, 6);
                    break;
                }

            }
        }
    };


    /**
     * Maps dialog positions 0 to 4 to income codes 1 to 5 and shows the matching label. For
     * example, position 2 sets income to 3 and shows "5000-10000".
     */
    private Handler incomeDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
               case 0:{//3000以下
                   edit_more_user_income.setText("3000以下");
                   income=1;
                   break;
               }
                case 1:{//3000-5000
                    edit_more_user_income.setText("3000-5000");
                    income=2;
                    break;
                }
                case 2:{//5000-10000
                    edit_more_user_income.setText("5000-10000");
                    income=3;
                    break;
                }
                case 3:{//10000-20000
                    edit_more_user_income.setText("10000-20000");
                    income=4;
                    break;
                }
                case 4:{//20000以上
                    edit_more_user_income.setText("20000以上");
                    income=5;
                    break;
                }
            }

        }
    };

}
