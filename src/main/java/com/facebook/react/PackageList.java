/*
 * Builds the list of autolinked ReactPackage instances that is handed to the React Native host.
 */
package com.facebook.react;

import com.norrerio.EpassiPackage;
import com.rentavel.reactnativerequestreview.ReactNativeRequestReviewPackage;
import com.valdevo.NetaxeptPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages, as React Native's build generates this list for the app. The packages
 * that MainApplication adds by hand are not listed here.
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  /**
   * Each call creates new package instances in a new mutable ArrayList, so a caller can add
   * packages to it without affecting later results.
   */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new EpassiPackage(),
      new ReactNativeRequestReviewPackage(),
      new NetaxeptPackage()
    ));
  }
}
