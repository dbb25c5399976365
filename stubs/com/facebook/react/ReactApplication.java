// Stand-in for React Native's ReactApplication (React Native is the host that loads this app's code and cannot run here).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();

  ReactHost getReactHost();
}
