/*
 * Application subclass that installs multidex, starts Crashlytics through Fabric and keeps a
 * static reference to itself. Through getInstance, other code reads the ads-removed flag, which
 * starts false, and sets or reads a shared SingleLocationListener.
 */
package biz.talronix.qibla;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import biz.talronix.qibla.location.SingleLocationListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

  @Override protected void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);
    // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
    // before any other app code runs.
    MultiDex.install(this);
  }

  @Override public void onCreate()
  {
    super.onCreate();

    Fabric.with(this, new Crashlytics());

    // getInstance returns null until this line has run.
    instance = this;
  }
  public static App getInstance()
  {
    return instance;
  }

  public boolean isAdsRemoved()
  {
    return adsRemoved;
  }

  public void setAdsRemoved(final boolean adsRemoved)
  {
    this.adsRemoved = adsRemoved;
  }

  public void setLocationSource(final SingleLocationListener source)
  {
    locationSource = source;
  }

  public SingleLocationListener getLocationSource()
  {
    return locationSource;
  }

  private static App instance = null;

  private boolean adsRemoved = false;

  private SingleLocationListener locationSource;
}
