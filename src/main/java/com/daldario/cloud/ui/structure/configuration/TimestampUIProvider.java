/*
 * Holds one replaceable timestamp config, filled at construction with defaults read from the
 * context.
 */
package com.daldario.cloud.ui.structure.configuration;

import android.content.Context;
import androidx.core.content.ContextCompat;
import com.daldario.cloud.ui.R;
import java.util.Locale;

/**
 * Gives the style of the messages' time. Declared in Java, so its config is both a property and
 * set through setUiConfig for Kotlin callers.
 */
public class TimestampUIProvider {
  private TimestampConfig uiConfig;

  public TimestampUIProvider(Context context) {
    // Defaults: shown, the library's default date pattern, size 10, the semi-dark text colour, no
    // typeface, and the device locale at construction time.
    uiConfig = new TimestampConfig(true, new TimestampStyle(UiConfigurations.FeaturesDefaults.DefaultDatePattern, 10,
        ContextCompat.getColor(context, R.color.colorTextSemiDark), null, Locale.getDefault()));
  }

  public TimestampConfig getUiConfig() {
    return uiConfig;
  }

  /**
   * Replaces the whole config; its parts are immutable vals, so any change needs a new
   * TimestampConfig.
   */
  public void setUiConfig(TimestampConfig uiConfig) {
    this.uiConfig = uiConfig;
  }
}
