// Stand-in for the Baidu lightapp player SDK's listener interface (not served here).
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

public interface LivePlayerControllerListener {
    void onPlayStatusChanged(LivePlayerControl.PLAYER_STATUS status, int nPTS, int nDTS);

    void onCacheStatusChanged(LivePlayerControl.CACHE_STATUS status);

    void onCachingUpdate(int position);

    void onError(int what);

    void onDebugInfoUpdate(String info);

    void onPositionUpdate(int position);

    void onDurationUpdate(int duration);
}
