// Stand-in for react-native-navigation's NavigationApplication: an Application that is a ReactApplication.
package com.reactnativenavigation

import android.app.Application
import com.facebook.react.ReactApplication

abstract class NavigationApplication : Application(), ReactApplication
