/*
 * Process-wide access point for one AsyncHttpClient and for the device trace data attached to
 * requests. getInstance lazily creates both the singleton and the client, with a 30-second
 * timeout. It runs under a lock, so concurrent first calls build only one of each. The two
 * addHeaderContent methods fill a shared static map with device details and put it into the given
 * RequestParams under trace_info. The login variant also adds the phone model and screen size.
 */
package treasuremap.treasuremap.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.tools.TreasureTools;

public class TreasureHttpClient {

    private static TreasureHttpClient instance = null;
    private static HashMap headerContent = null;
    private static AsyncHttpClient asyncHttpClient = null;
    /**
     * Read from resources once, when the singleton is first built; getHintStr returns this cached
     * text.
     */
    private String hintNetDontWork = TreasureApplication.getInstance().getString(R.string.hint_net_dont_work);

    public synchronized static TreasureHttpClient getInstance() {
        if (instance == null) {
            instance = new TreasureHttpClient();
        }
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.setTimeout(Constants.NET_TIME_OUT);
        }
        return instance;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    public String getHintStr(){
        return hintNetDontWork;
    }

    /**
     * The same static map is cleared and refilled on each call rather than replaced; its values
     * come from Constants and TreasureTools at call time.
     */
    public void addHeaderContent(RequestParams requestParams){
        if(headerContent==null){
            headerContent = new HashMap();
        }else{
            headerContent.clear();
        }
        headerContent.put("uuid", Constants.DEVICE_UUID);
        headerContent.put("network_status", TreasureTools.getNetWorkType());
        headerContent.put("operator", TreasureTools.getSimOperatorName());
        headerContent.put("system", Constants.SYSTEM_INFO);

        requestParams.put("trace_info", headerContent);
    }

    public void addHeaderContentWithLogin(RequestParams requestParams){
        if(headerContent==null){
            headerContent = new HashMap();
        }else{
            headerContent.clear();
        }
        headerContent.put("uuid", Constants.DEVICE_UUID);
        headerContent.put("network_status", TreasureTools.getNetWorkType());
        headerContent.put("operator", TreasureTools.getSimOperatorName());
        headerContent.put("system", Constants.SYSTEM_INFO);

        headerContent.put("model", TreasureTools.getPhoneType());
        // Screen size is sent as strings; both fields are 0 until something assigns
        // Constants.WIDTH and HEIGHT.
        headerContent.put("width", Integer.toString(Constants.WIDTH));
        headerContent.put("height", Integer.toString(Constants.HEIGHT));
        headerContent.put("description", "");

        requestParams.put("trace_info", headerContent);
    }
}
