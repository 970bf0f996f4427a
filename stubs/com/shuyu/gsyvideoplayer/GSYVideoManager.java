// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): only the members this app
// calls, playing through the platform VideoView.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows the players that have started playing (weakly, so their screens can go away) and stops
 * them all on request.
 */
public final class GSYVideoManager {

    private static final Set<StandardGSYVideoPlayer> PLAYERS =
            Collections.newSetFromMap(new WeakHashMap<StandardGSYVideoPlayer, Boolean>());

    private GSYVideoManager() {
    }

    public static synchronized void trackPlayer(StandardGSYVideoPlayer player) {
        PLAYERS.add(player);
    }

    public static synchronized void releaseAllVideos() {
        for (StandardGSYVideoPlayer player : new ArrayList<>(PLAYERS)) {
            player.release();
        }
        PLAYERS.clear();
    }
}
