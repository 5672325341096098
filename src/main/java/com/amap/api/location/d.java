package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d
{
  private final GpsStatus.Listener gpsStatusListener = new g(this);
  Context context;
  a.LocationHandler handler;
  a e;
  public LocationManager a = null;
  LocationListener locationListener = new f(this);
  LocationListener pollListener = new e(this);

  d(Context context, LocationManager locationManager, a.LocationHandler handler, a tracker)
  {
    this.context = context;
    this.a = locationManager;
    this.e = tracker;
    this.handler = handler;
  }

  // Entry point for the GPS status listener.
  static void gpsStatusChanged(d gps, int event, GpsStatus status)
  {
    gps.handleGpsStatus(event, status);
  }

  void a()
  {
  }

  /**
   * Registers the GPS status listener and two GPS location listeners whose callbacks run on the
   * main looper. locationListener uses the caller's interval and distance; pollListener always
   * polls every 5000 ms with no minimum distance.
   */
  void a(long minTime, float minDistance)
  {
    try
    {
      Looper mainLooper = this.context.getMainLooper();
      // Looper.prepare throws if the thread already has a looper, so it runs only when there is
      // none.
      if (Looper.myLooper() == null)
        Looper.prepare();
      this.a.addGpsStatusListener(this.gpsStatusListener);
      this.a.requestLocationUpdates("gps", minTime, minDistance, this.locationListener, mainLooper);
      this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.pollListener, mainLooper);
    }
    catch (SecurityException | IllegalArgumentException ex)
    {
      // No permission for GPS, or no GPS provider on the device: report the failure to the handler
      Message message = new Message();
      AMapLocation location = new AMapLocation("");
      location.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
      location.setProvider("gps");
      message.obj = location;
      message.what = 100;
      if (this.handler != null)
        this.handler.sendMessage(message);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  void b()
  {
    if (this.locationListener != null)
      this.a.removeUpdates(this.locationListener);
    if (this.gpsStatusListener != null)
      this.a.removeGpsStatusListener(this.gpsStatusListener);
    if (this.pollListener != null)
      this.a.removeUpdates(this.pollListener);
  }

  /**
   * Only the satellite-status and stopped events are handled; other events are ignored.
   */
  private void handleGpsStatus(int event, GpsStatus status)
  {
    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
    {
      int maxSatellites = status.getMaxSatellites();
      Iterator<GpsSatellite> satellites = status.getSatellites().iterator();
      int usedInFix = 0;
      // count the satellites used in the current fix
      while ((satellites.hasNext()) && (usedInFix <= maxSatellites))
      {
        if (satellites.next().usedInFix())
          usedInFix++;
      }
      // A fix using at least three satellites stamps e.i with the current elapsedRealtime.
      if (usedInFix >= 3)
        this.e.i = SystemClock.elapsedRealtime();
    }
    else if (event == GpsStatus.GPS_EVENT_STOPPED)
    {
      this.e.b(false);
    }
  }
}
