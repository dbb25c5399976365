/*
 * Connects React Native JavaScript to the Epassi wallet app. It opens the wallet through a deep
 * link and returns the wallet token. authorize stores the caller's promise and starts the wallet
 * with a fixed request code. The listener registered in the constructor matches the result by that
 * code and settles the stored promise with a map built by success or error. In the shown paths
 * promises are resolved, never rejected, and failures carry success false. A token that arrives
 * while no call waits is kept in savedToken and handed to the next authorize call without opening
 * the wallet.
 */
package com.norrerio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class EpassiModule extends ReactContextBaseJavaModule {
  private static final String TAG = "NorreRio";
  /**
   * Tags the wallet launch so the listener can ignore results meant for other callers of the same
   * context.
   */
  private static final int ACTIVITY_REQUEST_CODE = 73232;

  private final ReactApplicationContext reactContext;
  private Promise authorizationPromise;
  /**
   * Holds a token that arrived with no pending promise; the next authorize call returns it once
   * and clears it.
   */
  private String savedToken;

  public EpassiModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    // Field initializers run before this constructor body, so the listener is already set when it
    // is registered here.
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  @Override
  public String getName() {
    return "Epassi";
  }

  
  @ReactMethod
  public void authorize(String cid, String type, String apiKey, Promise promise) {
    Log.d(TAG, "Epassi authorize called for benefit " + type);
    // A held token answers this call directly and is cleared, so it is delivered once.
    if (savedToken != null) {
      promise.resolve(success(savedToken));
      savedToken = null;
      return;
    }
	
	String url = "fi.epassi://wallet/" + cid + "?type=" + type + "&api_key=" + apiKey;
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Stored before launching so the result listener can reach it; a later call overwrites it.
    authorizationPromise = promise;

    try {
      reactContext.startActivityForResult(intent, ACTIVITY_REQUEST_CODE, null);
    } catch(ActivityNotFoundException e) {
      Log.d(TAG, "Epassi app not installed");
      promise.resolve(error("EPASSI_NOT_INSTALLED", "Epassi application not installed"));
      authorizationPromise = null;
    }
  }

  public final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      if (requestCode != ACTIVITY_REQUEST_CODE) {
        Log.d(TAG, "Received activity result with wrong requestCode");
        return;
      }

      // Every code other than RESULT_OK, including cancellation, is reported as EPASSI_CANCELLED.
      if (resultCode != Activity.RESULT_OK) {
        Log.d(TAG, "Received activity result is not OK:" + resultCode);
        resolveWaitingWithError("EPASSI_CANCELLED", "Epassi authorization cancelled");
        return;
      }

      String token = data == null ? null : data.getStringExtra("epassi_wallet_token");
      if (token == null) {
        Log.d(TAG, "Activity result has no token");
        resolveWaitingWithError("EPASSI_NO_TOKEN", "Epassi returned no token");
        return;
      }

      Log.d(TAG, "Token received");

      // No call is waiting, so the token is kept for the next authorize.
      if (authorizationPromise == null) {
        Log.d(TAG, "No promise for return value");
        savedToken = token;
        return;
      }

      authorizationPromise.resolve(success(token));
      authorizationPromise = null;
    }
  };

  // A waiting call learns that no token came, with success false as for a missing wallet app.
  private void resolveWaitingWithError(String errorCode, String message) {
    if (authorizationPromise != null) {
      authorizationPromise.resolve(error(errorCode, message));
      authorizationPromise = null;
    }
  }

  /**
   * JavaScript receives {success: true, token}.
   */
  private ReadableMap success(String token) {
      WritableMap data = new WritableNativeMap();
      data.putBoolean("success", true);
      data.putString("token", token);
      return data;
  }

  /**
   * JavaScript receives {success: false, errorCode, errorMessage}.
   */
  private ReadableMap error(String errorCode, String message) {
      WritableMap data = new WritableNativeMap();
      data.putBoolean("success", false);
      data.putString("errorCode", errorCode);
      data.putString("errorMessage", message);
      return data;
  }
}
