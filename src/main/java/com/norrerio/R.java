package com.norrerio;

public final class R {
  private R() {}
}
