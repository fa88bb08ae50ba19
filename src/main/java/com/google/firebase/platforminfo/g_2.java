/*
 * Component factory that takes the Context from the container, passes it to the extractor, and
 * builds a LibraryVersion from the stored library name and the returned version.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

final class g_2 implements com.google.firebase.components.ComponentFactory {
  private final String a;
  private final h_2.a_2 b;

  private g_2(String libraryName, h_2.a_2 extractor) {
    this.a = libraryName;
    this.b = extractor;
  }

  public static com.google.firebase.components.ComponentFactory b(String libraryName, h_2.a_2 extractor) {
    return new g_2(libraryName, extractor);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    return LibraryVersion.create(this.a, this.b.a((Context) componentContainer.get(Context.class)));
  }
}
