/*
 * Holds a cache entry built once from an expiry timestamp plus settings, policy and handler, and
 * tests expiry against a time the caller supplies.
 */
package app.cache;

public class ExpiringEntry implements CacheEntry {
   public final long expiresAt;
   public final Settings settings;
   public final CachePolicy policy;
   public final CacheHandler handler;

   public ExpiringEntry(long expiresAt, Settings settings, CachePolicy policy, CacheHandler handler, int firstExtra, int secondExtra) {
      this.expiresAt = expiresAt;
      this.settings = settings;
      this.policy = policy;
      this.handler = handler;
   }

   @Override
   public CachePolicy getPolicy() {
      return this.policy;
   }

   @Override
   public CacheHandler getHandler() {
      return this.handler;
   }

   public Settings getSettings() {
      return this.settings;
   }

   public long getExpiresAt() {
      return this.expiresAt;
   }

   /**
    * The comparison is strict, so expiresAt 100 with now 100 gives false, and now 101 gives true.
    */
   public boolean isExpired(long now) {
      boolean expired;
      if(this.expiresAt < now) {
         expired = true;
      } else {
         expired = false;
      }

      return expired;
   }
}
