package com.project.diagsys.view.implView;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.project.diagsys.PageRecorder;
import com.project.diagsys.R;
import com.project.diagsys.server.StandInServer;
import com.project.diagsys.util.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class PreLoginTest {
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The version matches the app's, so no update dialog can become the latest dialog that the
        // test inspects.
        server.setNewestVersion("1.0.0", "same as the app: no update dialog");
        System.setProperty("diagsys.outerUrl", server.url());
        // Must follow the property change, which only takes effect once UpdateUrl has reread it.
        ServiceGenerator.UpdateUrl();
        // Cleared before the activity starts, so the getToken reply found later belongs to this
        // test.
        PageRecorder.calls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("diagsys.outerUrl", "http://127.0.0.1:9/");
        ServiceGenerator.UpdateUrl();
    }

    @Test
    public void oneTapLoginGivesThePageTheSimNumber() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Both the line number and the SIM operator are set before pre_login is sent.
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(telephony).setSimOperator("46000");

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"pre_login\"}");
        PageRecorder.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog page = ShadowDialog.getLatestDialog();
        TextView carrier = page.findViewById(R.id.cmcc_ouath_state_text);
        assertEquals("手机认证服务由中国移动提供", carrier.getText().toString());
        // Finds the button by position: the second child of the dialog content's root view.
        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Button login = (Button) content.getChildAt(1);
        assertEquals("本机号码一键登录", login.getText().toString());
        login.performClick();

        PageRecorder.waitFor(() -> PageRecorder.reply("getToken") != null);
        String reply = PageRecorder.reply("getToken");
        // The token passed to the page is the SIM line number set above.
        assertTrue(reply, reply.contains("\"code\":\"0\"") && reply.contains("\"token\":\"13800138000\""));
    }

    @Test
    public void withoutSimNumberThePageHearsFailure() throws Exception {
        // No line number is set, so the page gets code "10001" instead of a token.
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"pre_login\"}");

        PageRecorder.waitFor(() -> PageRecorder.reply("getToken") != null);
        assertTrue(PageRecorder.reply("getToken").contains("\"code\":\"10001\""));
    }
}
