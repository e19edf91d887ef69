package app.cache;

/**
 * The handler an entry is cached with; entries only hold it and hand it back.
 */
public interface CacheHandler {
}
