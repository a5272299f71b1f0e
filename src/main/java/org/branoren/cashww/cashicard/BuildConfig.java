package org.branoren.cashww.cashicard;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
