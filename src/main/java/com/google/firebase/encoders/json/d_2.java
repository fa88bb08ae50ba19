/*
 * Encoder registry in which each class maps to either an object encoder in a or a value encoder in
 * b, never both, because each registration removes the class from the other map. The constructor
 * preloads value encoders for String, Boolean and Date, and registerEncoder and g feed into l and
 * m. f returns a DataEncoder that passes the maps, the fallback encoder c and the null-handling
 * flag d to a JsonValueObjectEncoderContext on every encode. Because these are read at encode
 * time, registrations made after f was called still take effect.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoderContext;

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
public final class d_2 implements com.google.firebase.encoders.config.EncoderConfig {
  private static final com.google.firebase.encoders.ObjectEncoder<Object> e = a_2.b();
  /**
   * String and Boolean values are written straight through the context's add method.
   */
  private static final com.google.firebase.encoders.ValueEncoder<String> f = (value, valueEncoderContext) -> valueEncoderContext.add(value);
  private static final com.google.firebase.encoders.ValueEncoder<Boolean> g = (value, valueEncoderContext) -> valueEncoderContext.add(value);
  private static final b_2 h = new b_2();

  private final Map<Class<?>, com.google.firebase.encoders.ObjectEncoder<?>> a;
  private final Map<Class<?>, com.google.firebase.encoders.ValueEncoder<?>> b;
  /**
   * Fallback encoder handed to the JSON context; it is set only in the constructor.
   */
  private com.google.firebase.encoders.ObjectEncoder<Object> c;
  /**
   * Flag for ignoring null values; it stays false until h changes it.
   */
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
  public com.google.firebase.encoders.config.EncoderConfig registerEncoder(Class clazz, com.google.firebase.encoders.ObjectEncoder objectEncoder) {
    this.l(clazz, objectEncoder);
    return this;
  }

  @Override
  public com.google.firebase.encoders.config.EncoderConfig registerEncoder(Class clazz, com.google.firebase.encoders.ValueEncoder valueEncoder) {
    this.m(clazz, valueEncoder);
    return this;
  }

  /**
   * The configurator calls registerEncoder back on this same instance.
   */
  public d_2 g(com.google.firebase.encoders.config.Configurator configurator) {
    configurator.configure(this);
    return this;
  }

  public <T> d_2 l(Class<T> clazz, com.google.firebase.encoders.ObjectEncoder<? super T> objectEncoder) {
    this.a.put(clazz, objectEncoder);
    // Removing the class from b keeps it in one map only. For example, an object encoder
    // registered for Date here replaces the preloaded Date value encoder.
    this.b.remove(clazz);
    return this;
  }

  public <T> d_2 m(Class<T> clazz, com.google.firebase.encoders.ValueEncoder<? super T> valueEncoder) {
    this.b.put(clazz, valueEncoder);
    this.a.remove(clazz);
    return this;
  }

  public d_2 h(boolean ignoreNullValues) {
    this.d = ignoreNullValues;
    return this;
  }

  public com.google.firebase.encoders.DataEncoder f() {
    return new com.google.firebase.encoders.DataEncoder() {
      @Override
      public String encode(Object obj){
        StringWriter stringWriter = new StringWriter();

        try {
          // An IOException is swallowed, and whatever text was written up to that point is
          // returned.
          this.encode(obj, stringWriter);
        } catch (IOException e) {}

        return stringWriter.toString();
      }

      @Override
      public void encode(Object obj, Writer writer) throws IOException {
        JsonValueObjectEncoderContext encoderContext = new JsonValueObjectEncoderContext(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
        // The root object is added first and the context closed afterwards; the output is complete
        // only after close.
        encoderContext.add(obj, false);
        encoderContext.close();
      }
    };
  }

  /** Writes dates as UTC timestamps. The one formatter is shared, so its use is synchronized. */
  private static final class b_2 implements com.google.firebase.encoders.ValueEncoder<Date> {
    private static final DateFormat a;

    static {
      // Locale.US keeps the digits in ASCII form. The Z is a quoted literal, which matches the
      // output only because the zone is set to UTC below.
      a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext valueEncoderContext) throws IOException {
      String formatted;
      synchronized (a) {
        formatted = a.format(date);
      }
      valueEncoderContext.add(formatted);
    }
  }
}
