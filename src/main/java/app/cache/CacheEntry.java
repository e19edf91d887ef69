/*
 * Contract of a cache entry: it exposes its policy and handler.
 */
package app.cache;

public interface CacheEntry {
   CachePolicy getPolicy();

   CacheHandler getHandler();
}
