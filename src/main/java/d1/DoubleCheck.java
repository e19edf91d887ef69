package d1;

/**
 * Provider that gets an instance from its delegate once and memoizes it.
 */
public final class DoubleCheck<T> implements javax.inject.Provider<T> {
  /**
   * Sentinel meaning no instance has been computed yet; null cannot serve that role because it may
   * be a valid result.
   */
  private static final Object UNINITIALIZED = new Object();

  /**
   * Volatile because get clears it after first use.
   */
  private volatile javax.inject.Provider<T> provider;
  /**
   * Volatile so the unlocked read in get sees a fully stored instance.
   */
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(javax.inject.Provider<T> delegate) {
    this.provider = delegate;
  }

  @SuppressWarnings("unchecked") // cast only happens when result is of type T.
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P delegate) {

    // A null delegate fails here, when it is wrapped, not later in get.
    java.util.Objects.requireNonNull(delegate);
    // An already-memoizing delegate is returned as it is, so it is never wrapped twice.
    if (delegate instanceof DoubleCheck) {
      return delegate;
    }
    return new DoubleCheck<T>(delegate);
  }

  /**
   * Checks that the double-check idiom does not lead to an internally inconsistent state.
   */
  public static Object reentrantCheck(Object oldInstance, Object newInstance) {
    // Any value other than the sentinel means a nested get() has already stored a result while the
    // delegate ran; a different result here is rejected.
    boolean isRecursive = oldInstance != UNINITIALIZED && oldInstance != newInstance;
    if (isRecursive) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + oldInstance + " & " + newInstance + ". This is likely "
          + "due to a circular dependency.");
    }
    // A nested call that returned the very same object is accepted.
    return newInstance;
  }

  /**
   * Get the memoized instance. Uses double-check idiom with volatile for performance.
   * The same object will always be returned by {@code .get()}.
   */
  @Override
  @SuppressWarnings("unchecked") // cast only happens when result is of type T.
  public T get() {
    // Lock-free fast path once the instance is set.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock so only one thread calls the delegate.
        result = instance;
        if (result == UNINITIALIZED) {
          // The lock is reentrant, so the delegate may call get on this same provider recursively.
          result = provider.get();
          // This reads the field again, not the local, so a value stored by a nested call is
          // compared with this result.
          instance = reentrantCheck(instance, result);
          /* Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC. */
          provider = null;
        }
      }
    }
    return (T) result;
  }

}
