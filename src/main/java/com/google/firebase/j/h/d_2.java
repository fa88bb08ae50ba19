package com.google.firebase.j.h;

import com.google.firebase.j.f_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Builds an encoder from the registered object and value encoders. */
public final class d_2 implements com.google.firebase.j.g.b_2 {
  private static final com.google.firebase.j.c_2<Object> e = a_2.b();
  private static final com.google.firebase.j.e_2<String> f = (value, valueEncoderContext) -> valueEncoderContext.d(value);
  private static final com.google.firebase.j.e_2<Boolean> g = (value, valueEncoderContext) -> valueEncoderContext.e(value);
  private static final b_2 h = new b_2();

  private final Map<Class<?>, com.google.firebase.j.c_2<?>> a;
  private final Map<Class<?>, com.google.firebase.j.e_2<?>> b;
  private com.google.firebase.j.c_2<Object> c;
  private boolean d;

  public d_2() {
    this.a = new HashMap();
    this.b = new HashMap();
    this.c = e;
    this.d = false;
    this.m(String.class, f);
    this.m(Boolean.class, g);
    this.m(Date.class, h);
  }

  @Override
  public com.google.firebase.j.g.b_2 a(Class clazz, com.google.firebase.j.c_2 objectEncoder) {
    this.l(clazz, objectEncoder);
    return this;
  }

  public d_2 g(com.google.firebase.j.g.a_2 configurator) {
    configurator.a(this);
    return this;
  }

  public <T> d_2 l(Class<T> clazz, com.google.firebase.j.c_2<? super T> objectEncoder) {
    this.a.put(clazz, objectEncoder);
    this.b.remove(clazz);
    return this;
  }

  public <T> d_2 m(Class<T> clazz, com.google.firebase.j.e_2<? super T> valueEncoder) {
    this.b.put(clazz, valueEncoder);
    this.a.remove(clazz);
    return this;
  }

  public d_2 h(boolean ignoreNullValues) {
    this.d = ignoreNullValues;
    return this;
  }

  public com.google.firebase.j.a_2 f() {
    return new com.google.firebase.j.a_2() {
      @Override
      public String a(Object obj){
        StringWriter stringWriter = new StringWriter();

        try {
          this.b(obj, stringWriter);
        } catch (IOException e) {}

        return stringWriter.toString();
      }

      @Override
      public void b(Object obj, Writer writer) throws IOException {
        e_2 encoderContext = new e_2(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
        encoderContext.i(obj, false);
        encoderContext.r();
      }
    };
  }

  /** Writes dates as UTC timestamps. */
  private static final class b_2 implements com.google.firebase.j.e_2<Date> {
    private static final DateFormat a;

    static {
      a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, f_2 valueEncoderContext) throws IOException {
      valueEncoderContext.d(a.format(date));
    }
  }
}
