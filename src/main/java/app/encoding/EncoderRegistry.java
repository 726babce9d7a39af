/*
 * Fluent encoder registration by class, returning the self-typed registry for chaining.
 */
package app.encoding;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
  <U> T registerEncoder(Class<U> cls, com.google.firebase.encoders.ObjectEncoder<? super U> encoder);
}
