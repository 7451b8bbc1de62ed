/*
 * Checks login. Input is refused in order: an empty phone, a 10-digit phone when asking for a
 * code, and a login before a code was requested. After the code is sent, a wrong code is refused
 * and the right one finishes the screen. The logged-in consumer is then restored from storage by a
 * fresh `onCreate`.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestCase {

    @Test
    public void refusesBadInputThenLogsInWithTheSentCode() {
        final LoginActivity login = start(LoginActivity.class, null);
        EditText phone = (EditText) login.findViewById(R.id.et_phone);
        EditText code = (EditText) login.findViewById(R.id.et_identifyCode);

        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码!", latestToast());
        // Ten digits is one short, so asking for a code must give the format toast.
        phone.setText("1380000000");
        login.findViewById(R.id.btn_getVerify).performClick();
        assertEquals("手机号码格式有误!", latestToast());
        phone.setText("13800000007");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先获取验证码！", latestToast());

        login.findViewById(R.id.btn_getVerify).performClick();
        // The get-code button turns disabled once the code is sent, which is the signal to go on.
        waitFor(() -> !login.findViewById(R.id.btn_getVerify).isEnabled());
        assertEquals("获取短信验证码成功,请留意短信提醒.", latestToast());
        // The code with an "x" in front can never match, so the server's refusal is toasted.
        code.setText("x" + api.smsCode("13800000007"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误".equals(latestToast()));

        code.setText(api.smsCode("13800000007"));
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself after a successful login.
        waitFor(login::isFinishing);
        Consumer consumer = AppApplication.consumer;
        assertTrue(consumer.getId() > 0);
        assertFalse(consumer.getToken().isEmpty());

        // The static consumer is reset, so only what the app saved can bring the id and token back
        // through `onCreate`.
        AppApplication.consumer = new Consumer();
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(consumer.getId(), AppApplication.consumer.getId());
        assertEquals(consumer.getToken(), AppApplication.consumer.getToken());
    }
}
