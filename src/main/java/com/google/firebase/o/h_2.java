package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.n;

public class h_2 {
  public static com.google.firebase.components.d_2<?> a(String libraryName, String version) {
    return com.google.firebase.components.d_2.g(f_2.a(libraryName, version), f_2.class);
  }

  public static com.google.firebase.components.d_2<?> b(String libraryName, a_2<Context> extractor) {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f_2.class);
    builder.b(n.g(Context.class));
    builder.f(g_2.b(libraryName, extractor));
    return builder.d();
  }

  /** Extracts the library version from the context at runtime. */
  public interface a_2<T> {
    String a(T context);
  }
}
