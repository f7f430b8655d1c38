package com.example.ahnuea;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
