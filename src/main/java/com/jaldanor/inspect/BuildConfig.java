package com.jaldanor.inspect;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
