package app.cache;

/**
 * The policy an entry is cached under; entries only hold it and hand it back.
 */
public interface CachePolicy {
}
