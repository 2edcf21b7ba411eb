package com.gamesec;

/**
 * Game-side values (uid, game id, region, config...) that the collector asks for by key.
 */
public interface GameDataLoader {
    String query(String key);
}
