/*
 * Drives the invitation page from Home and checks how it shares the user's invite code: copying,
 * QQ and Qzone intents, WeChat SDK intents for chat and Moments, the rules and tutorial pages, and
 * the QR overlay. invitation must run first, because it starts the activity that install and
 * handed use. install registers an app so the share buttons find it, and handed clicks a button
 * and returns the intent that click started. WXEntryActivity is fed intents shaped like the ones
 * WeChat sends, and the last test covers share-model and task-status rules.
 */
package com.meltezo.videoearn;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.helper.GsonProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.Invitation;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.remote.model.VmAdConf;
import com.meltezo.videoearn.remote.model.VmShare;
import com.meltezo.videoearn.remote.model.VmTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.smtt.sdk.WebView;
import com.meltezo.videoearn.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invitation (code, shares, QR, rules and tutorial) and the WeChat callback. */
@RunWith(AppRunner.class)
public class ShareTest {

    /**
     * Set by invitation; view lookups, the package manager and started intents are all read
     * through it.
     */
    private MainActivity main;

    /**
     * via is the label clicked on the invite screen. The 我的徒弟 route first passes through the empty
     * apprentice list and its 去邀请 button.
     */
    private void invitation(String via) {
        ShadowChoreographer.setPaused(true);
        main = Screen.start();
        Screen.until(App::online);
        // 2100 ms on the app's clock moves from Welcome to Home, which StartTest also relies on.
        Screen.run(2100);
        Screen.click("邀请赚钱");
        Screen.until(() -> Screen.shows("填写邀请码"));
        Screen.click(via);
        if (via.equals("我的徒弟")) {
            Screen.until(() -> Screen.shows("您还没有徒弟"));
            Screen.click("去邀请");
        }
        Screen.until(() -> Screen.top() instanceof Invitation);
    }

