package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.s;

/** Combines the per-policy and the global check into one status. */
public class c_2 implements d_2 {
  private com.google.firebase.m.a_2<e_2> a;

  private c_2(Context context) {
    this(new s(com.google.firebase.l.a_2.a(context)));
  }

  c_2(com.google.firebase.m.a_2<e_2> provider) {
    this.a = provider;
  }

  public static com.google.firebase.components.d_2<d_2> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(d_2.class);
    builder.b(n.g(Context.class));
    builder.f(container -> new c_2(container.a(Context.class)));
    return builder.d();
  }

  @Override
  public d_2.a_2 a(String policyName) {
    long millis = System.currentTimeMillis();

    boolean sdkLimited = this.a.get().c(policyName, millis);
    boolean globalLimited = this.a.get().b(millis);

    d_2.a_2 result;

    if (sdkLimited && globalLimited) {
      result = d_2.a_2.COMBINED;
    } else if (globalLimited) {
      result = d_2.a_2.GLOBAL;
    } else if (sdkLimited) {
      result = d_2.a_2.SDK;
    } else {
      result = d_2.a_2.NONE;
    }

    return result;
  }

}
