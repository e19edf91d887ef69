package d1;

/**
 * Provider that gets an instance from its delegate once and memoizes it.
 */
public final class a_2<T> implements javax.inject.Provider<T> {
  /**
   * Sentinel meaning no instance has been computed yet; null cannot serve that role because it may
   * be a valid result.
   */
  private static final Object c = new Object();

  private volatile javax.inject.Provider<T> a;
  private volatile Object b = c;

  private a_2(javax.inject.Provider<T> delegate) {
    this.a = delegate;
  }

  @SuppressWarnings("unchecked") // cast only happens when result is of type T.
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> a(P delegate) {

    java.util.Objects.requireNonNull(delegate);
    // An already-memoizing delegate is returned as it is, so it is never wrapped twice.
    if (delegate instanceof a_2) {
      return delegate;
    }
    return new a_2<T>(delegate);
  }

  /**
   * Checks that the double-check idiom does not lead to an internally inconsistent state.
   */
  public static Object b(Object oldInstance, Object newInstance) {
    // Any value other than the sentinel means a nested get() has already stored a result while the
    // delegate ran; a different result here is rejected.
    boolean isRecursive = oldInstance != c && oldInstance != newInstance;
    if (isRecursive) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + oldInstance + " & " + newInstance + ". This is likely "
          + "due to a circular dependency.");
    }
    return newInstance;
  }

  /**
   * Get the memoized instance. Uses double-check idiom with volatile for performance.
   * The same object will always be returned by {@code .get()}.
   */
  @Override
  @SuppressWarnings("unchecked") // cast only happens when result is of type T.
  public T get() {
    Object result = b;
    if (result == c) {
      synchronized (this) {
        // Re-read under the lock so only one thread calls the delegate.
        result = b;
        if (result == c) {
          result = a.get();
          b = b(b, result);
          /* Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC. */
          a = null;
        }
      }
    }
    return (T) result;
  }

}