    /**
     * Adds an activity under the package so the app sees that app as installed. Until it is added,
     * the share buttons only toast that the app is missing.
     */
    private void install(String pkg, String activity) {
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activity));
    }

    /**
     * Earlier intents are cleared first, so the intent returned is the one this click started. The
     * wait is needed because the intent may only be started on later looper steps.
     */
    private Intent handed(String button) {
        shadowOf(main).clearNextStartedActivities();
        Screen.click(button);
        Screen.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void invitationCopiesTheCodeAndSharesToMomentsQqAndQzone() {
        invitation("我的徒弟");
        String id = App.userId();
        assertEquals(id, ((TextView) main.findViewById(R.id.invite_code)).getText().toString());
        Screen.click("点击复制");
        assertEquals("复制成功", Screen.toast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clip.getPrimaryClip().getItemAt(0).getText().toString());
        Screen.click("QQ");
        // Without the package, each button shows its not-installed toast.
        assertEquals("未安装QQ", Screen.toast());
        Screen.click("朋友圈");
        assertEquals("未安装微信", Screen.toast());
        // ch holds the letter each button adds, as the asserts show: a for WeChat chat, b for
        // Moments, c for QQ and d for Qzone.
        String target = "http://web.videoearn.example/share/download.html?ch=%s&uId=" + id + "&env=";
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // On this route Moments hands an image intent to ShareToTimeLineUI, with the text and link
        // in Kdescription rather than in SDK extras.
        Intent image = handed("朋友圈");
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", image.getComponent().getClassName());
        assertEquals("image/*", image.getType());
        assertTrue(image.getStringExtra("Kdescription").startsWith("看视频也能赚零花钱\n↓↓ 查看详情 ↓↓\n" + String.format(target, "b")));
        // The stream URI points at an image file that already has content when the intent is
        // started.
        assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        Intent qq = handed("QQ");
        assertEquals("看视频也能赚零花钱", qq.getStringExtra("title"));
        assertEquals("http://img.videoearn.example/share/cover.png", qq.getStringExtra("imageUrl"));
        assertTrue(qq.getStringExtra("targetUrl").startsWith(String.format(target, "c")));
        Intent qzone = handed("QQ空间");
        assertTrue(qzone.getStringExtra("targetUrl").startsWith(String.format(target, "d")));
        // Qzone gets its images as an ArrayList extra, while QQ gets a single imageUrl.
        assertEquals(Arrays.asList("http://img.videoearn.example/share/poster1.png", "http://img.videoearn.example/share/poster2.png"),
                qzone.getStringArrayListExtra("imageUrl"));
    }

    @Test
    public void wechatSharesGoThroughTheWechatSdk() throws Exception {
        invitation("邀请好友奖励4000金币");
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // On this route, with both apps present, chat and Moments go out as WeChat SDK requests
        // carrying the title, description and page URL.
        Intent wx = handed("微信");
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=wx00000000000000a1", wx.getStringExtra("_mmessage_content"));
        assertEquals("看视频也能赚零花钱", wx.getStringExtra("_wxobject_title"));
        assertEquals("每天刷视频领金币，邀请好友一起赚，金币可提现", wx.getStringExtra("_wxobject_description"));
        assertTrue(wx.getStringExtra("_wxapi_basereq_transaction").startsWith("com.tencent.mobileqq:"));
        String url = "http://web.videoearn.example/share/download.html?ch=%s&uId=" + App.userId() + "&env=";
        assertTrue(wx.getStringExtra("_wxwebpageobject_webpageUrl").startsWith(String.format(url, "a")));
        Intent moment = handed("朋友圈");
        assertTrue(moment.getStringExtra("_wxwebpageobject_webpageUrl").startsWith(String.format(url, "b")));
        // Each page opens a WebView on top of the stack and is closed with back before the next
        // click. Its host differs from the share host, and its query carries the user id.
        for (String page : new String[]{"奖励规则", "收徒教程"}) {
            Screen.click(page);
            Screen.run(100);
            String shown = Screen.find(Screen.top().getView(), WebView.class).getUrl();
            assertTrue(shown, shown.startsWith("http://www.videoapp.example/video/" + (page.equals("奖励规则") ? "reward_rule" : "invitation_tutorial") + ".html?userId=" + App.userId()));
            main.onBackPressed();
            Screen.run(100);
        }
        Screen.click("二维码");
        Screen.until(() -> Screen.shows("扫码下载，成为我的徒弟"));
        // The bitmap is decoded with ZXing and must read back as shareQRCodeAddress from the ad
        // config.
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.invite__qr_overlay_image)).getDrawable()).getBitmap();
        // RGBLuminanceSource takes one int per pixel in row order, which getPixels fills with a
        // stride equal to the width.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(VmAdConf.load().shareQRCodeAddress, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
    }

    /**
     * Builds the intent WeChat sends back: the message bundle plus the token and message extras.
     * The content, version and package are also passed to the call that makes the checksum extra,
     * so those three values must stay in step.
     */
    private static Intent fromWechat(Bundle message) {
        String content = "weixin://sendresp";
        int version = 0x26000000;
        return new Intent().putExtras(message).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
    }

    /**
     * A handler that removes itself and a handler added twice must still give one delivery per
     * event. Each entry activity finishes after handing its event on, and once the handler is
     * removed a new entry activity reaches no handler.
     */
    @Test
    public void wxEntryHandsWechatsRequestsAndResponsesToItsHandlers() {
        List<Object> got = new ArrayList<>();
        IWXAPIEventHandler handler = new IWXAPIEventHandler() {
            public void onReq(BaseReq req) {
                got.add(req);
            }

            public void onResp(BaseResp resp) {
                got.add(resp);
            }
        };
        // Removes itself while the response is being dispatched, so dispatch has to survive the
        // handler list changing.
        WXEntryActivity.add(new IWXAPIEventHandler() {
            public void onReq(BaseReq req) {
            }

            public void onResp(BaseResp resp) {
                WXEntryActivity.remove(this);
            }
        });
        WXEntryActivity.add(handler);
        // Adding the same handler twice registers it once, as the size of 1 below shows.
        WXEntryActivity.add(handler);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = "t1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        // create alone dispatches the launch intent; the activity is never resumed.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat(b)).create();
        assertEquals(1, got.size());
        assertEquals("t1", ((SendMessageToWX.Resp) got.get(0)).transaction);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, ((BaseResp) got.get(0)).errCode);
        assertTrue(entry.get().isFinishing());
        GetMessageFromWX.Req req = new GetMessageFromWX.Req();
        req.transaction = "t2";
        b = new Bundle();
        req.toBundle(b);
        // A new intent to the existing activity is dispatched as well, this time reaching onReq.
        entry.newIntent(fromWechat(b));
        assertEquals("t2", ((GetMessageFromWX.Req) got.get(1)).transaction);
        WXEntryActivity.remove(handler);
        // After removal nothing receives the request, so the list stays at two.
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat(b)).create();
        assertEquals(2, got.size());
    }

    /**
     * An unknown tab name maps to null. A share with no images has an empty tag list, and a single
     * URL becomes a one-item list. A task counts as not completed both with no status and with
     * status 2.
     */
    @Test
    public void unknownChannelSingleImageAndTaskStatusRules() {
        assertNull(VmShare.toPlatformCode("tab_weibo"));
        VmShare share = new VmShare();
        assertTrue(share.getTags().isEmpty());
        share.imageListStr = "http://img.videoearn.example/a.png";
        assertEquals(Arrays.asList(share.imageListStr), share.getTags());
        assertFalse(GsonProvider.getGson().fromJson("{\"id\":\"1\"}", VmTask.class).isCompleted());
        assertFalse(GsonProvider.getGson().fromJson("{\"status\":2}", VmTask.class).isCompleted());
    }
}
