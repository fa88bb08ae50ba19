package com.google.firebase.platforminfo;

public final class e_2 {
  /** Returns null when the version class is not on the classpath. */
  public static String a() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
