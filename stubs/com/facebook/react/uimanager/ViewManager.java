// Stand-in for React Native's ViewManager: used only as a type here.
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
