/*
 * Provider that keeps the Context given to the factory method a and, on each get(), returns
 * HeartBeatInfoStorage.getInstance for it, so lookup waits until first needed.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

final class a_2 implements com.google.firebase.inject.Provider<HeartBeatInfoStorage> {
  private final Context a;

  private a_2(Context context) {
    this.a = context;
  }

  public static com.google.firebase.inject.Provider<HeartBeatInfoStorage> a(Context context) {
    return new a_2(context);
  }

  @Override
  public HeartBeatInfoStorage get() {
    return HeartBeatInfoStorage.getInstance(a);
  }
}
