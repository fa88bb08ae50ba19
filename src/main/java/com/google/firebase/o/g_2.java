package com.google.firebase.o;

import android.content.Context;

final class g_2 implements com.google.firebase.components.g_2 {
  private final String a;
  private final h_2.a_2 b;

  private g_2(String libraryName, h_2.a_2 extractor) {
    this.a = libraryName;
    this.b = extractor;
  }

  public static com.google.firebase.components.g_2 b(String libraryName, h_2.a_2 extractor) {
    return new g_2(libraryName, extractor);
  }

  @Override
  public Object a(com.google.firebase.components.e_2 componentContainer) {
    return f_2.a(this.a, this.b.a((Context) componentContainer.a(Context.class)));
  }
}
