/*
 * Checks the helpers that screens depend on: phone number checks, reading the status and message
 * of an answer, one distinct toast string for each failure code, the failure code picked for a
 * failed request, and keeping and clearing the saved consumer. `failureOf` sends one real request
 * through `HttpRequest` and waits for its callback.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.database.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequest;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.ResponseUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestCase {

    @Test
    public void phoneNumbersAreElevenDigitMainlandMobiles() {
        assertTrue(AppUtil.isPhoneNumber("13800138000"));
        assertTrue(AppUtil.isPhoneNumber("19912345678"));
        // Each is refused: 10 digits, 12 digits, second digit 2, first digit 2, a letter, and
        // empty.
        for (String bad : new String[]{"1380013800", "138001380001", "12800138000", "23800138000", "1380013800a", ""}) {
            assertFalse(bad, AppUtil.isPhoneNumber(bad));
        }
    }

    @Test
    public void answersAreReadByStatusAndMessage() {
        String refused = "{\"status\":401,\"msg\":\"请先登录\",\"data\":null}";
        // The status is read from the JSON body, here 401.
        assertEquals(401, ResponseUtil.handleStatus(RuntimeEnvironment.getApplication(), refused));
        assertEquals("请先登录", ResponseUtil.getErrorMessage(refused));
        String notJson = "<html>502 Bad Gateway</html>";
        // A body that is not JSON must never count as status 200, and its message is the parse
        // failure text.
        assertFalse(ResponseUtil.handleStatus(RuntimeEnvironment.getApplication(), notJson) == 200);
        assertEquals("数据解析失败", ResponseUtil.getErrorMessage(notJson));
    }

    @Test
    public void eachFailureCodeToastsItsOwnString() {
        Set<String> shown = new HashSet<>();
        for (RequestFailureCode code : RequestFailureCode.values()) {
            AppUtil.showRequestError(code);
            // Each code's string is looked up by the name requestError_ followed by the enum name.
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("requestError_" + code.name(), "string", "com.alvavia.cointrade");
            assertEquals(string(id), latestToast());
            shown.add(latestToast());
        }
        // The set only grows on new texts, so equal sizes mean no two codes share a toast.
        assertEquals(RequestFailureCode.values().length, shown.size());
    }

    @Test
    public void httpFailuresPickTheirCode() {
        // An unknown path must give REQUEST_PARAMES_ERROR.
        assertEquals(RequestFailureCode.REQUEST_PARAMES_ERROR, failureOf("/api/User/noSuchPath", new ArrayMap<String, Object>()));
        ArrayMap<String, Object> badPage = new ArrayMap<>();
        // A page number that is not a number must give OTHER_ERROR.
        badPage.put("p", "first");
        assertEquals(RequestFailureCode.OTHER_ERROR, failureOf("/api/User/productList", badPage));
    }

    private static RequestFailureCode failureOf(String path, ArrayMap<String, Object> params) {
        // A one-element array holds the result, because the anonymous callback can only capture
        // final locals.
        final RequestFailureCode[] failure = new RequestFailureCode[1];
        new HttpRequest(new HttpRequest.HttpCallback() {
            @Override
            public void onRequestSuccess(String tag, String url, String response) {
                throw new AssertionError("no failure: " + response);
            }

            @Override
            public void onRequestFailure(String tag, String url, RequestFailureCode failureCode) {
                // The callback's url must contain its tag.
                assertTrue(url.contains(tag));
                failure[0] = failureCode;
            }
        }).sendRequest(path, params);
        waitFor(() -> failure[0] != null);
        return failure[0];
    }

    @Test
    public void theSavedConsumerIsTheLastOneAndLogoutClearsIt() {
        ConsumerDao dao = new ConsumerDao(RuntimeEnvironment.getApplication());
        // Saves consumers 1 and 2 in turn, so the second save must replace the first.
        for (int id = 1; id <= 2; id++) {
            Consumer consumer = new Consumer();
            consumer.setId(id);
            consumer.setToken("token" + id);
            dao.saveConsumer(consumer);
        }
        assertEquals(2, dao.getConsumer().getId());
        assertEquals("token2", dao.getConsumer().getToken());
        dao.clearConsumer();
        // After clearing, the saved consumer has id 0 and no token.
        assertEquals(0, dao.getConsumer().getId());
        assertNull(dao.getConsumer().getToken());
    }
}
