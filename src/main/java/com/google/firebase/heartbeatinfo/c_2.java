/*
 * Heartbeat component: b registers a factory that needs a Context, and the storage is reached
 * through a provider on each query. getHeartBeatCode asks the storage two questions at one
 * timestamp and maps the two answers to one of four codes. The other two methods return
 * already-completed tasks without touching the storage.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

/** Combines the per-policy and the global check into one status. */
public class c_2 implements HeartBeatInfo {
  private com.google.firebase.inject.Provider<HeartBeatInfoStorage> a;

  private c_2(Context context) {
    this(new Lazy(com.google.firebase.heartbeatinfo.a_2.a(context)));
  }

  c_2(com.google.firebase.inject.Provider<HeartBeatInfoStorage> provider) {
    this.a = provider;
  }

  public static com.google.firebase.components.Component<HeartBeatInfo> b() {
    com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(container -> new c_2(container.get(Context.class)));
    return builder.build();
  }

  @Override
  public HeartBeatInfo.HeartBeat getHeartBeatCode(String policyName) {
    // One timestamp serves both checks, so they judge the same moment.
    long millis = System.currentTimeMillis();

    boolean sdkLimited = this.a.get().shouldSendSdkHeartBeat(policyName, millis);
    boolean globalLimited = this.a.get().shouldSendGlobalHeartBeat(millis);

    HeartBeatInfo.HeartBeat result;

    // Both true gives COMBINED, only the global check gives GLOBAL, only the policy check gives
    // SDK, and neither gives NONE.
    if (sdkLimited && globalLimited) {
      result = HeartBeatInfo.HeartBeat.COMBINED;
    } else if (globalLimited) {
      result = HeartBeatInfo.HeartBeat.GLOBAL;
    } else if (sdkLimited) {
      result = HeartBeatInfo.HeartBeat.SDK;
    } else {
      result = HeartBeatInfo.HeartBeat.NONE;
    }

    return result;
  }

  /** No heartbeat consumers are registered with this component, so nothing is stored. */
  @Override
  public com.google.android.gms.tasks.Task<Void> storeHeartBeatInfo(String heartBeatTag) {
    return com.google.android.gms.tasks.Tasks.forResult(null);
  }

  @Override
  public com.google.android.gms.tasks.Task<java.util.List<HeartBeatResult>> getAndClearStoredHeartBeatInfo() {
    // Returns a new empty list on every call.
    return com.google.android.gms.tasks.Tasks.forResult(new java.util.ArrayList<>());
  }

}
