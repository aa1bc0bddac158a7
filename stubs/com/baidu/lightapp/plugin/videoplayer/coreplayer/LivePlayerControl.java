// Stand-in for the Baidu lightapp live player (the SDK jar and its native decoder are not served here): it
// decodes nothing; it takes the path, keeps its status and reports each change, with a debug line naming
// the path, to the listener on the caller's thread.
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

public class LivePlayerControl {
    public enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_INIT, PLAYER_STOPPED
    }

    public enum CACHE_STATUS {
        CACHE_START, CACHE_END
    }

    private LivePlayerControllerListener listener;
    private PLAYER_STATUS status = PLAYER_STATUS.PLAYER_IDLE;
    private String path;

    public void setControllerListener(LivePlayerControllerListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void setLogLevel(Constants.LOGLEVEL level) {
    }

    public PLAYER_STATUS playerstatus() {
        return status;
    }

    public void start() {
        if (path == null || path.length() == 0) {
            if (listener != null) {
                listener.onError(-1);
            }
            return;
        }
        report(PLAYER_STATUS.PLAYER_INIT);
        if (listener != null) {
            listener.onDebugInfoUpdate("play " + path);
        }
    }

    public void close() {
        report(PLAYER_STATUS.PLAYER_STOPPED);
    }

    public void exit() {
        report(PLAYER_STATUS.PLAYER_IDLE);
    }

    private void report(PLAYER_STATUS next) {
        if (status != next) {
            status = next;
            if (listener != null) {
                listener.onPlayStatusChanged(next, 0, 0);
            }
        }
    }
}
