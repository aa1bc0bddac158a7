// Stand-in for the Baidu camera SDK's user message (com.baidu.baiducam.camapi.BdUserMsg): the command a BaiduCam
// relays to a device, with the fields the app fills.
package com.baidu.baiducam.camapi;

public class BdUserMsg {
    public String cmd;
    public String userData;
    public String devType;
    public String devId;
}
