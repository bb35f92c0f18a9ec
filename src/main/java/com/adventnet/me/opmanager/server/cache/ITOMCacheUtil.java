/*
 * Looks keys up in named maps held inside a concurrent map of maps; a map that is missing is
 * created empty the first time its name is used.
 */
package com.adventnet.me.opmanager.server.cache;

import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Named caches; "userIdcache" loads each user's API key from the database on first use.
public class ITOMCacheUtil {
    private static final ITOMCacheUtil instance = new ITOMCacheUtil();
    private final Map<String, Map<Object, Object>> caches = new ConcurrentHashMap<>();

    public static ITOMCacheUtil getInstance() {
        return instance;
    }

    public Object get(String cacheName, Object key) {
        Map<Object, Object> cache = caches.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<>());
        // When the user has no row, getRow returns an empty map, so nothing is cached and the next
        // call queries again; any other cache name simply returns null for a missing key.
        if (!cache.containsKey(key) && "userIdcache".equals(cacheName)) {
            String apiKey = OpManagerDBUtil.getRow("SELECT APIKEY FROM UserAPIKey WHERE USERID=?", key).get("APIKEY");
            if (apiKey != null) {
                cache.put(key, new OpManagerAPICache(apiKey));
            }
        }
        return cache.get(key);
    }
}
