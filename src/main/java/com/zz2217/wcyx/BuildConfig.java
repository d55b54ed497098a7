package com.zz2217.wcyx;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
