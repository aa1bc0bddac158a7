/*
 * Mutable holder for an error code and message, passed into a callee to be filled and read back
 * through the getters.
 */
package com.cms.iermu.baidu;

public class pcsErr {
    private int iErrCode;
    private String strErr;

    public pcsErr(int errCode, String err){
        this.iErrCode = errCode;
        this.strErr = err;
    }

    public void  setErrValue(int iErrCode, String strErr){
        this.iErrCode = iErrCode;
        this.strErr = strErr;
    }

    public int getErrCode(){ return this.iErrCode;}

    public String getErrMsg(){ return this.strErr;}
}
