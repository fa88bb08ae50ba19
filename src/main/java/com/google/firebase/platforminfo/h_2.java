/*
 * Builds set components of LibraryVersion. a fixes the version when called, while b defers it to a
 * factory that extracts the version from the Context when the component is created.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h_2 {
  public static com.google.firebase.components.Component<?> a(String libraryName, String version) {
    return com.google.firebase.components.Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  public static com.google.firebase.components.Component<?> b(String libraryName, a_2<Context> extractor) {
    com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.intoSetBuilder(LibraryVersion.class);
    // The Context dependency is declared so the container can supply it to the g_2 factory.
    builder.add(Dependency.required(Context.class));
    builder.factory(g_2.b(libraryName, extractor));
    return builder.build();
  }

  /** Extracts the library version from the context at runtime. */
  public interface a_2<T> {
    String a(T context);
  }
}
