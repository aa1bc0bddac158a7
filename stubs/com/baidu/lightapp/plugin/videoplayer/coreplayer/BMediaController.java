// Stand-in for the Baidu lightapp player SDK's media controller bar (not served here): a type only.
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

public class BMediaController {
}
