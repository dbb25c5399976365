package com.rentavel.reactnativerequestreview;

public final class R {
  private R() {}
}
