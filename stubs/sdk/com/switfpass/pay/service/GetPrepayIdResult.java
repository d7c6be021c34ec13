// Stand-in for the SwiftPass pay plug-in's GetPrepayIdResult (com.switfpass.pay.service); own code written from the app's callers.
package com.switfpass.pay.service;

import com.switfpass.pay.utils.XmlUtils;

import java.util.Map;

/** The gateway's prepay reply: status "0" with a token_id on success. */
public class GetPrepayIdResult {
    private String status;
    private String message;
    private String tokenId;

    public void parseFrom(String xml) {
        try {
            Map<String, String> map = XmlUtils.parse(xml);
            status = map.get("status");
            message = map.get("message");
            tokenId = map.get("token_id");
        } catch (Exception e) {
            status = null;
            message = e.getMessage();
            tokenId = null;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTokenId() {
        return tokenId;
    }
}
