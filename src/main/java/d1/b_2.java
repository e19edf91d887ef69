package d1;

/**
 * Marker subtype of c7.a_2 with no members of its own.
 */
public interface b_2<T> extends c7.a_2<T> {

}
