/*
 * Static helpers that register AndroidX activity-result launchers for the Nets PIA card and
 * Paytrail flows. Each helper casts the activity to AppCompatActivity, so any other activity type
 * throws ClassCastException. AndroidX requires this registration before the activity reaches
 * STARTED. The caller launches the returned launcher later, and the callback receives the
 * ProcessResult.
 */
package com.valdevo;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import eu.nets.pia.ProcessResult;
import eu.nets.pia.card.CardProcessActivityLauncherInput;
import eu.nets.pia.card.CardProcessActivityResultContract;
import eu.nets.pia.card.PaytrailActivityLauncherInput;
import eu.nets.pia.card.PaytrailActivityResultContract;

public class NetaxeptJava {
  public static ActivityResultLauncher<CardProcessActivityLauncherInput> getCardActivityResultLauncher(Activity activity,
      ActivityResultCallback<ProcessResult> callback) {
    return ((AppCompatActivity) activity).registerForActivityResult(new CardProcessActivityResultContract(), callback);
  }

  public static ActivityResultLauncher<PaytrailActivityLauncherInput> getPaytrailActivityResultLauncher(Activity activity,
      ActivityResultCallback<ProcessResult> callback) {

    return ((AppCompatActivity) activity).registerForActivityResult(new PaytrailActivityResultContract(), callback);
  }

  /**
   * Uses the same contract as the card launcher; it differs only in how the caller uses it.
   */
  public static ActivityResultLauncher<CardProcessActivityLauncherInput> getCardTokenActivityResultLauncher(Activity activity,
      ActivityResultCallback<ProcessResult> callback) {
    return ((AppCompatActivity) activity).registerForActivityResult(new CardProcessActivityResultContract(), callback);
  };

}
