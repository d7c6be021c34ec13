/*
 * Checks two rules of the reply models as Gson parses them: a reply's outcome comes from
 * msg.success and not from msg.code, and a record page reports a next page only while currentPage
 * is below pageCount.
 */
package cn.midaria.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.midaria.model.response.RecordPage;

import com.google.gson.Gson;

import org.junit.Test;

public class ModelRulesTest {

    private final Gson gson = new Gson();

    @Test
    public void successIsTheFlagNotTheCode() {
        BaseResponse ok = gson.fromJson("{\"msg\":{\"success\":true,\"code\":1,\"message\":\"ok\"}}", BaseResponse.class);
        BaseResponse refused = gson.fromJson("{\"msg\":{\"success\":false,\"code\":1,\"message\":\"未实名\"}}", BaseResponse.class);
        // An empty object still yields a non-null msg with success false and code 0, so getMsg()
        // can be read without a null check.
        BaseResponse bare = gson.fromJson("{}", BaseResponse.class);
        assertTrue(ok.getMsg().isSuccess());
        assertFalse(refused.getMsg().isSuccess());
        assertEquals(1, refused.getMsg().getCode());
        assertEquals("未实名", refused.getResult().getDesc());
        assertFalse(bare.getMsg().isSuccess());
        assertEquals(0, bare.getMsg().getCode());
    }

    @Test
    public void aPageHasANextPageOnlyBeforeTheLast() {
        // Page 2 of 3 has a next page, and page 3 of 3 does not.
        RecordPage middle = gson.fromJson("{\"currentPage\":2,\"pageCount\":3,\"list\":[{}]}", RecordPage.class);
        RecordPage last = gson.fromJson("{\"currentPage\":3,\"pageCount\":3,\"list\":[]}", RecordPage.class);
        assertTrue(middle.hasNextPage());
        assertEquals(1, middle.getRecords().size());
        assertFalse(last.hasNextPage());
        assertTrue(last.isListEmpty());
    }
}
