package cn.midaria.model;

/**
 * Share content ("red envelope") offered after a rental.
 */
public class EnvelopeResponse extends BaseResponse {
    private Notice data;

    public Notice getData() {
        return data;
    }

    public Notice getNotice() {
        return getData();
    }
}
