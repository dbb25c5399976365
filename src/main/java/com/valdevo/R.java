package com.valdevo;

public final class R {
  private R() {}

  public static final class layout {
    public static int activity_netaxept_listener = 2131558432;

    private layout() {}
  }
}
