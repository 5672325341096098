/*
 * Runs in one of two modes, chosen by whether getBundleExtras found a location message. Viewing
 * shows that message's coordinates and place name and hides the send button. Picking starts AMap
 * network location and fills lat, lng and poi from the first complete fix. The chat's pending
 * callback lives in the static BaseApplication.locationCallback. The send button answers and
 * clears it, and onDestroy answers with a failure when nothing was sent, so a request gets at most
 * one answer.
 */
package com.syrimex.hlstreet.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * 位置: with the extra "location" (a chat location message) it shows that place. Without it the
 * chat asked for the current place: it is located, and "发送" hands it to
 * BaseApplication.locationCallback; leaving without sending reports a failure to the chat.
 */
public class LocationActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView poiTv;
    private TextView latlngTv;
    private Button sendBtn;

    private ActionBar actionBar;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * 查看的位置消息; null means picking the current place.
     */
    private LocationMessage locationMessage;

    private double lat;
    private double lng;
    private String poi;
    /**
     * The callback got an answer (sent), so leaving must not report a failure.
     */
    private boolean isAnswered = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_location;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // A missing "location" extra, or no extras at all, leaves this null, which selects picking
        // mode.
        locationMessage = extras.getParcelable("location");
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.location_toolbar);
        poiTv = (TextView) findViewById(R.id.location_poi);
        latlngTv = (TextView) findViewById(R.id.location_latlng);
        sendBtn = (Button) findViewById(R.id.location_send);

        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
            // Returning here skips the location request; in picking mode onDestroy will then
            // report a failure to the chat.
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (locationMessage != null) {
            //查看位置
            actionBar.setTitle("位置信息");
            sendBtn.setVisibility(View.GONE);
            showPlace(locationMessage.getLat(), locationMessage.getLng(), locationMessage.getPoi());
        } else {
            //发送位置
            actionBar.setTitle("发送位置");
            actionBar.setSubtitle("定位中...");
            // Disabled until the first complete fix, so lat, lng and poi are set before they can
            // be sent.
            sendBtn.setEnabled(false);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.LocationProvider.LocationCallback callback = BaseApplication.locationCallback;
                    if (callback != null) {
                        // The current fix is handed over with no image URI.
                        callback.onSuccess(LocationMessage.obtain(lat, lng, poi, null));
                        // Cleared so onDestroy does not answer the same request a second time.
                        BaseApplication.locationCallback = null;
                    }
                    // Set even when no callback was pending, which also stops onDestroy from
                    // reporting failure.
                    isAnswered = true;
                    finish();
                }
            });
            mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
            // Network ("lbs") location with a minimum interval of 60 * 1000 = 60000 ms and a
            // minimum distance of 15; GPS is switched off right after.
            mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, aMapLocationListener);
            mLocationManagerProxy.setGpsEnable(false);
        }
    }

    private void showPlace(double lat, double lng, String poi) {
        poiTv.setText(poi);
        latlngTv.setText("纬度：" + lat + "    经度：" + lng);
    }

    /**
     * The first fix with a province, city and district is the place to send; updates then stop.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix counts only with error code 0 and a province, city and district. Anything else
            // shows 定位失败 and waits for the next update.
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0
                    && !TextUtils.isEmpty(aMapLocation.getProvince()) && !TextUtils.isEmpty(aMapLocation.getCity())
                    && !TextUtils.isEmpty(aMapLocation.getDistrict())) {
                lat = aMapLocation.getLatitude();
                lng = aMapLocation.getLongitude();
                // 直辖市的省和市同名
                poi = (aMapLocation.getProvince().equals(aMapLocation.getCity()) ? "" : aMapLocation.getProvince())
                        + aMapLocation.getCity() + aMapLocation.getDistrict();
                actionBar.setSubtitle(aMapLocation.getCity());
                showPlace(lat, lng, poi);
                sendBtn.setEnabled(true);
                if (mLocationManagerProxy != null) {
                    // Updates stop after the first complete fix, so the place shown and sent does
                    // not change afterwards.
                    mLocationManagerProxy.removeUpdates(aMapLocationListener);
                }
            } else {
                actionBar.setSubtitle("定位失败");
            }
        }

        // The remaining callbacks belong to the platform listener interface; only AMapLocation
        // updates are handled.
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
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates and releases the proxy; the proxy is null in viewing mode or when initView
        // returned early.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        // 没有发送就离开：告诉会话定位没有结果
        if (locationMessage == null && !isAnswered && BaseApplication.locationCallback != null) {
            BaseApplication.locationCallback.onFailure("取消发送位置");
            BaseApplication.locationCallback = null;
        }
    }
}
