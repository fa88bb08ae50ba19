package com.google.firebase.j.h;

/** Fallback encoder used when no encoder is registered for a type. */
final class a_2 implements com.google.firebase.j.c_2<Object> {
  private static final a_2 a = new a_2();

  private a_2() {}

  public static com.google.firebase.j.c_2<Object> b() {
    return a;
  }

  @Override
  public void a(Object obj, com.google.firebase.j.d_2 objectEncoderContext) {
    throw new com.google.firebase.j.b_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
