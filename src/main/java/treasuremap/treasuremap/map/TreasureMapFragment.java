/*
 * Shows nearby rewards on an AMap map and runs the flows for applying to a reward and for posting
 * a new one. Location fixes move the user's range circle and, on the first fix, request the reward
 * list. Every server reply arrives as a Message on the shared handler, whose what code picks the
 * branch. Reward replies rebuild the markers, the id-keyed maps and the ViewPager cards together,
 * and marker taps and pager swipes both update currentMarker and currentRewardBean so map and
 * cards stay in step. Posting reverse-geocodes the camera centre, then pays from the balance
 * behind a password screen or through an Alipay order.
 */
package treasuremap.treasuremap.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.map.adapter.LocationAdapter;
import treasuremap.treasuremap.map.adapter.RewardPagerAdapter;
import treasuremap.treasuremap.map.bean.MapRewards;
import treasuremap.treasuremap.map.bean.MapRewardsBean;
import treasuremap.treasuremap.media.PreviewActivity;
import treasuremap.treasuremap.media.VideoRecorderActivity;
import treasuremap.treasuremap.message.MessageAbandonActivity;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;
import treasuremap.treasuremap.rewards.ShareRewardActivity;
import treasuremap.treasuremap.rewards.bean.CreateRewardBean;
import treasuremap.treasuremap.rewards.bean.PayResult;
import treasuremap.treasuremap.tools.MapRefreshTimer;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.MyPayPasswordActivity;
import treasuremap.treasuremap.user.OtherUserActivity;
import treasuremap.treasuremap.user.SetPayPasswordActivity;
import treasuremap.treasuremap.user.bean.EditUserInfo;

/**
 * The fragment is its own location source and its own geocode, POI, marker and camera listener.
 * All AMap callbacks therefore land on this instance and share fields such as geocodeAction,
 * current_lat and current_lon.
 */
public class TreasureMapFragment extends Fragment implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapLoadedListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener {

    @Bind(R.id.main_map_view)
    MapView main_map_view;
    @Bind(R.id.main_map_hint_layout)
    RelativeLayout main_map_hint_layout; //提示的整个页面，用于隐藏显示
    @Bind(R.id.main_map_hint_pager)
    ViewPager main_map_hint_pager; //提示里面的内容
    @Bind(R.id.main_map_my_location)
    ImageView main_map_my_location; //点击返回自己的定位
    /**
     * Shown in place of main_map_my_location while the send form is open. Tapping it also
     * recentres the camera on my_lat/my_lon.
     */
    @Bind(R.id.main_map_my_location_send)
    ImageView main_map_my_location_send;
    @Bind(R.id.main_map_send_btn)
    ImageView main_map_send_btn; //发布按钮

    @Bind(R.id.map_send_layout)
    LinearLayout map_send_layout;
    /**
     * Address bar above the send form. Tapping it hides the bar and opens the location search
     * panel through message 300.
     */
    @Bind(R.id.map_send_search_layout)
    RelativeLayout map_send_search_layout;
    @Bind(R.id.map_send_location_text)
    TextView map_send_location_text; //地址显示
    @Bind(R.id.map_send_price_edit)
    EditText map_send_price_edit; //发布红包钱数
    @Bind(R.id.map_send_manifesto_edit)
    EditText map_send_manifesto_edit; //发布红包宣言
    @Bind(R.id.map_send_hint)
    TextView map_send_hint; //余额提示
    /**
     * Visible only in send mode: message 101 shows it and showMapContent hides it.
     */
    @Bind(R.id.map_send_pin)
    ImageView map_send_pin;

    /**
     * Place-name search panel. Message 300 shows it and location_search_cancel hides it.
     */
    @Bind(R.id.location_search_layout)
    LinearLayout location_search_layout;
    @Bind(R.id.location_search_edit)
    EditText location_search_edit;
    @Bind(R.id.location_search_listview)
    ListView location_search_listview;

    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate. onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Non-null only between activate and deactivate. activate reuses an existing manager instead
     * of requesting updates twice.
     */
    private LocationManagerProxy mAmapLocationManager;
    private GeocodeSearch geocodeSearch;
    /**
     * Range circle around the last fix. It is removed and redrawn on every accepted fix.
     */
    private Circle circle;

    private Marker currentMarker; //点击的Marker
    /**
     * The reward that the apply flow uses: message 100 reads its fields for the recorder screen.
     * It is set by marker taps, pager swipes, the first added marker and card taps.
     */
    private MapRewardsBean currentRewardBean;
    /**
     * Replaced by every updatePager call. getRewardIndex maps a reward id to the page of its card.
     */
    private RewardPagerAdapter adapter;

    private LocationAdapter locationAdapter;
    /**
     * POI results backing the search list. onPoiSearched replaces the list object, so the new list
     * is handed to the adapter through updateData.
     */
    private List<PoiItem> locations;
    private PoiSearch poiSearch;

    /**
     * Request codes for startActivityForResult. onActivityResult also handles the literal codes 1
     * (pay-password entry) and 2 (password confirmation).
     */
    private final static int FROM_VIDEO_ACTIVITY = 3;
    private final static int FROM_SEND_REWARDS_ACTIVITY = 4;
    private final static int FROM_VIDEO_PREVIEW = 5;
    private final static int FROM_SET_PAY_PSW = 6;
    private final static int TO_LOGIN_PAGE = 10;

    private boolean loadedOnFirstFix = false;
    /**
     * markerMap maps markers to rewards for marker clicks. markerById and rewardsMap are keyed by
     * reward id. reward_view_map holds pager card views keyed by reward id and by Default_Id.
     * emptyRewards keeps all four in step.
     */
    private volatile Map<Marker, MapRewardsBean> markerMap = new HashMap<>();
    private volatile Map<String, Marker> markerById = new HashMap<>();
    private volatile Map<String, MapRewardsBean> rewardsMap = new HashMap<>();
    private volatile Map<String, View> reward_view_map = new LinkedHashMap<>();
    /**
     * Key under which showDefaultReward stores the placeholder card in reward_view_map.
     */
    public static String Default_Id = "default"; //设置默认显示图片

