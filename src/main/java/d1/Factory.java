package d1;

/**
 * Marker subtype of javax.inject.Provider with no members of its own.
 */
public interface Factory<T> extends javax.inject.Provider<T> {

}
