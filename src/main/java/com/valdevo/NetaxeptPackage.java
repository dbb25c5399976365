/*
 * Gives React Native one NetaxeptModule, built on the application context it is handed, each time
 * the package is asked for its native modules. It adds no view managers, so the package brings a
 * bridge module and no native UI components.
 */
package com.valdevo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NetaxeptPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Registers the native module that is exposed to JavaScript as "Netaxept".
    return Arrays.<NativeModule>asList(new NetaxeptModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