    /**
     * Camera centre captured just before each reverse geocode. The create-reward requests send
     * these coordinates, not my_lat/my_lon.
     */
    private double current_lat;
    private double current_lon;
    /**
     * Formatted address from the last successful reverse geocode. The create-reward requests send
     * it as the location text, and message 101 shows it in the form.
     */
    private String current_location;
    /**
     * Raw price text taken in map_send_submit. It is parsed with Integer.parseInt each time it is
     * used.
     */
    private String money;
    private String manifesto;
    /**
     * Last location fix. It stays 0.0 until the first fix arrives, so a reward request made by
     * fragmentVisible before then is sent for 0,0.
     */
    private double my_lat;
    private double my_lon;
    /**
     * Records which caller the next onRegeocodeSearched answers: 0 for the send button, 1 for
     * submit, 2 for a finished camera move.
     */
    private int geocodeAction = 0;

    /**
     * Radius in metres of the range circle. It starts at 2000 and takes each added reward's
     * available_radius, so after a refresh it holds the value of the last shown reward and applies
     * from the next fix.
     */
    private int mAvailableRadius = 2000;

    /**
     * Set to 1 while a login screen opened by the send flow is pending. It is reset to 0 when any
     * TO_LOGIN_PAGE result arrives.
     */
    private int wantTo = 0;
    /**
     * Id of the reward just created. showMapContent(1) passes it to the share screen.
     */
    private String reward_id;

    /**
     * Last parsed reward list. It is also the object that updatePager and onPageSelected
     * synchronize on, and each reward reply assigns a new instance.
     */
    private volatile MapRewards mapRewards = new MapRewards();
    /**
     * Host activity captured once. It is the context for location, geocoding, POI search and
     * payment, and it shows and hides the bottom bar.
     */
    private MainActivity parent;

