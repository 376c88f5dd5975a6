package com.selnovex.sphere.sdk;

public final class R {

  private R() {
  }
}
