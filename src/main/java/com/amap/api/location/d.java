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
  private final GpsStatus.Listener g = new g(this);
  Context f;
  a.a_2 d;
  a e;
  public LocationManager a = null;
  LocationListener c = new f(this);
  LocationListener b = new e(this);

  d(Context paramContext, LocationManager paramLocationManager, a.a_2 paramHandler, a paramTracker)
  {
    this.f = paramContext;
    this.a = paramLocationManager;
    this.e = paramTracker;
    this.d = paramHandler;
  }

  // Entry point for the GPS status listener.
  static void access$5700(d paramd, int paramInt, GpsStatus paramGpsStatus)
  {
    paramd.a(paramInt, paramGpsStatus);
  }

  void a()
  {
  }

  /**
   * Registers the GPS status listener and two GPS location listeners whose callbacks run on the
   * main looper. Listener c uses the caller's interval and distance; listener b always polls every
   * 5000 ms with no minimum distance.
   */
  void a(long paramLong, float paramFloat)
  {
    try
    {
      Looper localLooper = this.f.getMainLooper();
      // Looper.prepare throws if the thread already has a looper, so it runs only when there is
      // none.
      if (Looper.myLooper() == null)
        Looper.prepare();
      this.a.addGpsStatusListener(this.g);
      this.a.requestLocationUpdates("gps", paramLong, paramFloat, this.c, localLooper);
      this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.b, localLooper);
    }
    catch (SecurityException | IllegalArgumentException localException)
    {
      // No permission for GPS, or no GPS provider on the device: report the failure to the handler
      Message localMessage = new Message();
      AMapLocation localAMapLocation = new AMapLocation("");
      localAMapLocation.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
      localAMapLocation.setProvider("gps");
      localMessage.obj = localAMapLocation;
      localMessage.what = 100;
      if (this.d != null)
        this.d.sendMessage(localMessage);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }

  void b()
  {
    if (this.c != null)
      this.a.removeUpdates(this.c);
    if (this.g != null)
      this.a.removeGpsStatusListener(this.g);
    if (this.b != null)
      this.a.removeUpdates(this.b);
  }

  /**
   * 4 and 2 are GpsStatus.GPS_EVENT_SATELLITE_STATUS and GPS_EVENT_STOPPED; other events are
   * ignored.
   */
  private void a(int paramInt, GpsStatus paramGpsStatus)
  {
    if (paramInt == 4)
    {
      int i = paramGpsStatus.getMaxSatellites();
      Iterator<GpsSatellite> localIterator = paramGpsStatus.getSatellites().iterator();
      int j = 0;
      // count the satellites used in the current fix
      while ((localIterator.hasNext()) && (j <= i))
      {
        if (localIterator.next().usedInFix())
          j++;
      }
      // A fix using at least three satellites stamps e.i with the current elapsedRealtime.
      if (j >= 3)
        this.e.i = SystemClock.elapsedRealtime();
    }
    else if (paramInt == 2)
    {
      this.e.b(false);
    }
  }
}
