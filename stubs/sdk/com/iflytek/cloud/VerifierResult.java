// Stand-in for the iFlytek MSC SDK's VerifierResult (com.iflytek.cloud); own code written from the app's callers.
package com.iflytek.cloud;

/** ret 0 = accepted; suc of rgn repetitions accepted so far; sst = "train" or "verify". */
public class VerifierResult {
    public int ret;
    public int suc;
    public int rgn;
    public String sst;

    VerifierResult(String sst, int ret, int suc, int rgn) {
        this.sst = sst;
        this.ret = ret;
        this.suc = suc;
        this.rgn = rgn;
    }
}
