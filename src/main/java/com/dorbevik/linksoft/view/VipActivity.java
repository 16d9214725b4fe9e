/*
 * Shows the sponsorship purchase screen and runs a two-tier payment through either Alipay or
 * WeChat Pay. initViews binds the views and reads the agreement flag from the "config"
 * preferences. loadDatas registers this activity as a pay listener, wires the clicks, starts a
 * request whose response fills address and ip, and calls reflashView, which draws the membership
 * state stored in SettingParameter. A click sets price, wxPrice and waresid for a tier, shows the
 * terms dialog until the user agrees, then calls startAppPay with the static payWay. Both payment
 * paths end in the handler, which marks the user as VIP, sets an expiry 12 or 1 ahead through
 * Utility.getLastDate, reports through HttpUtil.savePayData and redraws.
 */
package com.dorbevik.linksoft.view;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorbevik.linksoft.MyApplication;
import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.alipay.AliPayUtils;
import com.dorbevik.linksoft.alipay.PayResult;
import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.model.HtmlSenderCallback;
import com.dorbevik.linksoft.util.ADFilterTool;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.dorbevik.linksoft.util.HttpUtil;
import com.dorbevik.linksoft.util.TagUtil;
import com.dorbevik.linksoft.util.Utility;
import com.dorbevik.linksoft.widget.DutyDialog;
import com.dorbevik.linksoft.widget.ItemView;
import com.dorbevik.linksoft.wxapi.PayListenerUtils;
import com.dorbevik.linksoft.wxapi.WXPay;
import com.dorbevik.linksoft.wxapi.WXPayUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class VipActivity extends BasicActivity implements View.OnClickListener, HtmlSenderCallback, PayListenerUtils.PayResultListener {

    /**
     * Used as Message.what; handleMessage's case 999 must match this value for a WeChat success to
     * take effect.
     */
    public static final int WX_PAY_SUCCESS_FLAG = 999;
    private Button vipBtn, highVipBtn;
    private ImageButton back_btn;

    /**
     * Starts at the lower tier; onClick overwrites it together with wxPrice and waresid, so the
     * three always describe the tier clicked last.
     */
    private double price = 9.92;
    private int waresid = 1;//应用商品编号
    private String orderid;
    private TextView user_name;
    private ImageView blurImageView;//模糊背景
    private ImageView avatarImageView;//用户头像
    private ItemView it_service_qq;
    private ViewGroup container_bottom;
    public static final String HAS_DUTY = "has_duty";
    private ItemView it_duty_vip;
    private String address = "";
    private String ip = "";
    /**
     * The WeChat amount is kept as a string, paired with price: "999" with 9.92 and "2999" with
     * 29.92. The handler compares it to "2999" to choose a 12 or 1 expiry.
     */
    private String wxPrice = "999";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Static, so the choice outlives this activity and carries into later instances. 0 selects
     * Alipay and any other value selects WeChat; it stays 0 until checkChanges(1) runs.
     */
    public static int payWay;
    private ImageView ivAliSelect;
    private ImageView ivWxSelect;
    private LinearLayout ll_pay_ali;
    private LinearLayout ll_pay_weichat;
    /**
     * Cached copy of the HAS_DUTY preference, re-read from sp after every dialog answer.
     */
    private boolean hasDuty;

    @Override
    public void onPaySuccess() {
        TagUtil.showToast("支付成功!");
        Message msg = new Message();
        msg.what = WX_PAY_SUCCESS_FLAG;
        handler.sendMessage(msg);
    }

    @Override
    public void onPayError() {
        TagUtil.showToast("支付异常!");
    }

    @Override
    public void onPayCancel() {
        TagUtil.showToast("取消支付");
    }

    @Override
    protected void initVars() {
        super.initVars();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_vip);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.vip);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vipBtn = findViewById(R.id.open_vip);
        highVipBtn = findViewById(R.id.high_vip);
        user_name = findViewById(R.id.user_name);
        blurImageView = findViewById(R.id.iv_blur);
        avatarImageView = findViewById(R.id.iv_avatar);
        it_service_qq = findViewById(R.id.it_service_qq);
        container_bottom = findViewById(R.id.container_bottom);
        it_duty_vip = findViewById(R.id.it_duty_vip);
        ivAliSelect = findViewById(R.id.iv_buy_alipay_select);
        ivWxSelect = findViewById(R.id.iv_buy_weichat_select);
        ll_pay_ali = findViewById(R.id.ll_pay_ali);
        ll_pay_weichat = findViewById(R.id.ll_pay_weichat);
        // Blurred header background; BlurTransformation takes a radius of 10 and a sampling factor
        // of 8.
        Glide.with(this)
                .load(R.mipmap.hadenhuojian)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(10, 8)))
                .into(blurImageView);

        Glide.with(this)
                .load(R.mipmap.head_3)
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_launcher_round)
                        .override(Target.SIZE_ORIGINAL)
                        .transform(new CropCircleTransformation()))
                .into(avatarImageView);

        // sp and editor must be assigned before setDutyIsSelect, which reads sp.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        setDutyIsSelect();
        hasDuty = sp.getBoolean(HAS_DUTY, false);

        setTTBannerADView(container_bottom);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Paired with removeListener in onDestroy; without the removal the listener registry would
        // keep a reference to a destroyed activity.
        PayListenerUtils.getInstance(this).addListener(this);

        if (ADFilterTool.isTagEnable(MyApplication.getAppContext(), "is_show_wxpay")) {
            ll_pay_weichat.setVisibility(View.VISIBLE);
        } else {
            ll_pay_weichat.setVisibility(View.GONE);
        }

        if (ADFilterTool.isTagEnable(MyApplication.getAppContext(), "is_change_qq")) {
            it_service_qq.setTextView("赞助客服 QQ:12345678");
        } else {
            it_service_qq.setTextView("赞助客服 QQ:87654321");
        }

        ll_pay_ali.setOnClickListener(this);
        ll_pay_weichat.setOnClickListener(this);
        vipBtn.setOnClickListener(this);
        highVipBtn.setOnClickListener(this);
        blurImageView.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        user_name.setOnClickListener(this);
        findViewById(R.id.it_nocount).setOnClickListener(this);
        findViewById(R.id.it_service_qq).setOnClickListener(this);
        findViewById(R.id.it_noad).setOnClickListener(this);
        findViewById(R.id.it_duty_vip).setOnClickListener(this);

        // The reply arrives in onSuccess. Until then address and ip keep their empty initial
        // values, so a payment finished before the reply reports an empty address.
        basicOkhttp.excuteConnect(this, "http://pv.sohu.com/cityjson?ie=utf-8", this);

        reflashView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 刷新赞助状态显示
     */
    private void reflashView() {
        // The expiry is read once and used by both branches. Suppose it is a 16-character
        // timestamp: the VIP branch shows only its first 10 characters, while an expiry containing
        // "forever" gets a fixed greeting and no date.
        String expiredDate = new SettingParameter().getExpiredate();
        if (new SettingParameter().getIsVip()) {
            vipBtn.setText("感谢赞助支持,好用还可以赞赏哦");
            highVipBtn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(expiredDate) && expiredDate.contains("forever")) {
                user_name.setText("尊贵的赞助用户，欢迎您");
            } else if (!TextUtils.isEmpty(expiredDate) && expiredDate.length() > 10) {
                String showData = expiredDate.substring(0, 10);
                user_name.setText("欢迎尊敬的赞助用户 " + showData);
            } else {
                user_name.setText("欢迎尊敬的赞助用户 ");
            }
            Drawable drawable = getResources().getDrawable(R.mipmap.person);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            user_name.setCompoundDrawables(drawable, null, null, null);
        } else {
            // For a non-VIP user with a stored expiry longer than 10 characters, the sponsorship
            // has lapsed, so the renewal prompt shows the first 10 characters of the old date.
            vipBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(expiredDate) && expiredDate.length() > 10) {
                String showData = expiredDate.substring(0, 10);
                user_name.setText("您的赞助已经到期，点击续费" + showData);
            } else {
                user_name.setText("点击开通赞助用户,享更多优质服务");
            }
            Drawable drawable = getResources().getDrawable(R.mipmap.person);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            user_name.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // The tier values are set before the agreement check, so agreeing in the dialog pays for
        // the tier the user just clicked. The duty, no-ad and no-count items only open the dialog,
        // so agreeing there pays for whichever tier was set last, the lower one by default.
        switch (v.getId()) {
            case R.id.high_vip:
            case R.id.iv_blur:
                price = 29.92;
                wxPrice = "2999";
                waresid = 2;
                if (!hasDuty) {
                    showDutyDialog();
                    return;
                }
                startAppPay(payWay);
                break;
            case R.id.open_vip:
            case R.id.iv_avatar:
            case R.id.user_name:
            case R.id.it_service_qq:
                price = 9.92;
                wxPrice = "999";
                waresid = 1;

                if (!hasDuty) {
                    showDutyDialog();
                    return;
                }

                startAppPay(payWay);
                break;
            case R.id.it_duty_vip:
                showDutyDialog();
                break;
            case R.id.it_noad:
            case R.id.it_nocount:
                showDutyDialog();
                break;
            // These two rows only change the selected method; no payment starts until a tier is
            // clicked.
            case R.id.ll_pay_ali:
                checkChanges(0);
                break;
            case R.id.ll_pay_weichat:
                checkChanges(1);
                break;
        }
    }

    /**
     * The parameter shadows the static field, and every caller passes that field. Alipay receives
     * the numeric price and the handler, and its result comes back as message 1. WeChat receives
     * the wxPrice string, and this class handles its completion in onPaySuccess.
     */
    private void startAppPay(int payWay) {
        if (payWay == 0) {
            AliPayUtils aliPayUtils = new AliPayUtils(this);
            aliPayUtils.pay(this, price, handler);
        } else {
            //微信支付
            WXPay wxpay = new WXPay(this);
            wxpay.init(WXPayUtils.getOutTradeNo(this), "赞助中心", wxPrice);
        }
    }

    @Override
    public void OnFailed() {
    }

    /**
     * A no-argument Handler bound when the activity is constructed, so handleMessage runs on the
     * main thread and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The Alipay result map arrives in msg.obj and the paid amount in the data
                    // bundle under "price". The amount, not the price field, decides the expiry:
                    // "29.92" gives 12, anything else 1.
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    String payPrice = msg.getData().getString("price");
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    result.getResult();// 同步返回需要验证的信息
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        TagUtil.showToast("支付宝支付成功!");

                        new SettingParameter().setIsVip(true);
                        if (payPrice.equals("29.92")) {
                            new SettingParameter().setExpiredate(Utility.getLastDate(12));
                        } else {
                            new SettingParameter().setExpiredate(Utility.getLastDate(1));
                        }
                        String imeiId = HttpUtil.getIMEI(VipActivity.this);
                        // Code 401 is sent on the Alipay path and 403 on the WeChat path.
                        HttpUtil.savePayData(VipActivity.this, 401, payPrice, address, imeiId, 9.9, handler);
                        reflashView();

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // Status 6001 is reported as a cancel; every other non-success status
                            // is reported as an error.
                            PayListenerUtils.getInstance(VipActivity.this).addCancel();
                        } else {
                            PayListenerUtils.getInstance(VipActivity.this).addError();
                        }
                    }
                    break;
                case 999:
                    // The WeChat path has no amount in the message, so the tier comes from the
                    // wxPrice field, meaning the last tier clicked in this instance.
                    new SettingParameter().setIsVip(true);
                    if (wxPrice.equals("2999")) {
                        new SettingParameter().setExpiredate(Utility.getLastDate(12));
                    } else {
                        new SettingParameter().setExpiredate(Utility.getLastDate(1));
                    }

                    HttpUtil.savePayData(VipActivity.this, 403, wxPrice, address, HttpUtil.getIMEI(VipActivity.this), 9.9, handler);
                    reflashView();
                    break;
                // Message 19 only shows a thank-you toast and changes no state.
                case 19:
                    TagUtil.showToast("开通成功,谢谢赞助");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            address = response;
            TagUtil.TagDebug("---address---" + address);
            Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
            Matcher matcher = pattern.matcher(address);
            if (matcher.find()) {
                ip = matcher.group();
            }
            TagUtil.TagDebug("---ip---" + ip);
        }
    }


    /**
     * commit writes synchronously, so the re-read of HAS_DUTY just after it sees the new value.
     * Only "agree" goes on to pay, using the current tier and payWay. "Disagree" stores false, so
     * the dialog appears again on the next tier click.
     */
    private void showDutyDialog() {
        final DutyDialog dutyDialog = new DutyDialog(this);
        dutyDialog.setYesOnclickListener("同意", new DutyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dutyDialog.dismiss();
                editor.putBoolean(HAS_DUTY, true);
                editor.commit();
                hasDuty = sp.getBoolean(HAS_DUTY, false);
                startAppPay(payWay);
                setDutyIsSelect();
            }
        });
        dutyDialog.setNoOnclickListener("不同意", new DutyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dutyDialog.dismiss();
                editor.putBoolean(HAS_DUTY, false);
                editor.commit();
                hasDuty = sp.getBoolean(HAS_DUTY, false);
                setDutyIsSelect();
            }
        });
        dutyDialog.show();
    }


    /**
     * 设置是否同意条款
     */
    private void setDutyIsSelect() {
        // Refreshes the cached hasDuty as well as the checkbox icon, so callers get both in step.
        hasDuty = sp.getBoolean(HAS_DUTY, false);
        if (hasDuty) {
            it_duty_vip.setLeftImage(R.mipmap.paytype_select);
        } else {
            it_duty_vip.setLeftImage(R.mipmap.paytype_unselect);
        }
    }

    /**
     * 切换支付方式
     */
    private void checkChanges(int i) {
        // Writing the static field means the choice also applies to the agree path in
        // showDutyDialog.
        payWay = i;
        if (i == 0) {
            ivAliSelect.setVisibility(View.VISIBLE);
            ivWxSelect.setVisibility(View.GONE);
        } else {
            ivAliSelect.setVisibility(View.GONE);
            ivWxSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayListenerUtils.getInstance(VipActivity.this).removeListener(VipActivity.this);
    }
}
