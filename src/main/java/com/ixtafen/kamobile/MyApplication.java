package com.ixtafen.kamobile;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

public class MyApplication extends Application {
  @Override
  public void onCreate() {
    // Runs once per process, before any activity is created.
    super.onCreate();

    // The first argument is the Application Context
    // The second argument is your TestFlight app token.
    TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");
  }
}
