// Stand-in for react-native-navigation's NavigationReactNativeHost.
package com.reactnativenavigation.react

import com.facebook.react.defaults.DefaultReactNativeHost
import com.reactnativenavigation.NavigationApplication

abstract class NavigationReactNativeHost(application: NavigationApplication) : DefaultReactNativeHost(application)
