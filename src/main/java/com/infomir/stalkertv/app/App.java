/*
 * Stores itself in a static field and builds the app component in onCreate. Before that runs, both
 * getInstance and activityInjector return null. Every AndroidInjection.inject(activity) call in
 * the app is served by the injector kept here.
 */
package com.infomir.stalkertv.app;

import android.app.Activity;
import android.app.Application;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import unnamed.AppComponent;

/**
 * The application: keeps its one instance and the activity injector of the app's component.
 */
public class App extends Application implements HasActivityInjector {

  private static App instance;

  private DispatchingAndroidInjector<Activity> activityInjector;

  public static App getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    activityInjector = new AppComponent(this).activityInjector();
  }

  @Override
  public DispatchingAndroidInjector<Activity> activityInjector() {
    return activityInjector;
  }
}
