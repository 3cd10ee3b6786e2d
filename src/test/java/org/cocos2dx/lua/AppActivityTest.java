/*
 * Robolectric tests drive AppActivity's static bridge methods the way the engine does. Each call
 * runs on a single-thread executor that plays the GL thread, and then the main looper is idled so
 * that work posted to the UI thread also runs. Results come back through
 * Cocos2dxLuaJavaBridgeHelper, keyed by a fresh Lua function id for each call. Before each launch,
 * setup clears AppActivity's static state and the billing helper's paid flag. Helpers answer
 * permission requests and started screens by handing results back to the activity, which is how
 * tests follow flows that wait on the user.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridgeHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Ids start above 100, so the first is 101, and they only grow. The counter is static and
     * shared by every test, so a value left by one call or test never shows up in another call's
     * got(f).
     */
    private static final AtomicInteger LUA_FUNCTIONS = new AtomicInteger(100);

    private final Application app = RuntimeEnvironment.getApplication();
    /** The engine's GL thread, where the Lua bridge makes its calls. */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    /**
     * The controller is kept so a test can drive the activity through pause, stop and destroy
     * itself.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        // These statics outlive any one activity instance. Without this reset, googlePayInit would
        // find the previous test's helper and answer nothing, and an old login, share flag or
        // progress dialog would leak into the next test.
        AppActivity.mHelper = null;
        AppActivity.mFacebookManager = null;
        AppActivity.mFacebookManagerShare = null;
        AppActivity.mIsFBLogin = false;
        AppActivity.mIsFBShare = false;
        AppActivity.pd = null;
        // The paid flag is static in the billing class, so a test that sets it to true would make
        // later purchases answer paid.
        b.a.a.b_2.setPaid(false);
        // The launch intent comes from the manifest's launcher entry. setup() then takes the
        // activity through create, start and resume, and that is where ctx and mhandler are set.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Each test instance has its own executor; shutting it down keeps its worker thread from
        // outliving the test.
        glThread.shutdownNow();
    }

    private static int lua() {
        return LUA_FUNCTIONS.incrementAndGet();
    }

    /**
     * Returns every value the bridge delivered to that function id, in order. An empty list means
     * no callback has happened yet.
     */
    private static List<String> got(int luaFunction) {
        return Cocos2dxLuaJavaBridgeHelper.valuesOf(luaFunction);
    }

    /**
     * Waits at most 10 seconds, so a call that blocks longer fails with a TimeoutException. An
     * exception thrown by the call arrives wrapped in ExecutionException. Idling the main looper
     * afterwards runs whatever the call posted to the UI thread, so the asserts that follow see
     * its effect.
     */
    private <T> T onGl(Callable<T> call) throws Exception {
        T result = glThread.submit(call).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Wraps a void call in a Callable that returns null, so both kinds share one submit-wait-idle
     * path.
     */
    private void onGl(Runnable call) throws Exception {
        onGl(() -> {
            call.run();
            return null;
        });
    }

    /** Waits for what the app does on threads of its own. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, about 5 seconds, and idles the main looper on each pass so
        // results posted from background threads get delivered. The last check fails the test if
        // the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The user answers what was asked, and Android hands the answer to the activity as its permission screen's result. */
    private ShadowActivity.PermissionsRequest answerRequestedPermissions(int answer) {
        // On a grant, the permissions are also granted to the application so that later permission
        // checks pass. A denial leaves them ungranted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] answers = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer; two permissions denied gives [-1, -1].
        Arrays.fill(answers, answer);
        // The result is matched to the intent that requestPermissions started, so it reaches the
        // activity with the original request code.
        shadowOf(activity).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private ShadowActivity.PermissionsRequest allowRequestedPermissions() {
        return answerRequestedPermissions(PackageManager.PERMISSION_GRANTED);
    }

    /** The user denies what was asked; the app doesn't ask again at once. */
    private void denyRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = answerRequestedPermissions(PackageManager.PERMISSION_DENIED);
        // The same request object proves the denial did not trigger a new request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    /** The next screen that the app started, past the permission requests. */
    private Intent nextScreen() {
        Intent screen;
        // Permission requests are also recorded as started activities, so those intents are
        // consumed and skipped. The result is null once nothing else was started.
        do {
            screen = shadowOf(activity).getNextStartedActivity();
        } while (screen != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.getAction()));
        return screen;
    }

    /** The screen that the app started for result answers. */
    private Intent answerScreen(int resultCode, Intent data) throws InterruptedException {
        // The screen may be started from the app's own thread after the bridge call returns, so
        // this waits before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent screen = nextScreen();
        shadowOf(activity).receiveResult(screen, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // ---- start, device and system calls ----

    @Test
    public void startIsLandscapeFullScreenAndKeptOnAndDestroyDisposesBilling() throws Exception {
        assertSame(activity, AppActivity.ctx);
        assertSame(activity, Cocos2dxActivity.getContext());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertNotNull(AppActivity.mhandler);

        // The helper is created only by googlePayInit, so it has to exist before destroy can show
        // that it is disposed.
        onGl(() -> AppActivity.googlePayInit("udid", lua()));
        assertNotNull(AppActivity.mHelper);
        // Destroy sets mHelper back to null.
        controller.pause().stop().destroy();
        assertNull(AppActivity.mHelper);
    }

    @Test
    public void getSystemModelGivesTheModel() throws Exception {
        int f = lua();
        onGl(() -> AppActivity.getSystemModel("", f));
        assertEquals(List.of(Build.MODEL), got(f));
        // The function is released after its single callback.
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(f));
    }

    @Test
    public void getPackageNameGivesTheManifestsPackage() throws Exception {
        int f = lua();
        onGl(() -> AppActivity.getPackageName("", f));
        assertEquals(List.of("org.cocos2dx.lua"), got(f));
    }

    @Test
    public void memoryComesFromProcMeminfoInMegabytes() throws Exception {
        // The expected value comes from the host machine's MemTotal in kB, integer-divided by
        // 1024; 16326020 kB gives 15943.
        long totalKb = Files.readAllLines(new File("/proc/meminfo").toPath()).stream()
                .filter(line -> line.startsWith("MemTotal:"))
                .mapToLong(line -> Long.parseLong(line.split("\\s+")[1])).findFirst().getAsLong();
        int total = lua();
        int free = lua();
        onGl(() -> AppActivity.getTotalMemory("", total));
        onGl(() -> AppActivity.getMemoryFree("", free));
        assertEquals(List.of(String.valueOf(totalKb / 1024)), got(total));
        // Free memory changes between reads, so it is only bounded by the total.
        assertTrue(Integer.parseInt(got(free).get(0)) <= totalKb / 1024);
        // Only the free-memory id is checked for release.
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(free));
    }

    @Test
    public void clipboardIsEmptyThenGivesTheCopiedText() throws Exception {
        // Before any copy, the clipboard read gives this fixed message instead of text.
        assertEquals("未复制内容", onGl(AppActivity::GetdatasFromClipboard));
        onGl(() -> AppActivity.copyString("邀请码 8848", lua()));
        // The copy may land on the clipboard after the bridge call returns, so the read is
        // repeated until it matches.
        waitFor(() -> {
            try {
                return onGl(AppActivity::GetdatasFromClipboard).equals("邀请码 8848");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void networkIsReachableOnlyWhenConnected() throws Exception {
        // Robolectric's default active network counts as connected.
        assertTrue(onGl(AppActivity::IsNetworkReachable));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that exists but is disconnected counts as unreachable, and so does no active
        // network at all (null), set next.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(onGl(AppActivity::IsNetworkReachable));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(onGl(AppActivity::IsNetworkReachable));
    }

    @Test
    public void setOrientationTurnsTheScreen() throws Exception {
        // The stored AppOrientation is not the argument: 2 gives portrait and stores 1, 3 gives
        // the user's choice and stores 3, 1 gives landscape and stores 2.
        onGl(() -> AppActivity.setOrientation(2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, AppActivity.AppOrientation);
        onGl(() -> AppActivity.setOrientation(3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        assertEquals(3, AppActivity.AppOrientation);
        onGl(() -> AppActivity.setOrientation(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(2, AppActivity.AppOrientation);
    }

    /**
     * Registers an activity with a MAIN/LAUNCHER filter so that the package manager can resolve a
     * launcher for that package.
     */
    private void install(ComponentName launcher) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void startAnotherAppStartsItsLauncherOrSaysItIsMissing() throws Exception {
        ComponentName launcher = new ComponentName("com.example.mahjong", "com.example.mahjong.MainActivity");
        install(launcher);
        int f = lua();
        // An installed package answers "success", and its launcher activity is the next screen
        // started.
        onGl(() -> AppActivity.startAnotherApp("com.example.mahjong", f));
        assertEquals(List.of("success"), got(f));
        assertEquals(launcher, nextScreen().getComponent());

        int missing = lua();
        // A package that is not installed answers "error", releases the function and starts
        // nothing.
        onGl(() -> AppActivity.startAnotherApp("com.example.missing", missing));
        assertEquals(List.of("error"), got(missing));
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(missing));
        assertNull(nextScreen());
    }

    @Test
    public void startWechatToastsWhenMissingAndStartsItWhenInstalled() throws Exception {
        // With activity checks on, starting an intent that nothing resolves fails, so before the
        // install the app can only show its toast.
        shadowOf(app).checkActivities(true);
        onGl(() -> AppActivity.startWechat("", lua()));
        assertEquals("尚未安装微信App", ShadowToast.getTextOfLatestToast());

        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        install(wechat);
        onGl(() -> AppActivity.startWechat("", lua()));
        assertEquals(wechat, nextScreen().getComponent());
    }

    // ---- photo album, update download and device ids ----

    /** The media provider's answer to the gallery's pick: its _data column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; each test sets the path
         * before the pick.
         */
        static String picked;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order. Every query gives one row holding the picked path
         * in the DATA column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picked});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void goPhotoAlbumAsksForStorageThenGivesThePickedImageInBase64() throws Exception {
        // Ten bytes, so the size the app reports is "10".
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0};
        File file = new File(app.getCacheDir(), "picked.png");
        Files.write(file.toPath(), image);
        MediaProvider.picked = file.getAbsolutePath();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        int photo = lua();
        int size = lua();
        onGl(() -> AppActivity.goPhotoAlbum("", photo, size));
        // Nothing is started until the storage permission is granted.
        assertNull(nextScreen());
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(allowRequestedPermissions().requestedPermissions));
        // The pick answers with a media URI; the provider then turns it into the file path the app
        // reads.
        Intent pick = answerScreen(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(List.of(Base64.getEncoder().encodeToString(image)), got(photo));
        assertEquals(List.of("10"), got(size));
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(size));

        int cancelled = lua();
        int cancelledSize = lua();
        onGl(() -> AppActivity.goPhotoAlbum("", cancelled, cancelledSize));
        // A cancelled pick gives the photo function the string "null" and releases the size
        // function.
        answerScreen(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("null"), got(cancelled));
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(cancelledSize));

        // This file is never written, so the path the provider returns points at nothing and the
        // photo function gets "null".
        MediaProvider.picked = new File(app.getCacheDir(), "deleted.png").getAbsolutePath();
        assertEquals(List.of("null"), answered((argument, f) -> AppActivity.goPhotoAlbum(argument, f, lua()), "",
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8"))));
    }

    @Test
    public void downLoadApkAsksThenDownloadsShowsProgressAndInstalls() throws Exception {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request is denied. The second call makes a fresh request with code 1, and no
        // download is queued before it is allowed.
        onGl(() -> AppActivity.downLoadApk("https://example.com/update.apk", lua()));
        denyRequestedPermissions();
        onGl(() -> AppActivity.downLoadApk("https://example.com/update.apk", lua()));
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(1, allowRequestedPermissions().requestCode);

        // mId holds the id of the download queued once storage was allowed.
        DownloadManager.Request request = shadowOf(downloads).getRequest(AppActivity.mId);
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "catchfish.apk");
        assertEquals(Uri.parse("https://example.com/update.apk"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // the download observer's progress (Robolectric's download cursor reads sizes as long only)
        AppActivity.mhandler.obtainMessage(1, 4, 1).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, dialog.getMax());
        assertEquals(1, dialog.getProgress());
        // Message 2 dismisses the dialog.
        AppActivity.mhandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Leaves the file at the download's destination, as a finished download would.
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, AppActivity.mId);
        // The completion broadcast goes straight to each receiver registered for
        // ACTION_DOWNLOAD_COMPLETE, carrying mId as the download id.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                receiver.broadcastReceiver.onReceive(activity, complete);
            }
        }
        Intent install = nextScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install URI is the fileprovider authority followed by the file's absolute path, as
        // FileProvider.a builds it.
        assertEquals("content://org.cocos2dx.lua.fileprovider" + apk.getAbsolutePath(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // After the install screen, the app asks for permissions with request code 6666.
        assertEquals(6666, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void getDeviceIdAsksForPhoneStateThenGivesTheImei() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643809");
        // The first call's request is denied, so nothing is delivered for it.
        onGl(() -> AppActivity.getDeviceID("", lua()));
        denyRequestedPermissions();
        int f = lua();
        onGl(() -> AppActivity.getDeviceID("", f));
        // Nothing is delivered while the new request is pending.
        assertEquals(List.of(), got(f));
        ShadowActivity.PermissionsRequest request = allowRequestedPermissions();
        assertEquals(2, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // Once the permission is allowed, the pending function gets the IMEI.
        assertEquals(List.of("356938035643809"), got(f));

        int again = lua();
        // With the permission granted, a later call answers at once.
        onGl(() -> AppActivity.getDeviceID("", again));
        assertEquals(List.of("356938035643809"), got(again));
    }

    @Test
    public void getDeviceIdIndAsksForStorageThenKeepsOneIdInItsFile() throws Exception {
        onGl(() -> AppActivity.getDeviceIDInd("", lua()));
        denyRequestedPermissions();
        int f = lua();
        onGl(() -> AppActivity.getDeviceIDInd("", f));
        assertEquals(List.of(), got(f));
        assertEquals(3, allowRequestedPermissions().requestCode);
        String id = got(f).get(0);
        // The id is kept in a file named from mSerial in external storage; the repeated call gets
        // the same id back.
        File file = new File(Environment.getExternalStorageDirectory(), AppActivity.mSerial + "DeviceIDInd.txt");
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        int again = lua();
        onGl(() -> AppActivity.getDeviceIDInd("", again));
        assertEquals(List.of(id), got(again));
    }

    // ---- Play billing ----

    @Test
    public void googlePayInitSetsUpOnce() throws Exception {
        int f = lua();
        onGl(() -> AppActivity.googlePayInit("udid", f));
        // The first init answers "true" and releases the function.
        assertEquals(List.of("true"), got(f));
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(f));

        int again = lua();
        onGl(() -> AppActivity.googlePayInit("udid", again));
        // A second init, with the helper already set, delivers nothing but still releases the
        // function.
        assertEquals(List.of(), got(again));
        assertTrue(Cocos2dxLuaJavaBridgeHelper.isReleased(again));
    }

    @Test
    public void queryGoodsInfoGivesTrue() throws Exception {
        onGl(() -> AppActivity.googlePayInit("udid", lua()));
        int f = lua();
        onGl(() -> AppActivity.queryGoodsInfo("gold_100", f));
        // The answer arrives from another thread, hence the polling.
        waitFor(() -> got(f).equals(List.of("true")));
    }

    @Test
    public void purchaseGoodsUnpaidGivesTwoAndPaidGivesTheOrderAndConsumesIt() throws Exception {
        onGl(() -> AppActivity.googlePayInit("udid", lua()));
        int unpaid = lua();
        onGl(() -> AppActivity.purchaseGoods("gold_100", unpaid));
        // The purchase screen is started with the product as its "sku" extra. Unless setPaid(true)
        // was called, it answers unpaid, and Lua gets "2".
        Intent screen = answerScreen(Activity.RESULT_OK, null);
        assertEquals("gold_100", screen.getStringExtra("sku"));
        assertEquals(List.of("2"), got(unpaid));

        b.a.a.b_2.setPaid(true);
        int paid = lua();
        onGl(() -> AppActivity.purchaseGoods("gold_100", paid));
        answerScreen(Activity.RESULT_OK, null);
        // A paid purchase delivers its order JSON, which carries the productId.
        assertTrue(got(paid).get(0).contains("\"productId\":\"gold_100\""));
        // The inventory query's lookup for the bought product gives null, so the paid purchase was
        // consumed.
        AppActivity.mHelper.a((result, inventory) -> assertNull(inventory.b("gold_100")));
    }

    // ---- Facebook ----

    private static Intent facebookResult(String extra, String value) {
        return new Intent().putExtra(extra, value);
    }

    /** What Lua gets from a bridge call whose screen answers so. */
    private List<String> answered(BiConsumer<String, Integer> call, String argument, int resultCode, Intent data) throws Exception {
        // Each call gets its own function id and its screen's answer, so the values returned
        // belong only to that answer.
        int f = lua();
        onGl(() -> call.accept(argument, f));
        answerScreen(resultCode, data);
        return got(f);
    }

    @Test
    public void facebookLoginGivesTheTokenCancelOrErrorAndLogsInAgainAfterAnAuthorizationError() throws Exception {
        // A cancel gives "cancel", an error extra gives "error", a token extra gives the token,
        // and an answer with neither gives "error".
        assertEquals(List.of("cancel"), answered(AppActivity::facebookLogin, "facebookLogin", Activity.RESULT_CANCELED, null));
        assertEquals(List.of("error"), answered(AppActivity::facebookLogin, "facebookLogin", Activity.RESULT_OK,
                facebookResult(com.facebook.e.EXTRA_ERROR, "denied")));
        assertEquals(List.of("EAAtoken"), answered(AppActivity::facebookLogin, "facebookLogin", Activity.RESULT_OK,
                facebookResult(com.facebook.login.m.EXTRA_ACCESS_TOKEN, "EAAtoken")));
        assertEquals("EAAtoken", com.facebook.a_2.o().j());
        assertEquals(List.of("error"), answered(AppActivity::facebookLogin, "facebookLogin", Activity.RESULT_OK, new Intent()));

        // An error saying "session expired" clears the state read through com.facebook.a_2.o() and
        // delivers nothing. The login screen starts again, and the next answer's token goes to the
        // same function id.
        int expired = lua();
        onGl(() -> AppActivity.facebookLogin("facebookLogin", expired));
        answerScreen(Activity.RESULT_OK, facebookResult(com.facebook.e.EXTRA_ERROR, "session expired"));
        assertNull(com.facebook.a_2.o());
        assertEquals(List.of(), got(expired));
        answerScreen(Activity.RESULT_OK, facebookResult(com.facebook.login.m.EXTRA_ACCESS_TOKEN, "EAAnew"));
        assertEquals(List.of("EAAnew"), got(expired));
    }

    @Test
    public void facebookShareGivesSuccessCancelOrError() throws Exception {
        String url = "https://example.com/invite";
        int shared = lua();
        onGl(() -> AppActivity.facebookShare(url, shared));
        // The share screen carries the link as its data; an OK answer gives "success".
        Intent screen = answerScreen(Activity.RESULT_OK, null);
        assertEquals(Uri.parse(url), screen.getData());
        assertEquals(List.of("success"), got(shared));

        assertEquals(List.of("cancel"), answered(AppActivity::facebookShare, url, Activity.RESULT_CANCELED, null));
        // An error of exactly "Error publishing message" reaches Lua unchanged; any other error
        // text gives "error".
        assertEquals(List.of("Error publishing message"), answered(AppActivity::facebookShare, url, Activity.RESULT_OK,
                facebookResult(com.facebook.e.EXTRA_ERROR, "Error publishing message")));
        assertEquals(List.of("error"), answered(AppActivity::facebookShare, url, Activity.RESULT_OK,
                facebookResult(com.facebook.e.EXTRA_ERROR, "network down")));
    }
}