    /**
     * Built with 10000, 1000 and the handler. The reward replies start it and onPause cancels it.
     */
    private MapRefreshTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        parent = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // A new timer is made for each view, before binding.
        timer = new MapRefreshTimer(10000, 1000, handler);
        // Binding must run before prepareContent, which uses main_map_view.
        ButterKnife.bind(this, view);
        prepareContent(savedInstanceState);
        // prepareContent does not read locations, so assigning it afterwards is fine; the search
        // adapter takes it later.
        locations = new ArrayList<PoiItem>();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state, so the bundle is forwarded here and handed back to it in
        // prepareContent.
        main_map_view.onSaveInstanceState(outState);
    }


    private void prepareContent(Bundle savedInstanceState) {

        // The MapView needs its lifecycle calls forwarded: onCreate here, onResume in
        // fragmentVisible, and onPause and onDestroy in the matching fragment callbacks.
        main_map_view.onCreate(savedInstanceState);
        // Listener and style setup runs only when aMap has not been fetched yet.
        if (aMap == null) {
            aMap = main_map_view.getMap();
            setMyLocationSetting(aMap);
        }
        // The first-launch hint keeps appearing on every open until it is dismissed with its box
        // still ticked.
        if (TreasureApplication.getInstance().preferences.isFirstOpen()) {
            showFirstHint();
        }
    }

    /**
     * Registering this fragment as LocationSource makes the map call activate and deactivate, so
     * location updates start and stop through those two methods.
     */
    private void setMyLocationSetting(AMap map) {

        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.mylocation));// 设置小蓝点的图标
        // The built-in accuracy circle is fully transparent, because setMyLocationMarker draws its
        // own range circle.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        map.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
        map.setLocationSource(this);// 设置定位监听
        map.setOnMapLoadedListener(this);
        map.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(this);

        // Zoom 17 is set once. Later camera moves in this class only change the centre.
        map.moveCamera(CameraUpdateFactory.zoomTo(17));
        map.setOnCameraChangeListener(this);

        // One GeocodeSearch serves all three reverse-geocode callers, and every result comes back
        // through onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(getFragmentContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 记录我的位置，并绘制可申请范围的圆
     */
    private void setMyLocationMarker(double lat, double lon) {

        // my_lat/my_lon feed the recentre buttons, the reward refreshes and the preview screen.
        my_lat = lat;
        my_lon = lon;

        // The old circle is removed first, so each fix leaves exactly one circle on the map.
        if (circle != null) {
            circle.remove();
        }
        //绘制圆
        circle = aMap.addCircle(new CircleOptions().
                center(new LatLng(lat, lon)).
                fillColor(Color.argb(30, 0, 121, 255)).
                strokeColor(0).
                strokeWidth(1).
                radius(mAvailableRadius));
    }

    @OnClick(R.id.main_map_send_btn)
    void main_map_send_btn() {

        if (aMap == null) {
            return;
        }
        geocodeAction = 0;

        CameraPosition position = aMap.getCameraPosition();
        LatLng location = position.target;
        current_lat = location.latitude;
        current_lon = location.longitude;

        LatLonPoint latLonPoint = new LatLonPoint(current_lat, current_lon);
        // Reverse-geocodes the camera centre, where the send pin sits, with a 1000 m search radius
        // and GPS coordinates. The result arrives in onRegeocodeSearched with geocodeAction 0.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.GPS);

        // 异步查询
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Called from onResume and public for the host. It resumes the map, puts up the placeholder
     * card and requests rewards around the last fix. Any exception is printed and swallowed, so a
     * failure here does not stop the resume.
     */
    public void fragmentVisible() {

        Log.e("map", "fragmentVisible rewards -------------------------");
        try {
            if (main_map_view != null) {
                main_map_view.onResume();
            }
            // The placeholder card stays until a reply with rewards empties the maps and rebuilds
            // the pager.
            showDefaultReward();
            rewards_index(my_lat, my_lon, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        fragmentVisible();
    }

    /**
     * Anonymous users send an empty token. status is passed through to the helper, and the handler
     * parses reward lists under what 0 and 998, the two values this class passes.
     */
    private void rewards_index(double lat, double lon, int status) {

        Log.e("map", "rewards_index，status=" + status);
        String token = "";
        if (Constants.userInfo != null) {
            token = Constants.userInfo.getAccess_token();
        }
        TreasureHttpHelper.getInstance().rewards_index(getActivity(), handler, token, lat, lon, status);
    }

    @Override
    public void onPause() {

        super.onPause();
        // deactivate stops location updates while the fragment is paused, and the timer is
        // cancelled so no refresh runs in the background.
        main_map_view.onPause();
        deactivate();

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        main_map_view.onDestroy();
    }

    /**
     * Returns the activity captured in onCreate rather than getContext(), so it is null before
     * onCreate.
     */
    private Context getFragmentContext() {
        return parent;
    }

    /**
     * The four plain Location callbacks are empty. Every fix is handled in the AMapLocation
     * overload below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // mListener is null after deactivate, so fixes arriving after pause are dropped.
        if (mListener != null && aMapLocation != null) {
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

            // Only the first fix loads rewards. loadedOnFirstFix is never reset, so later fixes only
            // move the circle.
            if (!loadedOnFirstFix) {
                rewards_index(aMapLocation.getLatitude(), aMapLocation.getLongitude(), 0);
                loadedOnFirstFix = true;
            }

            // Every accepted fix updates my_lat/my_lon and redraws the range circle.
            setMyLocationMarker(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
    }

    /**
     * 激活定位
     */

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {

        // Stores the map's listener, then starts the manager if it is not already running. It
        // requests "lbs" updates at a 2000 ms interval with a 10 m minimum distance, delivered to
        // onLocationChanged.
        mListener = onLocationChangedListener;

        if (mAmapLocationManager == null) {
            mAmapLocationManager = LocationManagerProxy.getInstance(getFragmentContext());
            //每隔固定时间发起一次定位请求，在deactivate()中取消并销毁
            mAmapLocationManager.requestLocationData("lbs", 2000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // mListener is cleared first so a fix arriving during teardown is ignored. The manager is
        // destroyed and the field nulled, so the next activate builds a fresh one.
        mListener = null;
        if (mAmapLocationManager != null) {
            mAmapLocationManager.removeUpdates(this);
            mAmapLocationManager.destroy();
        }
        mAmapLocationManager = null;
    }


    @Override
    public void onMapLoaded() {

    }

    /**
     * Swaps the icons so only the tapped marker shows reward_scan, records that marker and its
     * reward as current, and scrolls the pager to the reward's card. Returning true consumes the
     * tap, so the map's default marker behaviour does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        double latitude = marker.getPosition().latitude;
        double longitude = marker.getPosition().longitude;

        MapRewardsBean item = markerMap.get(marker);
        if (currentMarker != null) {
            currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.reward));
        }
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.reward_scan));
        currentMarker = marker;
        currentRewardBean = item;

        // Markers exist only for rewards that passed isShowPager, and each of those also got a
        // card, so the id has a page.
        int index = adapter.getRewardIndex(item.getId());
        main_map_hint_pager.setCurrentItem(index);
        Log.e("map", "mosquto=" + item.getManifesto() + ", id=" + item.getId() + ", pager_index=" + index);
        // invalidate redraws the map so the icon change shows at once.
        aMap.invalidate();

        return true;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

        // All three reverse-geocode requests share this callback, and geocodeAction tells which one
        // this result answers. Any code other than 0 only shows a toast. Codes 27 and 32 have their
        // own messages, and any other code is shown with its number appended.
        if (rCode == 0) {
            // A missing address shows a map-failure toast, and no action runs for any
            // geocodeAction.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                current_location = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                if (geocodeAction == 1) {
                    //直接发送
                    if (Integer.parseInt(money) > 0) {
                        // isAlipay was set by the price watcher in showSend when the typed price
                        // exceeded the balance.
                        if (isAlipay) {
                            TreasureHttpHelper.getInstance().rewards_create(getContext(), handler, Constants.userInfo.getAccess_token(), current_lat, current_lon,
                                    current_location, Integer.parseInt(money), manifesto, 6, null, 200);
                        } else {
                            // Users who already have a pay password enter it (request 1), and
                            // others set one first (FROM_SET_PAY_PSW). Both results end in
                            // rewards_create with 2, the password and handler code 201.
                            if (Constants.userInfo.isHas_payment_password()) {
                                Intent intent = new Intent(getContext(), MyPayPasswordActivity.class);
                                intent.putExtra("password_flag", 1);
                                startActivityForResult(intent, 1);
                            } else {
                                startActivityForResult(new Intent(getContext(), SetPayPasswordActivity.class), FROM_SET_PAY_PSW);
                            }
                        }
                    } else {
                        TreasureTools.showTextToast(getContext(), "必须大于0");
                    }
                } else if (geocodeAction == 0) {
                    // With geocodeAction 0, the address is only stored. Message 101 later writes
                    // current_location into the form.
                    actionToSendReward();
                } else if (geocodeAction == 2) {
                    // A finished camera move only refreshes the address shown in the send form.
                    map_send_location_text.setText(current_location);
                }
            } else {
                TreasureTools.showTextToast(getFragmentContext(), "地图加载失败");
            }
        } else if (rCode == 27) {
            TreasureTools.showTextToast(getFragmentContext(), getResources().getString(R.string.error_netowrk));
        } else if (rCode == 32) {
            TreasureTools.showTextToast(getFragmentContext(), getResources().getString(R.string.error_key));
        } else {
            TreasureTools.showTextToast(getFragmentContext(), getResources().getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {

        if (code == 0) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                    geocodeResult.getGeocodeAddressList().size() > 0) {
            }
        }
    }

    /**
     * Anonymous users go to login with wantTo set to 1, so a successful login can resume this
     * flow. Logged-in users get message 101 once the hint cards have slid away.
     */
    public void actionToSendReward() {

        if (!isLogined()) {
            wantTo = 1;
            startActivityForResult(new Intent(getFragmentContext(), LoginActivity.class), TO_LOGIN_PAGE);
        } else {
            hideMapContent(101);
        }
    }

    void emptyRewards() {

        // Removes each marker from the map and from all four maps. iterator.remove is needed
        // because removing through markerById while iterating its key set would throw
        // ConcurrentModificationException. The clears below also drop the placeholder card stored
        // under Default_Id.
        Iterator<String> iterator = markerById.keySet().iterator();
        while (iterator.hasNext()) {

            String reward_id = iterator.next();
            Marker marker = markerById.get(reward_id);
            iterator.remove();
            markerMap.remove(marker);
            rewardsMap.remove(reward_id);
            reward_view_map.remove(reward_id);
            marker.remove();
        }
        markerMap.clear();
        markerById.clear();
        rewardsMap.clear();
        reward_view_map.clear();
    }

    /**
     * Request 1 and FROM_SET_PAY_PSW both end in the balance-paid create request. Request 2
     * handles confirmation while setting a password. The video codes chain the recorder and
     * preview screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == 1 && data != null) {
                    String password = data.getStringExtra("payment_password");
                    TreasureHttpHelper.getInstance().rewards_create(getContext(), handler, Constants.userInfo.getAccess_token(), current_lat,
                            current_lon, current_location, Integer.parseInt(money), manifesto, 2, password, 201);
                }
                break;
            case 2:
                // Result 1 sends a payment-password update using Constants.input_password as the
                // new value and the returned password as confirmation, with handler code 5. Result
                // 2 reopens the entry screen with password_flag 0.
                if (resultCode == 1) {

                    String password = data.getStringExtra("payment_password");
                    EditUserInfo editor = new EditUserInfo();
                    editor.setPayment_password(Constants.input_password);
                    editor.setPayment_password_confirmation(password);
                    TreasureHttpHelper.getInstance().user_update(getContext(), handler, Constants.userInfo.getId(), Constants.userInfo.getAccess_token(), editor, 5);
                } else if (resultCode == 2) {
                    Intent intent = new Intent(getContext(), MyPayPasswordActivity.class);
                    intent.putExtra("password_flag", 0);
                    intent.putExtra("input_time", false);
                    startActivityForResult(intent, 2);
                }
                break;
            case FROM_VIDEO_ACTIVITY:
                // Result 2 carries a recording, and its extras are copied to the preview screen
                // together with the user's fix. Any other result brings back the hint cards and
                // the bottom bar.
                if (resultCode == 2) {

                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent(getFragmentContext(), PreviewActivity.class);
                    intent.putExtra("preview_flag", bundle.getInt("preview_flag"));
                    intent.putExtra("localPath", bundle.getString("localPath"));
                    intent.putExtra("localHeaderPath", bundle.getString("localHeaderPath"));
                    intent.putExtra("cal_surface_height", bundle.getInt("cal_surface_height"));
                    intent.putExtra("content_param_height", bundle.getInt("content_param_height"));
                    intent.putExtra("reward_param_height", bundle.getInt("reward_param_height"));
                    intent.putExtra("reward_content_id", bundle.getString("reward_id"));
                    intent.putExtra("reward_content_manifesto", bundle.getString("reward_content_manifesto"));
                    intent.putExtra("reward_content_price", bundle.getFloat("reward_content_price"));
                    intent.putExtra("reward_content_avatar", bundle.getString("reward_content_avatar"));
                    intent.putExtra("reward_dead_line", bundle.getLong("reward_dead_line"));
                    intent.putExtra("my_location_lat", my_lat);
                    intent.putExtra("my_location_lon", my_lon);
                    startActivityForResult(intent, FROM_VIDEO_PREVIEW);
                } else {
                    main_map_hint_layout.startAnimation(AnimationUtils.loadAnimation(getFragmentContext(), R.anim.enter_from_top));
                    main_map_hint_layout.setVisibility(View.VISIBLE);
                    parent.showBottom();
                }
                break;

            case FROM_VIDEO_PREVIEW:
                if (resultCode == 1) {
                    TreasureTools.showTextToast(getFragmentContext(), "红包申请发送成功\n可在消息栏中浏览申请信息");
                    main_map_hint_layout.startAnimation(AnimationUtils.loadAnimation(getFragmentContext(), R.anim.enter_from_top));
                    main_map_hint_layout.setVisibility(View.VISIBLE);
                    parent.showBottom();
                } else if (resultCode != 6) { // 2 abandoned, or the reward ran out (no result)
                    main_map_hint_layout.startAnimation(AnimationUtils.loadAnimation(getFragmentContext(), R.anim.enter_from_top));
                    main_map_hint_layout.setVisibility(View.VISIBLE);
                    parent.showBottom();
                } else if (resultCode == 6) {
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent(getContext(), VideoRecorderActivity.class);
                    intent.putExtra("reward_id", bundle.getString("reset_id"));
                    intent.putExtra("reward_content_manifesto", bundle.getString("reset_manifesto"));
                    intent.putExtra("reward_content_price", bundle.getFloat("reset_price"));
                    intent.putExtra("reward_content_avatar", bundle.getString("reset_avatar"));
                    intent.putExtra("reward_dead_line", bundle.getLong("reward_dead_line"));

                    startActivityForResult(intent, FROM_VIDEO_ACTIVITY);
                }
                break;

            case FROM_SET_PAY_PSW:
                if (resultCode == 1 && data != null) {
                    String password = data.getStringExtra("payment_password");
                    TreasureHttpHelper.getInstance().rewards_create(getContext(), handler, Constants.userInfo.getAccess_token(), current_lat,
                            current_lon, current_location, Integer.parseInt(money), manifesto, 2, password, 201);
                }
                break;

            // After a successful login that the send button asked for (wantTo 1), existing users
            // continue to the send form. parent.isNewUser runs after every successful login.
            case TO_LOGIN_PAGE:
                if (resultCode == 1) {
                    if (wantTo == 1 && !Constants.userInfo.is_new_user()) {
                        actionToSendReward();
                    }
                    parent.isNewUser();
                }
                // Runs for every result, so a cancelled login also clears wantTo.
                wantTo = 0;
            default:
                break;
        }
    }

    /**
     * Decides which rewards get a marker and a card. The user's own rewards are hidden at status 4
     * or 5, and other users' rewards at 3, 4, 5 or 7. Example: another user's reward with status 3
     * is hidden, while the user's own reward with status 3 is shown.
     */
    boolean isShowPager(MapRewardsBean item) {

        boolean show = true;

        if (item.is_owned()) {
            if (item.getStatus() == 4 || item.getStatus() == 5) {
                show = false;
            }
        } else {
            if (item.getStatus() == 7 || item.getStatus() == 3 || item.getStatus() == 4 || item.getStatus() == 5) {
                show = false;
            }
        }
        return show;
    }


    /**
     * For a reward that passes isShowPager, adds its marker, records it in markerMap, markerById
     * and rewardsMap, and builds its pager card with its click handlers. position is the index in
     * the server list. If position 0 is hidden, no marker gets preselected.
     */
    private void addRewardsMarkers(MapRewardsBean item, int position) {

        if (isShowPager(item)) {

            //将红包插入地图
            final MarkerOptions item_marker = new MarkerOptions();
            item_marker.position(new LatLng(item.getLatitude(), item.getLongitude()));
            if (position == 0) {
                item_marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.reward_scan));
            } else {
                item_marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.reward));
            }

            Marker marker = aMap.addMarker(item_marker);

            markerMap.put(marker, item);
            markerById.put(item.getId(), marker);
            rewardsMap.put(item.getId(), item);

            // Each shown reward overwrites the radius, so the last one in the list wins, and the
            // circle uses it from the next fix.
            mAvailableRadius = item.getAvailable_radius();

            if (position == 0) {
                currentMarker = marker;
                currentRewardBean = item;
                main_map_hint_pager.setCurrentItem(0);
            }
            View reward_item = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pager_reward_item, null);
            final CircleImageView avatar = (CircleImageView) reward_item.findViewById(R.id.main_map_hint_avatar);
            final TextView nickname = (TextView) reward_item.findViewById(R.id.main_map_hint_nickname);
            final TextView price = (TextView) reward_item.findViewById(R.id.main_map_hint_price);
            final TextView manifesto = (TextView) reward_item.findViewById(R.id.main_map_hint_description);

            ImageLoader.getInstance().displayImage(item.getAvatar(), avatar);

            nickname.setText(item.getNickname());
            price.setText("" + TreasureTools.coins2str(item.getPrice()));
            manifesto.setText(item.getManifesto());

            // Only the handler calls this method, right after emptyRewards, so the LinkedHashMap
            // holds the cards in server order.
            reward_view_map.put(item.getId(), reward_item);

            // Card tap: the owner's own reward opens the owner's reward screen. Another user's
            // reward must be available; if this user already applied, the abandon screen opens,
            // and otherwise the hint cards slide away and message 100 opens the recorder.
            // Anonymous users go to login without wantTo being set, so login does not resume this
            // flow.
            reward_item.findViewById(R.id.reward_left_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting the current reward first makes message 100 use this card's reward.
                    currentRewardBean = item;
                    if (isLogined()) {
                        if (mapRewards != null && mapRewards.getList().size() > 0) {
                            if (item.getUser_id().equals(Constants.userInfo.getId())) {
                                Intent intent = new Intent(getActivity(), MyRewardSelectActivity.class);
                                intent.putExtra("select_reward_flagreward_id", item.getId());
                                intent.putExtra("select_reward_flagreward_flag", item.getStatus());
                                startActivity(intent);
                            } else {
                                if (!item.isAvailable()) {
                                    TreasureTools.showTextToast(getActivity(), "不在红包可申请范围");
                                } else {
                                    if (item.getApply_user_id() != null) {
                                        if (item.getApply_user_id().equals(Constants.userInfo.getId())) {
                                            Intent intent = new Intent(getActivity(), MessageAbandonActivity.class);
                                            intent.putExtra("apply_id", item.getApply_id());
                                            intent.putExtra("media_type", item.getApply_media_type());
                                            intent.putExtra("abandon_type", item.getStatus());
                                            intent.putExtra("reward_id", item.getId());
                                            intent.putExtra("apply_price", item.getPrice());
                                            startActivity(intent);
                                        } else {
                                            hideMapContent(100);
                                        }
                                    } else {
                                        hideMapContent(100);
                                    }
                                }
                            }
                        } else {
                            TreasureTools.showTextToast(getActivity(), "没有红包信息");
                        }
                    } else {
                        TreasureTools.showTextToast(getActivity(), getString(R.string.login_msg));
                        startActivityForResult(new Intent(getFragmentContext(), LoginActivity.class), TO_LOGIN_PAGE);
                    }
                }
            });
            // Avatar tap opens the poster's profile. The manifesto is sent under the key xingzuo,
            // and job is left empty.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getFragmentContext(), OtherUserActivity.class);
                    intent.putExtra("user_id", item.getUser_id());
                    intent.putExtra("nickname", item.getNickname());
                    intent.putExtra("job", "");
                    intent.putExtra("avatar", item.getAvatar());
                    intent.putExtra("xingzuo", item.getManifesto());
                    startActivity(intent);
                }
            });
        }
    }


    private boolean isLogined() {
        return Constants.userInfo != null;
    }

    /**
     * Builds the placeholder card under Default_Id and rebuilds the pager. It does not remove
     * reward cards, so the placeholder is added next to any that are already present until a
     * reward reply clears the maps through emptyRewards.
     */
    void showDefaultReward() {

        View reward_item = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pager_reward_item, null);
        final CircleImageView avatar = (CircleImageView) reward_item.findViewById(R.id.main_map_hint_avatar);
        final TextView nickname = (TextView) reward_item.findViewById(R.id.main_map_hint_nickname);
        final TextView price_symbol = (TextView) reward_item.findViewById(R.id.main_map_money_symbol);
        final TextView price = (TextView) reward_item.findViewById(R.id.main_map_hint_price);
        final TextView manifesto = (TextView) reward_item.findViewById(R.id.main_map_hint_description);
        nickname.setVisibility(View.INVISIBLE);

        String uri = "drawable://2130903056";

        ImageLoader.getInstance().displayImage(uri, avatar);
        price_symbol.setVisibility(View.GONE);

        price.setText("当前没有可见红包，");
        manifesto.setText("做第一个发红包的人吧！");
        price.setTextSize(17);
        price.setTextColor(getResources().getColor(R.color.app_text_white));
        manifesto.setTextSize(17);
        manifesto.setTextColor(getResources().getColor(R.color.app_text_white));
        reward_view_map.put(Default_Id, reward_item);
        updatePager();
    }

    /**
     * Creates a new adapter each time rather than refreshing the old one, reattaches the page
     * listener and hands the adapter the current card and reward maps. Holding the mapRewards lock
     * keeps onPageSelected from reading while the adapter is swapped.
     */
    void updatePager() {

        synchronized (mapRewards) {
            adapter = new RewardPagerAdapter();
            main_map_hint_pager.setAdapter(adapter);
            main_map_hint_pager.setOnPageChangeListener(pagerListener);
            adapter.updateData(reward_view_map, rewardsMap);
        }
    }

    /**
     * Slides the hint cards away, hides the bottom bar and posts flag after 500 ms so the next
     * step starts after the animation. 100 opens the recorder and 101 opens the send form.
     */
    private void hideMapContent(int flag) {

        main_map_hint_layout.startAnimation(AnimationUtils.loadAnimation(getFragmentContext(), R.anim.exit_to_top));
        main_map_hint_layout.setVisibility(View.GONE);
        parent.hideBottom();
        handler.sendEmptyMessageDelayed(flag, 500);
    }

    /**
     * Leaves send mode: the cards, bottom bar, send button and normal location button come back,
     * and the pin and send-mode location button are hidden. flag 1, which is used after a
     * completed send, also opens the share screen for reward_id.
     */
    private void showMapContent(int flag) {

        main_map_hint_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_top));
        main_map_hint_layout.setVisibility(View.VISIBLE);
        parent.showBottom();
        main_map_send_btn.setVisibility(View.VISIBLE);
        map_send_pin.setVisibility(View.GONE);
        if (flag == 1) {
            Intent intent = new Intent(getContext(), ShareRewardActivity.class);
            intent.putExtra("share_flag", 1);
            intent.putExtra("share_reward", reward_id);
            startActivity(intent);
        }
        main_map_my_location_send.setVisibility(View.GONE);
        main_map_my_location.setVisibility(View.VISIBLE);
    }

    /**
     * Send mode is read from the send button's visibility, which message 101 hides and
     * showMapContent restores.
     */
    public boolean isSendReward() {

        if (main_map_send_btn.getVisibility() == View.GONE || main_map_send_btn.getVisibility() == View.INVISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Clears and slides out the form. Message 102 after 500 ms restores the map layout without
     * opening the share screen.
     */
    @OnClick(R.id.map_send_cancel)
    public void map_send_cancel() {

        map_send_price_edit.setText("");
        map_send_manifesto_edit.setText("");
        map_send_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom));
        map_send_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_top));
        map_send_layout.setVisibility(View.GONE);
        map_send_search_layout.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(102, 500);
    }

    /**
     * Shows the balance and attaches a price watcher that chooses the payment route. An empty
     * field counts as 0, and a price above the balance sets isAlipay. Example with a balance of
     * 30: typing 50 selects Alipay and typing 20 selects the wallet.
     */
    private void showSend() {
        map_send_hint.setText("当前余额(" + Constants.userInfo.getBalance() + "元)");
        map_send_price_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input_money = s.toString().trim();
                if (input_money.isEmpty()) {
                    input_money = "0";
                }
                if (Integer.parseInt(input_money) > Constants.userInfo.getBalance()) {
                    map_send_hint.setText("当前余额不足(" + Constants.userInfo.getBalance() + "元)，使用支付宝支付");
                    isAlipay = true;
                } else {
                    map_send_hint.setText("当前余额(" + Constants.userInfo.getBalance() + "元)，使用钱包余额支付");
                    isAlipay = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        main_map_my_location.setVisibility(View.GONE);
        main_map_my_location_send.setVisibility(View.VISIBLE);
        if (TreasureApplication.getInstance().preferences.isFirstSend()) {
            showSendHint();
        }
    }

    /**
     * Checkbox state of the send hint dialog. It starts ticked, so dismissing the dialog without
     * touching the box stops the hint next time.
     */
    private boolean skipSendHintNext = true;

    private void showSendHint() {

        View dialog_hint = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialog_hint).create();
        ((TextView) dialog_hint.findViewById(R.id.dialog_hint_text)).setText("2小时候红包失效，若无人申请红包，则金额全部退回；若您没选定申请人则所有申请人平分红包金额。");
        LinearLayout hint_layout_2 = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_2);
        hint_layout_2.setVisibility(View.GONE);

        final ImageView hint_select_img = (ImageView) dialog_hint.findViewById(R.id.dialog_hint_select_img);
        LinearLayout hint_select_layout = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_select_layout);
        hint_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipSendHintNext) {
                    hint_select_img.setImageResource(R.mipmap.checkbox_false);
                    skipSendHintNext = false;
                } else {
                    hint_select_img.setImageResource(R.mipmap.chosen);
                    skipSendHintNext = true;
                }
            }
        });
        TextView hint_layout_1 = (TextView) dialog_hint.findViewById(R.id.dialog_hint_1);
        hint_layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (skipSendHintNext) {
                    TreasureApplication.getInstance().preferences.notFirstSend();
                }
            }
        });
        dialog.show();
    }

    /**
     * An empty price or manifesto stops with a toast before any request is made. Otherwise the
     * camera centre is reverse-geocoded with geocodeAction 1, and payment starts in
     * onRegeocodeSearched once the address is known.
     */
    @OnClick(R.id.map_send_submit)
    void map_send_submit() {

        money = map_send_price_edit.getText().toString().trim();
        manifesto = map_send_manifesto_edit.getText().toString().trim();
        if (money.isEmpty() || manifesto.isEmpty()) {
            TreasureTools.showTextToast(getContext(), "红包信息填写不完整");
            return;
        }
        if (aMap == null) {
            return;
        }
        geocodeAction = 1;

        CameraPosition position = aMap.getCameraPosition();
        LatLng location = position.target;
        current_lat = location.latitude;
        current_lon = location.longitude;

        LatLonPoint latLonPoint = new LatLonPoint(current_lat, current_lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.GPS);

        // 异步查询
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Set by the price watcher in showSend. It stays false until a price above the balance is
     * typed.
     */
    private boolean isAlipay = false;

    /**
     * PayTask.pay blocks until payment ends, so it runs on a new thread. The raw result string is
     * posted to the handler as message 10 and parsed on the main thread.
     */
    private void startAlipay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(parent);
                String result = alipay.pay(orderInfo);

                Message msg = new Message();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The same exit as map_send_cancel, but it posts 103, so showMapContent(1) also opens the
     * share screen for the new reward.
     */
    private void finishSend() {

        map_send_price_edit.setText("");
        map_send_manifesto_edit.setText("");
        map_send_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom));
        map_send_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_top));
        map_send_layout.setVisibility(View.GONE);
        map_send_search_layout.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(103, 500);
    }

    /**
     * Opens place search. It adds a watcher that runs a POI search on each non-empty change,
     * clears the list behind a new adapter, and shows the panel through message 300 after the
     * address bar's exit animation.
     */
    @OnClick(R.id.map_send_search_layout)
    void map_send_search_layout() {

        location_search_edit.setText("");
        location_search_edit.requestFocus();
        location_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                if (length > 0) {
                    location_search_search();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        map_send_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_top));
        map_send_search_layout.setVisibility(View.GONE);

        locations.clear();
        locationAdapter = new LocationAdapter(getContext(), locations);
        location_search_listview.setAdapter(locationAdapter);
        location_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PoiItem item = locations.get(position);
                // 无结果提示项没有坐标
                if (item.getLatLonPoint() == null) {
                    return;
                }
                map_send_location_text.setText("" + item.getTitle());
                location_search_cancel();
                // Moving the camera sets where the reward will be posted, since submit reads the
                // camera centre.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude())));
            }
        });

        handler.sendEmptyMessageDelayed(300, 500);
    }

    /**
     * A keyword-only query with empty category and city, asking for the first page of 20 results.
     * Results arrive in onPoiSearched.
     */
    void location_search_search() {

        String location_search = location_search_edit.getText().toString().trim();
        PoiSearch.Query query = new PoiSearch.Query(location_search, "", "");
        query.setPageSize(20);
        query.setPageNum(0);
        poiSearch = new PoiSearch(parent, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Hides the search panel and brings back the address bar. The list keeps its last results
     * until the next search opens.
     */
    @OnClick(R.id.location_search_cancel)
    void location_search_cancel() {

        location_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit));
        location_search_layout.setVisibility(View.GONE);
        map_send_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_top));
        map_send_search_layout.setVisibility(View.VISIBLE);
    }

    /**
     * A non-zero code or a null result leaves the list unchanged. An empty result list gets one
     * item with no coordinates, which the item click ignores.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        if (code == 0) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果

                locations = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                if (locations.isEmpty()) {
                    PoiItem item = new PoiItem("s", null, "", "抱歉，没有找到相关结果");
                    locations.add(item);
                }
                locationAdapter.updateData(locations);
            }
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int code) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Each finished camera move reverse-geocodes the new centre with geocodeAction 2. This
     * overwrites current_lat/current_lon and, on success, current_location.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        geocodeAction = 2;
        CameraPosition position = aMap.getCameraPosition();
        LatLng location = position.target;
        current_lat = location.latitude;
        current_lon = location.longitude;

        LatLonPoint latLonPoint = new LatLonPoint(current_lat, current_lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.GPS);

        // 异步查询
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Before the first fix, my_lat/my_lon are 0.0, so the camera moves to 0,0.
     */
    @OnClick(R.id.main_map_my_location)
    void main_map_my_location() {
        //移动视角到我的位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(my_lat, my_lon)));
    }

    @OnClick(R.id.main_map_my_location_send)
    void main_map_my_location_send() {

        main_map_my_location();
    }

    /**
     * Checkbox state of the first-open hint. It starts ticked, like skipSendHintNext.
     */
    private boolean skipOpenHintNext = true;

    /**
     * Uses the same dialog layout as the send hint. Dismissing with the box ticked calls
     * notFirstOpen, so the dialog stops appearing at startup.
     */
    private void showFirstHint() {
        View dialog_hint = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hint, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(dialog_hint).create();
        ((TextView) dialog_hint.findViewById(R.id.dialog_hint_text)).setText("在红包附近才有机会抢红包哦，点击上方卡片申请抢红包吧");
        LinearLayout hint_layout_2 = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_2);
        hint_layout_2.setVisibility(View.GONE);

        final ImageView hint_select_img = (ImageView) dialog_hint.findViewById(R.id.dialog_hint_select_img);
        LinearLayout hint_select_layout = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_select_layout);
        hint_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipOpenHintNext) {
                    hint_select_img.setImageResource(R.mipmap.checkbox_false);
                    skipOpenHintNext = false;
                } else {
                    hint_select_img.setImageResource(R.mipmap.chosen);
                    skipOpenHintNext = true;
                }
            }
        });
        TextView hint_layout_1 = (TextView) dialog_hint.findViewById(R.id.dialog_hint_1);
        hint_layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (skipOpenHintNext) {
                    TreasureApplication.getInstance().preferences.notFirstOpen();
                }
            }
        });
        dialog.show();
    }

    /**
     * Keeps the map in step with swipes: it finds the reward on the selected page, moves the
     * highlighted icon to that reward's marker and redraws.
     */
    private volatile ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            synchronized (mapRewards) {
                // Pages hold only the shown rewards, so the page's reward is looked up by its index.
                for (MapRewardsBean bean : rewardsMap.values()) {
                    // If no reward maps to this page, currentRewardBean keeps its previous value.
                    if (adapter.getRewardIndex(bean.getId()) == position) {
                        currentRewardBean = bean;
                    }
                }
                if (currentMarker != null) {
                    currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.reward));
                }
                currentMarker = markerById.get(currentRewardBean.getId());
                currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.reward_scan));
                aMap.invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Main-thread handler shared by network replies, delayed UI steps and the payment thread;
     * msg.what selects the branch.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 102 follows a cancel and 103 follows a completed send. They differ only in
                // whether the share screen opens.
                case 102:
                    showMapContent(0);
                    break;

                case 103:
                    showMapContent(1);
                    break;

                case 101:

                    // Enters send mode once the hint cards are gone: the send button is hidden,
                    // the pin and form are shown, and the address comes from the last reverse
                    // geocode.
                    main_map_send_btn.setVisibility(View.GONE);
                    map_send_pin.setVisibility(View.VISIBLE);
                    map_send_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom));
                    map_send_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_top));
                    map_send_layout.setVisibility(View.VISIBLE);
                    map_send_search_layout.setVisibility(View.VISIBLE);

                    map_send_location_text.setText("" + current_location);
                    showSend();
                    break;

                case 100:
                    // Opens the recorder for currentRewardBean, and its result returns under
                    // FROM_VIDEO_ACTIVITY.
                    Intent intent_video = new Intent(getFragmentContext(), VideoRecorderActivity.class);
                    intent_video.putExtra("reward_id", currentRewardBean.getId());
                    intent_video.putExtra("reward_content_manifesto", currentRewardBean.getManifesto());
                    intent_video.putExtra("reward_content_price", currentRewardBean.getPrice());
                    intent_video.putExtra("reward_content_avatar", currentRewardBean.getAvatar());
                    intent_video.putExtra("reward_dead_line", currentRewardBean.getDeadline());
                    startActivityForResult(intent_video, FROM_VIDEO_ACTIVITY);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    break;

                case 201:

                    // Reply to a balance-paid create request. Status 200 stores the new id,
                    // updates the balance in memory and in preferences, and closes the form; any
                    // other status shows the server message.
                    CreateRewardBean createReward_balance = new CreateRewardBean(msg.obj.toString());
                    switch (createReward_balance.getStatus()) {
                        case 200:
                            reward_id = createReward_balance.getId();
                            Constants.userInfo.setBalance(createReward_balance.getBalance());
                            TreasureApplication.getInstance().preferences.updateBalance(createReward_balance.getBalance());
                            finishSend();
                            //申请成功
                            break;

                        default:
                            TreasureTools.showTextToast(getContext(), createReward_balance.getMessage());
                            break;

                    }
                    break;

                case 200:

                    // Reply to an Alipay create request. Status 200 keeps the id and starts
                    // payment with the returned order string, and the form stays open until
                    // message 10 reports success.
                    CreateRewardBean createReward_alipay = new CreateRewardBean(msg.obj.toString());
                    switch (createReward_alipay.getStatus()) {
                        case 200:
                            reward_id = createReward_alipay.getId();
                            startAlipay(createReward_alipay.getOrder_string());
                            break;

                        default:
                            TreasureTools.showTextToast(getContext(), createReward_alipay.getMessage());
                            break;
                    }
                    break;

                case 300:
                    location_search_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter));
                    location_search_layout.setVisibility(View.VISIBLE);
                    break;

                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getFragmentContext(), msg.obj.toString());
                    break;

                case 0:
                    // A reward list with entries replaces every marker and card. An empty list
                    // shows only the placeholder and returns before timer.start, so refreshing
                    // stops. A non-200 status shows the server message and still starts the timer.
                    mapRewards = new MapRewards(msg.obj.toString());
                    switch (mapRewards.getStatus()) {
                        case 200:
                            if (mapRewards != null && mapRewards.getList().size() != 0) {
                                emptyRewards();
                                for (int i = 0; i < mapRewards.getList().size(); i++) {
                                    addRewardsMarkers(mapRewards.getList().get(i), i);
                                }
                                aMap.invalidate();
                                updatePager();
                            } else {
                                emptyRewards();
                                showDefaultReward();
                                //没有红包时不启动刷新计时
                                return;
                            }
                            break;

                        default:
                            TreasureTools.showTextToast(getFragmentContext(), mapRewards.getMessage());
                            break;
                    }
                    timer.start();
                    break;

                case 10:
                    // Only 9000 finishes the send. 8000, 4000, 6001 and 6002 only show a toast,
                    // and any other status shows nothing, so the form stays open in every case
                    // except 9000.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        TreasureTools.showTextToast(getContext(), "支付成功");
                        finishSend();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            TreasureTools.showTextToast(getContext(), "正在处理中");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            TreasureTools.showTextToast(getContext(), "支付失败");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            TreasureTools.showTextToast(getContext(), "取消支付");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            TreasureTools.showTextToast(getContext(), "网络连接错误");
                        }
                    }
                    break;

                case Constants.TOKEN_DISABLE:
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    break;

                case 999:
                    // Asks for a refresh around the last fix. The reply is handled under 998 the
                    // same way as case 0.
                    rewards_index(my_lat, my_lon, 998);
                    break;

                case 998:
                    mapRewards = new MapRewards(msg.obj.toString());
                    switch (mapRewards.getStatus()) {
                        case 200:
                            if (mapRewards != null && mapRewards.getList().size() != 0) {
                                emptyRewards();
                                for (int i = 0; i < mapRewards.getList().size(); i++) {
                                    addRewardsMarkers(mapRewards.getList().get(i), i);
                                }
                                aMap.invalidate();
                                updatePager();
                            } else {
                                emptyRewards();
                                showDefaultReward();
                                //没有红包时不启动刷新计时
                                return;
                            }

                            break;

                        default:
                            TreasureTools.showTextToast(getFragmentContext(), mapRewards.getMessage());
                            break;
                    }
                    timer.start();
                    break;

                default:
                    break;
            }
        }
    };
}
