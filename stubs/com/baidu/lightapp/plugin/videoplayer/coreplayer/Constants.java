// Stand-in for the Baidu lightapp player SDK's constants (not served here): the log levels the app sets.
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

public class Constants {
    public enum LOGLEVEL {
        LOG_LEVEL_E
    }
}
