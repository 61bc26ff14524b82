/*
 * Sets up the Easemob chat SDK once per app process and keeps one shared helper that owns the chat
 * notifier and a connection listener. onInit stores the Context first, because getAppName and the
 * listener's toasts both read it. It then returns early unless the current process name matches
 * the app package. Otherwise it runs SDK init, options, notifier and listener setup in that order.
 * Until that full path has run, getNotifier returns null.
 */
package treasuremap.treasuremap.message.easemob;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.util.NetUtils;

import java.util.Iterator;
import java.util.List;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * HuanXin SDK Helper
 */
public class HXSDKHelper {

	private Context context;
	private HXNotifier notifier;
	private EMConnectionListener connectionListener;
	
	/**
	 * instance of HXSDKHelper
	 */
	public static HXSDKHelper instance = null;

	/**
	 * Creates the helper on the first call and hands back that same object on every later call.
	 */
	public static HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}
	
	
	public void onInit(Context context) {
		this.context = context;
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// A null name means no running process entry matched this pid, so nothing is initialized,
		// just as in a process with any other name.
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("treasuremap.treasuremap")) {
			return;
		}
		// sdk初始化
		EMChat.getInstance().init(context);
		EMChat.getInstance().setDebugMode(true);
		// 初始化
		initOptions();
		// These run only after EMChat init, because each reads or registers with the SDK's chat
		// manager.
		initNotifier();
		initListeners();
	}

	
	/**
	 * Walks the running app processes and returns the name of the one whose pid matches, or null
	 * if none does.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		List appProcesses = am.getRunningAppProcesses();
		Iterator i = appProcesses.iterator();
		PackageManager pm = this.context.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					// The looked-up label is not kept. If this lookup throws
					// NameNotFoundException, the stack trace is printed, the loop goes on and
					// processName stays null for that entry.
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return processName;
	}

	/**
	 * init options
	 */
	private void initOptions() {
		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		//设置是否需要ack
		options.setRequireAck(false);
		// 设置delivery ack
		options.setRequireDeliveryAck(false);	
		//设置最小加载1条消息
		options.setNumberOfMessagesLoaded(1);
	}

	
	/**
	 * set global listener
	 */
	private void initListeners() {
		// Checks the two specific error codes before checking the network, so those two cases only
		// log and never show a toast.
		connectionListener = new EMConnectionListener() {
			
			@Override
			public void onDisconnected(int error) {
				// -1023: 账号被移除, -1014: 账号在其他设备登录
				if(error == -1023){
                    Log.i(Constants.TREASURE_TAG,"环信连接状态监听，账号已经被移除");
                }
                else if (error == -1014) {
					Log.i(Constants.TREASURE_TAG, "环信连接状态监听，账号在其他设备登录");
                } 
                else if(!NetUtils.hasNetwork(context)){
                	TreasureTools.showTextToast(context, "当前网络不可用，请检查网络");
                }
				else {
					TreasureTools.showTextToast(context, "连接聊天服务器失败");
				}
			}

			@Override
			public void onConnected() {
				
			}
		};

		//注册连接监听
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}


	/**
	 * init notifier
	 */
	private void initNotifier() {
		notifier = new HXNotifier();
		notifier.init(context);
		notifier.setNotificationInfoProvider(null);
	}
	
	/**
	 * Returns null until onInit has passed the process check.
	 */
	public HXNotifier getNotifier(){
		return notifier;
	}

}
