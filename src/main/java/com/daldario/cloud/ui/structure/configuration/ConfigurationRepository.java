/*
 * Pairs chat settings with the chat's UI providers, both replaceable at any time, and answers
 * feature checks by asking the current settings. The generic type lets callers get their concrete
 * settings type back from getChatSettings without casting.
 */
package com.daldario.cloud.ui.structure.configuration;

import com.daldario.cloud.integration.core.configuration.ChatSettings;
import com.daldario.cloud.integration.core.configuration.EnalabilityValidator;

/**
 * The settings of a chat and the UI configuration it is shown with. Declared in Java, so Kotlin
 * callers may use both the property and the getter/setter forms.
 */
public class ConfigurationRepository<T extends ChatSettings> implements EnalabilityValidator {
  private T chatSettings;
  private ChatUIProvider uiConfiguration;

  /**
   * Neither argument is checked, so either may be null.
   */
  public ConfigurationRepository(T chatSettings, ChatUIProvider uiConfiguration) {
    this.chatSettings = chatSettings;
    this.uiConfiguration = uiConfiguration;
  }

  public T getChatSettings() {
    return chatSettings;
  }

  public void setChatSettings(T chatSettings) {
    this.chatSettings = chatSettings;
  }

  public ChatUIProvider getUiConfiguration() {
    return uiConfiguration;
  }

  public void setUiConfiguration(ChatUIProvider uiConfiguration) {
    this.uiConfiguration = uiConfiguration;
  }

  /** The UI configuration, or null while none is set. */
  public ChatUIProvider getSafeUiConfiguration() {
    return uiConfiguration;
  }

  /** The settings' answer for the feature; the fallback when the settings don't know it. */
  @Override
  public Boolean isEnabled(String name, Boolean fallback, Object extraData) {
    // With no settings the answer stays null and the fallback decides; extraData is not read.
    Boolean enabled = chatSettings != null ? chatSettings.isEnabled(name) : null;
    // A null answer from the settings also falls back. Settings answering false give false even
    // when the fallback is true, and a null fallback can make the result null.
    return enabled != null ? enabled : fallback;
  }
}
