package com.seltalia.bcurd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import common.AppConfig;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

/** Starts stubs/server on a free port, points the app at it, and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected ApiServer server;
    protected Application app;
    /** What the server logged: each request's route, and the SMS codes it sent. */
    protected final java.util.List<String> serverLog = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final java.util.logging.Handler logHandler = new java.util.logging.Handler() {
        public void publish(java.util.logging.LogRecord r) {
            serverLog.add(r.getMessage());
        }
        public void flush() {}
        public void close() {}
    };

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        java.util.logging.Logger.getLogger("stubserver").addHandler(logHandler);
        AppConfig.INSTANCE.setBaseUrl("http://127.0.0.1:" + server.port() + "/");
        AppConfig.INSTANCE.setHotStylesLoaded(false);
        app = RuntimeEnvironment.getApplication();
        // A fresh process for each test: the tap filter's memory goes with the old one.
        java.lang.reflect.Field taps = click.FastClickUtils.class.getDeclaredField("lastAccepted");
        taps.setAccessible(true);
        ((java.util.Map<?, ?>) taps.get(click.FastClickUtils.INSTANCE)).clear();
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // each test has its own data directory
    }

    @After
    public void stopServer() {
        com.teldetro.sdk.rxpay.RxPay.setPaidForTest(false); // also when a test failed while it answered paid
        java.util.logging.Logger.getLogger("stubserver").removeHandler(logHandler);
        server.stop();
    }

    protected long requests(String route) {
        return serverLog.stream().filter(route::equals).count();
    }

    /**
     * Runs the main looper until the condition holds (network and image work finish on other threads); its clock
     * moves by the time waited, as on a device, so work the app posts with a delay comes due.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting; last toast: " + toast());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A tap, and the time a user takes before the next one. */
    protected static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    protected static void click(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** A fresh server on the same port: what the old one knew (users, tokens, orders) is gone. */
    protected void restartServer() throws Exception {
        int port = server.port();
        server.stop();
        server = ApiServer.start(port);
    }

    /** A form POST to the server with the saved token, as another of the user's devices would send it. */
    protected String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", String.valueOf(manager.UserManager.Companion.getInstance().getToken()));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Signs this device in on the server and keeps the user, as the guide's device login does. */
    protected void signInDevice(String mobile) throws Exception {
        com.google.gson.JsonElement data = com.google.gson.JsonParser.parseString(
                post("/api/user/deviceLogin",
                "device=" + new com.seltalia.bcurd.utils.DeviceUuidFactory().getDeviceUuid())).getAsJsonObject().get("data");
        com.seltalia.bcurd.mvp.model.UserBean user = new com.google.gson.Gson().fromJson(data, com.seltalia.bcurd.mvp.model.UserBean.class);
        user.setMobile(mobile);
        manager.UserManager.Companion.getInstance().saveUser(user);
    }

    /** Buys a plan on the server (Alipay, reported paid). */
    protected void payOnServer(String pid) throws Exception {
        String order = post("/api/pay/order", "channel=ALIPAY&pid=" + pid);
        post("/api/pay/result", "isPay=true&tid=" + order.replaceAll(".*\"tid\":\"([^\"]+)\".*", "$1"));
    }

    /** The user's pull-down gesture on a pull-to-refresh layout, once an earlier pull has closed. */
    protected static void pull(View layout) {
        com.scwang.smart.refresh.layout.api.RefreshLayout refresh = (com.scwang.smart.refresh.layout.api.RefreshLayout) layout;
        waitUntil(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 50, 610, 0));
        idle();
    }

    /** Pays for the Alipay-only plan with the billing stand-in answering paid (this test's own call). */
    protected void becomeVip() throws Exception {
        if (manager.UserManager.Companion.getInstance().getToken() == null) signInDevice("");
        com.teldetro.sdk.rxpay.RxPay.setPaidForTest(true);
        Activity vip = launch(com.seltalia.bcurd.ui.activitys.VipActivity.class, null);
        androidx.recyclerview.widget.RecyclerView plans = vip.findViewById(R.id.rvVip);
        waitUntil(() -> plans.getAdapter() != null);
        tap(plans.getLayoutManager().findViewByPosition(1));
        click(vip, R.id.tvVipPay);
        waitForToast("支付成功");
        com.teldetro.sdk.rxpay.RxPay.setPaidForTest(false);
        while (started(vip) != null) ; // the screens it went on to are not this test's
    }

    /** Answers the photo dialog with the camera: a small real photo is written where the app asked. */
    protected void takePhoto(Activity activity) throws Exception {
        takePhoto(activity, true);
    }

    /** An unusable photo is bytes that are no picture. */
    protected void takePhoto(Activity activity, boolean usable) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog(), R.id.tv_dialog_photo_camera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        started(activity); // the capture request itself
        java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        photo.createGraphics().fillOval(10, 10, 40, 60);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(
                capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            if (usable) javax.imageio.ImageIO.write(photo, "png", out);
            else out.write("no picture".getBytes());
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Waits for the activity to start its next screen. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** The next screen the activity started, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen the intent names, as the activity that started it would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) {
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
