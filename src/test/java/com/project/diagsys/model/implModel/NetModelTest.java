/*
 * Runs NetModel against a local HTTP server started by StandInServer and checks both the model's
 * replies and what the server recorded. setUp points the outer-URL system property at that server
 * and refreshes ServiceGenerator before it builds the model. Each test calls a model method that
 * returns an Observable or takes a callback. await and addMember then run the Robolectric main
 * looper until the result lands in an AtomicReference. tearDown stops the servers, puts back the
 * saved MyApplication globals and URL properties, and refreshes ServiceGenerator again so the next
 * test starts from the original state.
 */
package com.project.diagsys.model.implModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.ApkVersion;
import com.project.diagsys.bean.BaseResult;
import com.project.diagsys.bean.BpResult;
import com.project.diagsys.bean.RegisterInfo;
import com.project.diagsys.bean.Suggestion;
import com.project.diagsys.bean.User;
import com.project.diagsys.callback.AddMemberCallBack;
import com.project.diagsys.server.StandInServer;
import com.project.diagsys.util.ServiceGenerator;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetModelTest {
    /**
     * The outer server is used by every test; inner is started only by the net-mode test and stays
     * null otherwise, which is why tearDown checks it before stopping it.
     */
    private StandInServer server;
    private StandInServer inner;
    private NetModel model;
    /**
     * These four values are saved in setUp so that tearDown can restore the process-wide settings
     * that the tests overwrite.
     */
    private int arithmetic;
    private int netMode;
    private String outerUrl;
    private String innerUrl;

    @Before
    public void setUp() throws Exception {
        arithmetic = MyApplication.getArithmetic();
        netMode = MyApplication.getNetMode();
        // A null here means the property was unset; restore then clears it, because
        // System.setProperty rejects a null value.
        outerUrl = System.getProperty("diagsys.outerUrl");
        innerUrl = System.getProperty("diagsys.innerUrl");
        server = StandInServer.start();
        System.setProperty("diagsys.outerUrl", server.url());
        ServiceGenerator.UpdateUrl(); // the class keeps the URL it read first for the whole sandbox
        // The model is built only after the URL refresh, so that it starts out aimed at the local
        // server.
        model = new NetModel();
    }

    @After
    public void tearDown() {
        server.stop();
        if (inner != null) {
            inner.stop();
        }
        // Clearing the user and token stops role-based routing and the token from one test from
        // reaching the next.
        MyApplication.setUser(null);
        MyApplication.setToken(null);
        MyApplication.setArithmetic(arithmetic);
        MyApplication.setNetMode(netMode);
        restore("diagsys.outerUrl", outerUrl);
        restore("diagsys.innerUrl", innerUrl);
        // This refresh runs after the properties are restored, so the URL that ServiceGenerator
        // keeps matches them again.
        ServiceGenerator.UpdateUrl();
    }

    @Test
    public void registersAndChangesPasswordOnlyWithTheIssuedCode() throws Exception {
        // The code request must succeed first so the server holds a code for this number, which
        // server.checkCode then reads back.
        assertEquals(0, code(await(model.getCheckCode("13800000001"))));
        String right = server.checkCode("13800000001");
        // The wrong code always differs from the issued one: an issued "000000" gives "111111",
        // and any other code gives "000000".
        String wrong = right.equals("000000") ? "111111" : "000000";
        // The wrong code is tried before the right one, so a server or model that accepts any code
        // fails here.
        assertNotEquals(0, code(await(model.register(new RegisterInfo("13800000001", "pw1", wrong)))));
        assertEquals(0, code(await(model.register(new RegisterInfo("13800000001", "pw1", right)))));

        // The reply is ignored; what matters is that the server now holds a separate code for
        // changing the password.
        await(model.getAlterCheckCode("13800000001"));
        String alter = server.alterCheckCode("13800000001");
        assertEquals(0, code(await(model.alterPassword(new RegisterInfo("13800000001", "pw2", alter)))));
        // The stored password is read back so the test proves the change reached the server, not
        // just that the reply code was 0.
        assertEquals("pw2", server.password("13800000001"));
    }

    @Test
    public void addsListsEditsAndDeletesMembers() throws Exception {
        List<User> added = addMember("Ann");
        assertEquals(1, added.size());
        User ann = added.get(0);
        // The server assigns the id, and the later edit and delete calls address the member by it.
        assertNotNull(ann.getUserId());
        assertEquals("Ann", await(model.queryAllMember()).get(0).getUserName());

        ann.setUserName("Anna");
        assertEquals(0, await(model.editMember(ann)).getStatus());
        assertEquals("Anna", await(model.queryAllMember()).get(0).getUserName());

        assertEquals(0, await(model.deleteMember(ann)).getStatus());
        assertTrue(await(model.queryAllMember()).isEmpty());
        // After deletion, deleting or editing the same member again must return a nonzero status,
        // so a missing member is not reported as success.
        assertNotEquals(0, await(model.deleteMember(ann)).getStatus());
        assertNotEquals(0, await(model.editMember(ann)).getStatus());
    }

    @Test
    public void addMemberFailsWhenTheServerRefusesItOrCannotBeReached() throws Exception {
        // The same server with an extra path segment gives a 404 reply, and setBaseUrl makes the
        // model read the changed property.
        System.setProperty("diagsys.outerUrl", server.url() + "gone/"); // answers 404, no body
        model.setBaseUrl();
        assertNull(addMember("Ann"));

        // With the server stopped the connection itself fails, and addFail must still be called so
        // the helper returns null instead of timing out.
        server.stop();
        model.setBaseUrl();
        assertNull(addMember("Ann"));
    }

    @Test
    public void sendBpresultRoutesByUserRoleAndArithmeticAndDetailReadsItBack() throws Exception {
        // No user is set here, so the upload takes the unlogged route. Each upload uses a
        // different systolic value, so the four records stay distinguishable.
        assertEquals("bpresult/uploadUnlogin", route(await(model.sendBpresult(bp(120), 1f, 2f))));
        User user = new User();
        user.setUserRole(2);
        MyApplication.setUser(user);
        MyApplication.setArithmetic(1);
        // Role 2 with arithmetic 1 goes to upload, and role 2 with arithmetic 2 goes to uploadJNA;
        // role 1 goes to uploadJNA even with arithmetic 1.
        assertEquals("bpresult/upload", route(await(model.sendBpresult(bp(121), 1f, 2f))));
        MyApplication.setArithmetic(2);
        assertEquals("bpresult/uploadJNA", route(await(model.sendBpresult(bp(122), 1f, 2f))));
        user.setUserRole(1);
        MyApplication.setArithmetic(1);
        assertEquals("bpresult/uploadJNA", route(await(model.sendBpresult(bp(123), 1.5f, 2f))));

        // All four uploads carry userId 7 from bp, so the detail for "7" lists them in upload
        // order: index 0 is the unlogged one and index 3 is systolic 123 with 1.5.
        JsonArray detail = new JsonParser().parse(await(model.queryBpResultDetail("7"))).getAsJsonArray();
        assertEquals(4, detail.size());
        JsonObject last = detail.get(3).getAsJsonObject();
        assertEquals(123, last.get("hightPre").getAsInt());
        // A delta of 0 works because 1.5 is exact in float.
        assertEquals(1.5f, last.get("realTimeDDP").getAsFloat(), 0f);
        assertEquals("bpresult/uploadUnlogin", detail.get(0).getAsJsonObject().get("route").getAsString());
    }

    @Test
    public void submitsASuggestion() throws Exception {
        Suggestion suggestion = new Suggestion();
        suggestion.setSugContent("bigger font");
        assertEquals(0, await(model.submitSuggestion(suggestion)).getStatus());
        // The server keeps the raw suggestion bodies, so contains is enough to show the content
        // reached it.
        assertTrue(server.suggestions().get(0).contains("bigger font"));
    }

    @Test
    public void checksTheVersionAndDownloadsTheApk() throws Exception {
        // The bytes begin with the ZIP header bytes 'P','K',3,4, as APK files do, and the download
        // must return them unchanged.
        byte[] apk = {'P', 'K', 3, 4, 9, 9};
        server.setNewestVersion("2.3.0", "faster sync");
        server.setApk(apk);
        BaseResult<ApkVersion> version = await(model.checkApkVersion());
        assertEquals(0, version.getCode());
        assertEquals("2.3.0", version.getResult().getVersionInfo());
        assertArrayEquals(apk, await(model.downLoadApk()).body().bytes());
    }

    @Test
    public void oauthTurnsARichTokenIntoThePhoneNumber() throws Exception {
        // The token is "rich." followed by the unpadded URL-safe Base64 of the phone number, and
        // the model must return the number itself; "forged" lacks that shape and must get a
        // nonzero code.
        String token = "rich." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("13800000002".getBytes(StandardCharsets.UTF_8));
        assertEquals("13800000002", await(model.oauth(oauthParams(token))).getResult());
        assertNotEquals(0, await(model.oauth(oauthParams("forged"))).getCode());
    }

    @Test
    public void setBaseUrlFollowsTheNetModeAndTheCurrentToken() throws Exception {
        // With the default net mode and no token, a request reaches the outer server without a
        // token.
        await(model.queryAllMember());
        assertNull(server.lastToken());

        inner = StandInServer.start();
        System.setProperty("diagsys.innerUrl", inner.url());
        // Net mode 1 plus setBaseUrl must move the model to innerUrl and attach the current token.
        MyApplication.setNetMode(1);
        MyApplication.setToken("tok-1");
        model.setBaseUrl();
        await(model.getCheckCode("13800000003"));
        assertNotNull(inner.checkCode("13800000003"));
        // The outer server holding no code proves the request went only to the inner server.
        assertNull(server.checkCode("13800000003"));
        assertEquals("tok-1", inner.lastToken());
    }

    private List<User> addMember(String name) throws InterruptedException {
        User user = new User();
        user.setUserName(name);
        final AtomicReference<Object> box = new AtomicReference<>();
        model.addMember(user, new AddMemberCallBack() {
            @Override
            public void addSucess(List<User> users) {
                box.set(users);
            }

            @Override
            public void addFail() {
                // The string "fail" marks failure, so the box is filled on either path and pump
                // never sees null when the callback has run.
                box.set("fail");
            }
        });
        Object result = pump(box);
        return result instanceof List ? cast(result) : null;
    }

    private static <T> T await(Observable<T> observable) throws InterruptedException {
        AtomicReference<Object> box = new AtomicReference<>();
        // Both onNext and onError write into the box, and a Throwable is turned into an
        // AssertionError so the test fails with its cause.
        observable.subscribe(box::set, box::set);
        Object result = pump(box);
        if (result instanceof Throwable) {
            throw new AssertionError((Throwable) result);
        }
        return cast(result);
    }

    /** Runs the main looper, where results are delivered, until the box is filled or 10 s pass. */
    private static Object pump(AtomicReference<Object> box) throws InterruptedException {
        // The looper is idled to run tasks posted to the main thread, and the short sleep gives
        // background network threads time to deliver.
        long end = System.currentTimeMillis() + 10_000;
        while (box.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A timeout fails the test here instead of returning null to the caller.
        assertNotNull("no result within 10 s", box.get());
        return box.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private static int code(String reply) {
        // The reply must be a JSON object with an integer "code"; otherwise parsing throws and the
        // test fails.
        return new JsonParser().parse(reply).getAsJsonObject().get("code").getAsInt();
    }

    private static String route(String reply) {
        return new JsonParser().parse(reply).getAsJsonObject().get("route").getAsString();
    }

    private static BpResult bp(int systolic) {
        BpResult result = new BpResult();
        // userId 7 and lowPre 80 are fixed so that only the systolic value tells uploads apart.
        result.setUserId(7L);
        result.setHightPre(systolic);
        result.setLowPre(80);
        result.setPrimalBpData(Collections.singletonList("120"));
        return result;
    }

    private static Map<String, String> oauthParams(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("carrier", "CM");
        return params;
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
