/*
 * Keeps app-wide state: the singleton instance set in onCreate, the current MainActivity whose
 * screen size is saved to Settings as "h" and "w", a GoogleTracker started at creation, a lazily
 * created AppLogger closed on terminate, and the guidanceShown flag passed between MainActivity
 * and the guide.
 */
package com.vallebex.video;

import android.app.Application;
import android.util.DisplayMetrics;

import com.vallebex.video.support.AppLogger;
import com.vallebex.video.support.GoogleTracker;
import com.vallebex.video.support.Settings;

public class VallebexApplication extends Application
{
  private static VallebexApplication instance;
  private MainActivity mainActivity;
  private GoogleTracker analyticsHelper;
  private AppLogger logger = null;
  /**
   * Set by MainActivity before it starts the guide, and cleared by GuidancePageListener when it
   * starts MainActivity.
   */
  boolean guidanceShown = false;

  public static VallebexApplication getInstance()
  {
    return instance;
  }

  public final void setMainActivity(MainActivity activity)
  {
    this.mainActivity = activity;
    DisplayMetrics metrics = new DisplayMetrics();
    this.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    Settings.setSetting("h", height);
    Settings.setSetting("w", width);
  }

  public final MainActivity getMainActivity()
  {
    return this.mainActivity;
  }

  public final AppLogger getLogger()
  {
    // The logger is created on the first call and reused afterwards, so setupFileLogging runs once
    // for it.
    if (this.logger != null)
      return this.logger;
    this.logger = new AppLogger();
    this.logger.setupFileLogging();
    return this.logger;
  }

  public final GoogleTracker getAnalyticsHelper()
  {
    return this.analyticsHelper;
  }

  @Override
  public void onCreate()
  {
    // Settings.init and the tracker setup run only while no instance has been stored, so they
    // happen once.
    if (instance == null)
    {
      super.onCreate();
      instance = this;
      Settings.init(this);
      this.analyticsHelper = new GoogleTracker(this);
      this.analyticsHelper.initTracker();
    }
  }

  @Override
  public void onTerminate()
  {
    // Goes through getLogger, so a logger is created here if none existed yet.
    getLogger().closeFileHandler();
    super.onTerminate();
  }
}
