// Stand-in for React Native's bridgeless ReactHost: used only as a type here.
package com.facebook.react

interface ReactHost
