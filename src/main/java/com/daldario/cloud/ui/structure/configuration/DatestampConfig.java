/*
 * A mutable holder for the headers flag and the factory that formats them; both are set in the
 * constructor and can be replaced later.
 */
package com.daldario.cloud.ui.structure.configuration;

/**
 * Whether the chat shows day headers, and the factory of their text. Declared in Java, so the
 * factory is both a property and set through setDatestampFormatFactory for Kotlin callers.
 */
public class DatestampConfig {
  private boolean enabled;
  /**
   * May be null, because neither the constructor nor the setter checks it.
   */
  private DatestampFormatFactory datestampFormatFactory;

  public DatestampConfig(boolean enabled, DatestampFormatFactory datestampFormatFactory) {
    this.enabled = enabled;
    this.datestampFormatFactory = datestampFormatFactory;
  }

  /**
   * Named getEnabled rather than isEnabled, so Kotlin reads it as a property called enabled.
   */
  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public DatestampFormatFactory getDatestampFormatFactory() {
    return datestampFormatFactory;
  }

  public void setDatestampFormatFactory(DatestampFormatFactory datestampFormatFactory) {
    this.datestampFormatFactory = datestampFormatFactory;
  }
}
