/*
 * Keeps one shared instance that collects a builder, a title, option labels, matching Message
 * objects and a Handler, then builds a list dialog from them. Callers set these through the
 * setters before calling getAlertDialog, which returns null while no builder is set. Tapping
 * option i sends msgList[i] through the handler, so msgList needs an entry for each option and the
 * handler must be set. Because the instance is shared, values set by one caller stay in place for
 * the next until overwritten.
 */
package treasuremap.treasuremap.tools;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

/**
 * 通知消息的对话框（单例类）
 */
public class OptionAlertDialog {
    // 单例类实例
    private static OptionAlertDialog instance = null;
    // 存放信息选项的数组
    private String[] options = new String[] {};
    // 存放信息的列表
    private Message[] msgList = null;
    // 处理信息的句柄
    private Handler handler = null;
    // 标题
    private String title = null;
    // 声明对话框构造器
    private AlertDialog.Builder builder = null;

    /**
     * 获取OptionAlertDialog类的唯一实例
     * @return OptionAlertDialog类的唯一实例
     */
    public static OptionAlertDialog getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new OptionAlertDialog();
        }

        return instance;
    }

    /**
     * 获取选项对话框
     * @return 选项对话框，未设置构造器时为null
     */
    public AlertDialog getAlertDialog() {
        if (builder == null) {
            return null;
        }

        // A null or empty title leaves whatever title the builder already had.
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }

        // 给builder设置选项对话框，点击时发送对应的消息
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // msgList and handler are read from the shared fields at tap time, not when the
                // dialog is built, so later setter calls change what an open dialog sends.
                handler.sendMessage(msgList[which]);
            }
        });

        // Each call creates a new dialog from the same builder, with the options and title applied
        // just above.
        return builder.create();
    }

    /** getters and setters */

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public Message[] getMsgList() {
        return msgList;
    }

    public void setMsgList(Message[] msgList) {
        this.msgList = msgList;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    public void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }
}
