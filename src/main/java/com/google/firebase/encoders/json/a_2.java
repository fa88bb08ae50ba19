package com.google.firebase.encoders.json;

/** Fallback encoder used when no encoder is registered for a type. */
final class a_2 implements com.google.firebase.encoders.ObjectEncoder<Object> {
  private static final a_2 a = new a_2();

  private a_2() {}

  public static com.google.firebase.encoders.ObjectEncoder<Object> b() {
    return a;
  }

  @Override
  public void encode(Object obj, com.google.firebase.encoders.ObjectEncoderContext objectEncoderContext) {
    throw new com.google.firebase.encoders.EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
