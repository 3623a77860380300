package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.ui.KBFuliActivity;
import com.solsano.kbandroid.ui.KBQuanActivity;
import com.solsano.kbandroid.ui.KBZhuanActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J31: the welfare offers and the lucky wheel, both from the community screen. */
@RunWith(AppTestRunner.class)
public class FuliTest {
    private StandInServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        user = KBQuanTest.tester(server);
        user.put("point", 100).remove("signdate");
        KBQuanTest.logIn(server);
    }

    @After
    public void tearDown() {
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    private <T extends android.app.Activity> T open(String entry, Class<T> screen) throws Exception {
        KBQuanActivity quan = KBQuanTest.openQuan();
        KBQuanTest.tapEntry(quan, entry);
        Intent next = shadowOf(quan).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void theWelfareOffersOpenTheirArticle() throws Exception {
        KBFuliActivity fuli = open("快报福利", KBFuliActivity.class);
        Gallery offers = fuli.findViewById(R.id.glFuli);
        AppHarness.idleUntil(() -> offers.getAdapter() != null);
        assertEquals(3, offers.getAdapter().getCount());
        assertEquals("100", ((TextView) fuli.findViewById(R.id.tvDouTotal)).getText().toString());
        android.view.View first = offers.getAdapter().getView(0, null, offers);
        assertEquals("电影票免费领", ((TextView) first.findViewById(R.id.tvQAclassName)).getText().toString());
        assertEquals("剩余 20 份", ((TextView) first.findViewById(R.id.tvQAclassNum)).getText().toString());
        offers.performItemClick(first, 0, 0);
        Intent article = shadowOf(fuli).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("700", article.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString());
    }

    /** Draws the screen once, as the display would: a view animation moves on when drawn. */
    private static void frame(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View screen = activity.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWheelCostsFiftyAndPaysItsPrize() throws Exception {
        KBZhuanActivity wheel = open("幸运大转盘", KBZhuanActivity.class);
        TextView total = wheel.findViewById(R.id.tvDouTotal);
        assertEquals("100", total.getText().toString());
        int expected = 100;
        // a spin that lands on "again" is followed by one without the confirmation
        for (boolean confirm = true; ; ) {
            wheel.findViewById(R.id.ibZhuan).performClick();
            if (confirm) {
                AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("启动幸运大转盘需要消耗50个豆!", shadowOf(ask).getMessage().toString());
                ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            frame(wheel);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            frame(wheel);
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            if (shown.isShowing() && shadowOf(shown).getMessage().toString().startsWith("恭喜")) {
                Matcher prize = Pattern.compile("抽中了(\\d+)快报豆").matcher(shadowOf(shown).getMessage());
                assertTrue(prize.find());
                expected += Integer.parseInt(prize.group(1)) - 50;
                int credited = expected;
                AppHarness.idleUntil(() -> BaseApplication.getLoginUserBean().getPoint() == credited);
                assertEquals(expected, user.getInt("point"));
                shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(String.valueOf(expected), total.getText().toString());
                break;
            }
            confirm = false;
        }
        // with fewer than 50 left the wheel does not start
        user.put("point", 40);
        BaseApplication.getLoginUserBean().setPoint(40);
        wheel.findViewById(R.id.ibZhuan).performClick();
        assertEquals("快报豆数量不够...", ShadowToast.getTextOfLatestToast());
    }
}
