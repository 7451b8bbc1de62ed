/*
 * Logs a user in by phone number and SMS code through two requests that share one HTTP client and
 * one callback pair. A tap on the verify button checks the phone and posts it to the SMS endpoint.
 * When that succeeds, codeSent is set and a 60-second countdown disables the button and sets
 * smsSending until the countdown ends. Login is accepted only after a code has been sent. On a 200
 * status it fills a new Consumer from the response, stores it in AppApplication and through
 * ConsumerDao, and then either opens MainActivity or returns a result to the caller.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.customview.dialog.LoadingDialog;
import com.alvavia.cointrade.database.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequest;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.ResponseUtil;
import com.alvavia.cointrade.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpRequest.HttpCallback {

    private Button verifyButton;
    private Button loginButton;
    private EditText phoneInput;
    private EditText codeInput;

    /**
     * phone and code hold the values of the latest attempt and are overwritten on each send or
     * login.
     */
    private String phone;
    private String code;
    /**
     * Created in login() and filled in onRequestSuccess, so the instance in use belongs to the
     * most recent login attempt.
     */
    private Consumer consumer;

    private HttpRequest httpClient;
    private LoadingDialog loadingDialog;
    private String loginPath = "/api/User/userLogin";
    private String sendSmsPath = "/api/User/sendSms";
    /**
     * Set by updateVerifyButton: true while the countdown runs and false once it ends. It is not
     * set while the SMS request itself is still pending.
     */
    private boolean smsSending; //是否正在发送短信
    /**
     * Once true it stays true for the life of this screen, so a later login needs no new SMS
     * request.
     */
    private boolean codeSent; //验证码已发送
    private CodeCountDownTimer countDownTimer;
    private int countDownMillis = 60 * 1000; //验证码倒计时时间
    private Intent intent;
    /**
     * -200 marks that no requestCode extra was given; any other value is handed back as the result
     * code after login.
     */
    private int requestCode; //请求码

    public LoginActivity() {
        // The client is created with this activity as its callback, so both requests come back to
        // onRequestSuccess or onRequestFailure.
        httpClient = new HttpRequest(this);
    }

    @Override
    public void setupActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        loadingDialog = new LoadingDialog(this, false);
        requestCode = getIntent().getIntExtra("requestCode", -200);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);

        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_identifyCode);
        verifyButton = findViewById(R.id.btn_getVerify);
        verifyButton.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_getVerify:
                // smsSending is true only during the countdown, so taps in that window get a
                // reminder instead of a new request.
                if (smsSending) {
                    ToastUtil.show("请留意短信提醒...");
                    return;
                }
                sendSmsCode();
                break;
        }
    }

    /**
     * Emptiness is checked before format so a blank field gets its own message, and only a valid
     * number reaches the network. The reply arrives in onRequestSuccess under sendSmsPath.
     */
    private void sendSmsCode() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtil.show("请输入手机号码!");
            return;
        }
        phone = phoneInput.getText().toString();
        if (!AppUtil.isPhoneNumber(phone)) {
            ToastUtil.show("手机号码格式有误!");
            return;
        }
        loadingDialog.setLoadingText("获取短信验证码...");
        loadingDialog.show();
        ArrayMap<String, Object> postArgs = new ArrayMap<String, Object>(1);
        postArgs.put("user_name", phone);
        httpClient.sendRequest(sendSmsPath, postArgs);
    }

    /**
     * Checks run in this order: phone present, a code already sent, phone format, code present.
     * The first failure shows a toast and stops.
     */
    private void login() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtil.show("请输入手机号码!");
            return;
        }

        if (!codeSent) {
            ToastUtil.show("请先获取验证码！");
            return;
        }

        phone = phoneInput.getText().toString();
        if (!AppUtil.isPhoneNumber(phone)) {
            ToastUtil.show("手机号码格式有误!");
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText())) {
            ToastUtil.show("请输入验证码!");
            return;
        }

        // A fresh Consumer is created per attempt. onRequestSuccess fills it from the login response.
        consumer = new Consumer();
        code = codeInput.getText().toString();
        loadingDialog.setLoadingText("请稍后...");
        loadingDialog.show();
        ArrayMap<String, Object> postArgs = new ArrayMap<String, Object>(2);
        postArgs.put("user_name", phone);
        postArgs.put("code", code);
        httpClient.sendRequest(loginPath, postArgs);
    }

    /**
     * true starts a fresh countdown and cancels any earlier timer first, so two timers never write
     * the button text. false stops the timer and re-enables the button with the retry label.
     */
    private void updateVerifyButton(boolean timing) {
        if (verifyButton == null) {
            return;
        }
        if (timing) {
            verifyButton.setEnabled(false);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // With 60000 ms and a 1000 ms interval, onTick runs about once a second until onFinish
            // calls back here with false.
            countDownTimer = new CodeCountDownTimer(countDownMillis, 1000);
            countDownTimer.start();
            smsSending = true;
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            verifyButton.setEnabled(true);
            verifyButton.setText("重获验证码");
            smsSending = false;
        }
    }

    @Override
    public void onRequestSuccess(String tag, String path, String json) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any status other than 200 counts as a failure for both requests, and the server's
        // message is shown.
        int status = ResponseUtil.handleStatus(this, json);
        if (status != 200) {
            ToastUtil.show(ResponseUtil.getErrorMessage(json));
        } else {
            // The two endpoints are told apart by substring. Neither relative path contains the
            // other, so at most one branch matches.
            if (path.contains(sendSmsPath)) {
                ToastUtil.show("获取短信验证码成功,请留意短信提醒.");
                codeSent = true;
                updateVerifyButton(true);
            } else if (path.contains(loginPath)) {
                ToastUtil.show("登录成功！");
                // Fills the Consumer created by login(). That Consumer then becomes the app-wide
                // current user and is saved through ConsumerDao.
                parseLoginData(consumer, json);
                AppApplication.consumer = consumer;
                saveConsumer(AppApplication.consumer);
                intent = new Intent();

                // With the -200 default, MainActivity is brought up: CLEAR_TOP with SINGLE_TOP
                // removes any activities above an existing MainActivity and hands the intent to
                // that instance. Otherwise the caller receives requestCode as its result code.
                if (requestCode == -200) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);

                } else {
                    setResult(requestCode, intent);
                }
                finish();
            }
        }
    }

    @Override
    public void onRequestFailure(String tag, String path, RequestFailureCode code) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppUtil.showRequestError(code);
    }

    /**
     * Expects an object whose data member holds token and an integer user_id. On a JSONException
     * the stack trace is printed and the consumer keeps whatever was set before the error, for
     * example the token without the id, and the caller still stores it.
     */
    private void parseLoginData(Consumer consumer, String result) {

        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.getJSONObject("data");

            consumer.setToken(data.getString("token"));
            consumer.setId(data.getInt("user_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveConsumer(Consumer c) {
        ConsumerDao dao = new ConsumerDao(this);
        dao.saveConsumer(c);
    }

    @Override
    protected void onDestroy() {
        // A running countdown would otherwise keep ticking on this finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * A non-static inner timer, so its callbacks reach the activity's button and
     * updateVerifyButton directly.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            updateVerifyButton(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (verifyButton != null) {
                // Integer division drops the fraction: 45300 ms left shows 45秒后重获.
                verifyButton.setText((millisUntilFinished / 1000) + "秒后重获");
            }
        }
    }

}
