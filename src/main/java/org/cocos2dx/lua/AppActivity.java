/*
 * Bridges Lua game scripts to Android services: clipboard, network state, screen orientation,
 * memory figures, photo album, launching other apps, an APK download with a progress dialog, an
 * in-app purchase flow through mHelper, login and link sharing through the com.facebook library,
 * and device identifiers. Lua calls the static methods with an integer function handle, and each
 * answer goes back through Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString, usually followed
 * by releaseLuaFunction. Answers that arrive later are kept in static fields until then. The
 * static methods dereference ctx and mhandler, so onCreate must have assigned them first.
 * Permission request codes 1 to 4 are routed by onRequestPermissionsResult back into the download,
 * device ID, unique code or album flows, and onActivityResult routes album picks, then login or
 * share results, then mHelper results.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import b.a.a.c_2;
import b.a.a.d_2;
import b.a.a.e;

import com.facebook.f;
import com.facebook.g;
import com.facebook.j;
import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.share.e.a_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridgeHelper;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Assigned only in onCreate, and only when this activity is the task root. Every static bridge
     * method reaches the system through it, so none may run before that assignment.
     */
    public static AppActivity ctx = null;

    /**
     * Lua handles stored here and in the next fields outlive the call that set them, because their
     * answers come back later from listeners or permission results.
     */
    public static int mPayInitFunc;
    public static int mPurchaseFunc;
    public static int mQueryFunc;
    public static int mDeviceIDFunc;
    public static int mDeviceIDFunc_Ind;

    /**
     * The download URL and its Lua handle are kept across a permission request, so that permission
     * result code 1 can start the download without Lua calling again.
     */
    public static String downparam ;
    public static int luafun;

    /**
     * Created on the main thread by the runnable in onCreate when message 0 arrives, resized and
     * advanced by message 1, and dismissed by message 2.
     */
    public static ProgressDialog pd ;
    /**
     * Passed as the request code when a purchase is launched. onActivityResult offers any result
     * it has not claimed to mHelper.
     */
    public static final int RC_REQUEST = 10001;

    /**
     * Built once by googlePayInit, and set back to null by onDestroy after mHelper.b() runs. Every
     * purchase listener returns at once while it is null, so callbacks that arrive after
     * destruction are dropped.
     */
    public static b.a.a.b_2 mHelper;

    /**
     * Each manager is created lazily, at most once, by faceBookInit or faceBookShareInit.
     */
    public static com.facebook.e mFacebookManager = null;
    public static com.facebook.e mFacebookManagerShare = null;

    /**
     * Stays -1 until facebookLogin or facebookShare stores the handle that the matching callback
     * answers.
     */
    public static int mFBFunc = -1;
    public static int mFBShareFunc = -1;

    /**
     * Built in onCreate on the main thread, so startdownload and its observer can drive the
     * progress dialog by sending messages from other threads.
     */
    public static Handler mhandler;

    /**
     * Set true just before a login or share starts and cleared in each result callback.
     * onActivityResult reads these flags to decide which manager receives the result; login is
     * checked before share.
     */
    public static boolean mIsFBLogin = false;
    public static boolean mIsFBShare = false;

    public static a_2 mShareDialog;

    /**
     * mPhotoA receives the picked image as Base64 text and mPhotoB receives its size. Both are
     * kept so that an album request paused for storage permission can resume with the same
     * handles.
     */
    public static int mPhotoA;
    public static int mPhotoB;

    /**
     * Saved by getDeviceIDInd so that permission result code 3 can rebuild the same identifier
     * after storage access is granted.
     */
    public static String mSerial;
    public static String mdevIDShort;

    // 获取唯一的设备号
    public static String GenerateUniqueCode(String Serial, String devIDShort) {
        // Reads or creates a text file named Serial + "DeviceIDInd.txt" in the external storage
        // root. If the file exists, its lines are joined without separators, decoded as GBK, and
        // returned unchanged, so the identifier stays stable across launches. Otherwise the method
        // writes and returns the UUID string followed by a 14-digit timestamp and 9 random digits:
        // 36 + 14 + 9 = 59 characters. If reading or writing fails, it returns only the UUID,
        // which depends solely on the two inputs.
        System.out.println("+++++++++++1111111111111111111");
        // The two int hash codes are widened to long, so a negative hash fills the upper 32 bits
        // of that half with ones. For example, a hash of -1 becomes all 64 bits set.
        UUID uuidDevID = new UUID(devIDShort.hashCode(), Serial.hashCode());
        String newDeviceIDInd = uuidDevID.toString();
        String oldDeviceIDInd = "";
        String deviceInfo = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Serial + "DeviceIDInd.txt";
        File file = new File(deviceInfo);
        // An existing file always wins, even though a freshly built value would differ in its time
        // and random parts.
        if(file.exists()){
            try{
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream, "GBK");
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line = "";
                while ((line = buffreader.readLine()) != null)
                    oldDeviceIDInd += line;
                instream.close();

                System.out.println("++++++++++++++++oldDeviceIDInd:" + oldDeviceIDInd);
                return oldDeviceIDInd;
            }catch(FileNotFoundException e){
                System.out.println("The File doesn't not exist.");
            }catch(IOException e){
                System.out.println("readFilefailed:" + e.getMessage());
            }
            // Reached only when reading the existing file threw. In that case the file is left as
            // it is and the bare UUID is returned.
            return newDeviceIDInd;
        }
        try{
            System.out.println("+++++++++++22222222222222222");
            file.createNewFile();
            FileOutputStream  out = new FileOutputStream (file);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String datastr=formatter.format(curDate);
            //随机生成9位数字
            Random rand=new Random();
            // The loop runs for i = 1 to 9, so exactly nine digits from 0 to 9 are appended.
            // oldDeviceIDInd is still empty at this point because the read branch was skipped.
            int index=10;
            for(int i = 1; i<index;i++){
                oldDeviceIDInd += Integer.toString(rand.nextInt(10));
            }
            // Example layout: a UUID such as 0000abcd-..., then 20240101120000, then 482913057.
            // The parts are joined with no separators.
            newDeviceIDInd = newDeviceIDInd+datastr+oldDeviceIDInd;
            // getBytes uses the default charset while the read path decodes GBK. The text is only
            // hex digits, hyphens and digits, so both produce the same bytes.
            out.write(newDeviceIDInd.getBytes());
            out.close();
            System.out.println("+++++++++++++newcreateDeviceIDInd:" + newDeviceIDInd);
            return newDeviceIDInd;
        }catch(FileNotFoundException e){
            System.out.println("The File doesn't not exist.");
        }catch(IOException e){
            System.out.println("createFilefailed:" + e.getMessage());
        }
        return newDeviceIDInd;
    }

    //获取剪切板内容
    public static String GetdatasFromClipboard() {
        // This placeholder text is returned whenever the clipboard has no primary clip or its clip
        // is not plain text.
        String textString = "未复制内容";
        // The flag is static, so Looper.prepare runs at most once per process, on the thread that
        // makes the first call.
        if (isLooper == false) {
            Looper.prepare();
            isLooper = true;
        }
        ClipboardManager cmb = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of a text/plain clip is read. Later items are ignored.
        if (cmb.hasPrimaryClip() && cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData cdText = cmb.getPrimaryClip();
            ClipData.Item item = cdText.getItemAt(0);
            textString = item.getText().toString();
        }
        return textString;
    }

    /**
     * Returns true only when an active network exists, reports itself connected, and is in state
     * CONNECTED. A missing service, no active network, or any exception gives false.
     */
    public static boolean IsNetworkReachable() {
        boolean bIsReachable = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                NetworkInfo info = conMan.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        if (NetworkInfo.State.CONNECTED == info.getState()) {
                            bIsReachable = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            bIsReachable = false;
        }
        return bIsReachable;
    }

    public static int AppOrientation = -1;
    /**
     * Maps 1 to landscape, 2 to portrait and 3 to user-chosen rotation. The stored code is swapped
     * for the first two: input 1 records 2 and input 2 records 1. Any other input changes nothing,
     * and AppOrientation stays -1 until a mapped value arrives.
     */
    public static void setOrientation(int orientation){
        Log.i("setOrientation", "调用成功：------------>"+String.valueOf(orientation));
        if (orientation == 1) {
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            AppOrientation = 2;
        } else if (orientation == 2) {
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppOrientation = 1;
        } else if (orientation == 3) {
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            AppOrientation = 3;
        }
    }

    public static void copyString(String str, final int luaFunc) {
        // The clipboard write is wrapped in a task so it can run on a private looper thread
        // instead of the caller's thread.
        Runnable mTaskCopy = new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("Copied Text", str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // The thread gets its own looper. The copy task is posted first and the looper's
                // quit second, so the loop runs the copy, then stops, and the thread ends.
                Looper.prepare();
                Handler handler = new Handler();
                handler.post(mTaskCopy);
                handler.post(Looper.myLooper()::quit);
                Looper.loop();
            }
        }.start();
    }

    /**
     * Scans /proc/meminfo for the first line containing type, splits it on whitespace, and turns
     * the kB figure in the second token into whole megabytes by integer division. For example,
     * "MemTotal:  3961412 kB" gives 3961412 / 1024 = 3868. Returns null after an IOException.
     */
    public static String getMemoryInfoType(String type){
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr,8192);
            String line ;
            while(true){
                line = br.readLine();
                // contains() matches anywhere in the line, so the first line mentioning the key is
                // used even if another line repeats it later.
                if (line == null || line.contains(type)) {
                    break;
                }
            }
            br.close();
            String[] array = line.split("\\s+");
            int nMem = Integer.parseInt(array[1])/1024;
            return String.valueOf(nMem);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void getTotalMemory(String str, int luaFunc) {
        // Each of these getters answers Lua once, synchronously, and then releases the handle, so
        // Lua must pass a fresh handle on each call.
        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, getMemoryInfoType("MemTotal"));
        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
    }

    public static void getSystemModel(String str, int luaFunc) {
        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, Build.MODEL);
        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
    }


    public static void getPackageName(String str, int luaFunc) {
        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, ctx.getPackageName());
        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
    }

    public static void getMemoryFree(String str, int luaFunc) {
        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, getMemoryInfoType("MemFree"));
        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
    }


    /**
     * Code 1 is an activity-result code and cannot collide with permission request code 1 used by
     * the download, because the two arrive through different callbacks.
     */
    private final static int REQUEST_CODE_FIRST = 1;
    /**
     * Used only as a permission request code. On grant, onRequestPermissionsResult calls
     * goPhotoAlbum again with the saved handles.
     */
    private final static int REQUEST_CODE_SECOND = 4;

    /**
     * On Android M and later without write permission, the method only asks for it and returns,
     * and the picker opens from the permission callback. Otherwise it opens an image picker whose
     * result reaches onActivityResult with REQUEST_CODE_FIRST.
     */
    public static void goPhotoAlbum(String str, int func, int funcSize) {
        mPhotoA = func;
        mPhotoB = funcSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int selfPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(ctx, storagePermissions, REQUEST_CODE_SECOND);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        ctx.startActivityForResult(intent, REQUEST_CODE_FIRST);
    }

    /**
     * The album branch runs first and has no return after a successful pick, so control then
     * continues through the login, share and mHelper checks below.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FIRST) {
            Log.i("相册回调处理", "requestCode: " + Integer.toString(requestCode));
            Log.i("相册回调处理", "resultCode: " + Integer.toString(resultCode));
            // A cancel or an empty result sends the text "null" to the data handle and releases
            // both handles. The size handle is never called on this path.
            if (resultCode == Activity.RESULT_CANCELED || data==null) {
                //用户取消了选择
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPhotoA, "null");
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPhotoA);
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPhotoB);
                return;
            }
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // The picked content Uri is resolved to a file path through the MediaStore DATA column
            // of the first cursor row.
            Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = cursor.getString(column_index);
            byte[] buffer = null;
            try (FileInputStream fin = new FileInputStream(picturePath)) {

                // The buffer is sized from available(), and the whole file is read in one call.
                int length = fin.available();
                //创建byte数组
                buffer = new byte[length];
                //将文件内容读取到字节数组中
                fin.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure answers the same way as a cancel, so Lua sees "null" in both
                // cases.
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPhotoA, "null");
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPhotoA);
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPhotoB);
                return;
            }
            String imageSize = pathSize(picturePath);
            Log.i("图片大小：", imageSize);

            // The bytes are Base64-encoded and the encoded bytes become a String. For example,
            // three bytes 0x01 0x02 0x03 become "AQID".
            byte[] base64 = org.apache.commons.codec.binary.Base64.encodeBase64(buffer);
            //将字节数组文件转化为字符串
            String temp = new String(base64);

            // The data handle is called before the size handle, and both are released only after
            // both calls.
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPhotoA, temp);

            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPhotoB, imageSize);

            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPhotoA); //清理未用函数
            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPhotoB); //清理未用函数
        }

        // Only one manager receives each result. Login takes precedence over share, and neither is
        // consulted once its flag has been cleared by its callback.
        if (mIsFBLogin) {
            mFacebookManager.a(requestCode, resultCode, data);
            return;
        } else if (mIsFBShare) {
            mFacebookManagerShare.a(requestCode, resultCode, data);
            return;
        }

        if (mHelper == null)
            return;

        // mHelper.a returning false means it did not claim the result, so the result goes to the
        // superclass instead.
        if (!mHelper.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // 计算图片大小
    public static String pathSize(String path) {
        // Returns the byte count that available() reports for a freshly opened file, as a decimal
        // string. For example, a 20480-byte image gives "20480", and any failure to open or read
        // gives "0".
        File file = new File(path);
        int iTemp = 0;
        try (FileInputStream is = new FileInputStream(file)) {
            iTemp = is.available();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return iTemp+"";
    }

    /**
     * Answers Lua with one of three strings: "error" when the package is not installed, "no app"
     * when no package info or no launcher activity is found, and "success" after the launcher
     * activity has been started. The handle is released on every path.
     */
    public static void startAnotherApp(String pkgName, final int luaFunc) {
        PackageManager pkManager = ctx.getPackageManager();
        //通过包名获取手机上面应用的信息
        PackageInfo pi = null;
        try {
            pi = pkManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, "error");
            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
            return;
        }
        //判断该应用包名是否为空
        if(pi==null) {
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, "no app");
            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        //通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveInfoList = ctx.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // Only the first launcher activity found is started, if the package declares several.
        ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
        if (resolveinfo != null) {
            //packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            //这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            //LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            //组合
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            ctx.startActivity(intent);

            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, "success");
        }
        else
        {
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(luaFunc, "no app");
        }
        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(luaFunc);
    }


    /**
     * The permission request is asynchronous, so requestPermisson usually still sees the old state
     * right after it. When access is missing, the download therefore starts from permission result
     * code 1 rather than from this call.
     */
    public static void downLoadApk(String param,int func){
        String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        int selfPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (selfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ctx, storagePermissions, 1);
        }
        // The URL and handle are stored before any permission outcome, so both possible start
        // paths read the same values.
        downparam = param;
        luafun = func;
        ctx.requestPermisson();
    }

    /**
     * Starts the download only if write access is already granted. Otherwise it does nothing and
     * leaves the start to the permission callback.
     */
    private void requestPermisson() {
        {//读写权限
            int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasWritePermission == PackageManager.PERMISSION_GRANTED){
                startdownload(downparam,luafun);
            }
        }
    }


    /**
     * Launches one fixed launcher component in a new task. If that activity is not installed, the
     * ActivityNotFoundException is turned into a toast shown on the UI thread.
     */
    public static void startWechat(String data, int method) {
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            Cocos2dxActivity.getContext().startActivity(intent);
        }catch (ActivityNotFoundException e) {
            ctx.runOnUiThread(() -> Toast.makeText(Cocos2dxActivity.getContext(), "尚未安装微信App", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Overwritten by each enqueue. The observer and the receiver both compare against this static
     * value, so they follow the most recent download.
     */
    public static long mId;  /*下载任务的id*/
    public static void startdownload(String param, int luaFunc) {
        //发送handler消息
        Message msg = Message.obtain();
        // Message 0 makes the main-thread handler show the progress dialog before the request is
        // queued.
        msg.what = 0;
        mhandler.sendMessage(msg);


        //路径
        String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/catchfish.apk";
        File fileBak = new File(Uri.parse(path).getPath());
        if (fileBak.exists()) {
            fileBak.delete();
        }

        Uri resource = Uri.parse(param);
        //应用 Context.getSystemService 获得实例
        DownloadManager downloadManager = (DownloadManager)  Cocos2dxActivity.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // 应用 DownloadManager.Request 创建请求
        DownloadManager.Request request = new DownloadManager.Request(resource);

        // 在下载界面中显示
        request.setVisibleInDownloadsUi(true);

        /*设置通知栏标题*/
        request.setTitle("catchfish new version download");
        request.setDescription("catchfish");
        request.setMimeType("application/vnd.android.package-archive");

        // 在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(ctx,
                Environment.DIRECTORY_DOWNLOADS, "catchfish.apk");
        //这里把动态获取到的下载id赋值给全局定义的id
        mId = downloadManager.enqueue(request);

                /*query查询下载进度*/
        ContentObserver downloadChangeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                DownloadManager.Query query = new DownloadManager.Query();
                DownloadManager downloadManager = (DownloadManager)  Cocos2dxActivity.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                query.setFilterById(mId);
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    //总大小与已经下载的字节数
                    int nTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int nLoad = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int size = cursor.getInt(nTotal);
                    int downloadSize = cursor.getInt(nLoad);
                    // The fraction is taken as a percentage and floored. For example, 5242880 of
                    // 10485760 bytes gives 50. Only an exact 100 counts as finished.
                    float progress = (float) Math.floor((float)downloadSize/size*100);

                    //发送handler消息
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // Sizes are sent in whole megabytes by integer division: 10485760 bytes
                    // becomes 10 and 5242880 becomes 5. The dialog's maximum and progress are
                    // therefore in MB, matching its "%1d Mb /%2d Mb" format.
                    msg.arg1 = size/1024/1024;
                    msg.arg2 = downloadSize/1024/1024;
                    mhandler.sendMessage(msg);

                    // At 100 percent the observer unregisters itself, so later changes to other
                    // downloads no longer reach it, and message 2 dismisses the dialog.
                    if (progress == 100f) {
                        ctx.getContentResolver().unregisterContentObserver(this);
                        //下载完成
                        //发送handler消息
                        Message msgs = Message.obtain();
                        msgs.what = 2;
                        mhandler.sendMessage(msgs);


                    }
                }
            }
        };

        /*resolver.registerContentObserver- 为指定的Uri注册一个ContentObserver派生类,
         * 监听Uri.parse("content://downloads/my_downloads")的变化,这样就不需要再使用startManagingCursor
         * */
        ctx.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadChangeObserver);

        /*注册广播(监听下载完成1.广播2.这里registerReceiver中判断条件为action)*/
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Completion broadcasts for other downloads carry a different id and are ignored.
                // The receiver unregisters only after its own download completes.
                long ID =  intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                //检查下载的ID
                if (mId == ID) {
                    Cocos2dxActivity.getContext().unregisterReceiver(this);
                    String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/catchfish.apk";
                    File file = new File(Uri.parse(path).getPath());
                    // The installer is opened only when the expected file is present at the fixed
                    // path.
                    if (file.exists()) {

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        //版本判断
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.a(context, ctx.getPackageName()+".fileprovider", file);//通过FileProvider创建一个content类型的Uri
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            //授权安装
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!context.getPackageManager().canRequestPackageInstalls()) {
                                    String[] permissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
                                    ActivityCompat.requestPermissions((Activity) context, permissions,6666);
                                }
                            }
                        } else {
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri filUri = Uri.fromFile(file);
                            intent1.setDataAndType(filUri,"application/vnd.android.package-archive");
                        }
                        Cocos2dxActivity.getContext().startActivity(intent1);


                    }
                }
            }
        };

        //注册到 Context 以接收通知
        Cocos2dxActivity.getContext().registerReceiver(receiver, intentFilter);

    }


    ////////////////////////////////////////////////////////////////
    //////////////////////////   支付接口    ////////////////////////
    ////////////////////////////////////////////////////////////////

    public static String mGoodsID = null;
    /**
     * Set when the inventory shows the item is already held. The consume listener reads it to know
     * whether a purchase should follow the consume.
     */
    public static boolean mIsOwned = false;

    /**
     * Handles the inventory query started by purchaseGoods. A failed query sends "1". A missing
     * inventory or no record for mGoodsID launches the purchase directly. An existing record is
     * consumed first, with mIsOwned set, so that mConsumeFinishedListener launches the purchase
     * after the consume succeeds.
     */
    public static b.a.a.b_2.i mGotNoUsedInfoListener = new b.a.a.b_2.i() {
        // listener that's called when we finish querying the items and subscriptions we own
        public void a(c_2 result, d_2 inventory) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.b()) {
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPurchaseFunc, "1");//读取失败
                return;
            }

            if (inventory == null) {
                try {
                    mHelper.a(ctx, mGoodsID, RC_REQUEST, mPurchaseFinishedListener, "");
                } catch (b.a.a.b_2.d_2 e) {
                    e.printStackTrace();
                }
                return;
            }

            // The purchase record is looked up by the id that purchaseGoods stored, so
            // purchaseGoods must run before this listener.
            e purchase = inventory.b(mGoodsID);
            if (purchase == null) {
                try {
                    mHelper.a(ctx, mGoodsID, RC_REQUEST, mPurchaseFinishedListener, "");
                } catch (b.a.a.b_2.d_2 e) {
                    e.printStackTrace();
                }
                return;
            }

            mIsOwned = true;
            try {
                mHelper.a(purchase, mConsumeFinishedListener);
            } catch (b.a.a.b_2.d_2 e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Answers queryGoodsInfo with "true" when the query succeeds. A failed query returns without
     * calling Lua.
     */
    public static b.a.a.b_2.i mGotInventoryListener = new b.a.a.b_2.i() {
        // listener that's called when the inventory query finishes
        public void a(c_2 result, d_2 inventory) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            System.out.println("777777777777777777777777");
            if (result.b()) {
                System.out.println("66666666666666666666666");
                return;
            }

            System.out.println("88888888888888888888888888");
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mQueryFunc, "true");//查询成功
        }
    };

    /**
     * A failed or cancelled purchase still consumes any purchase object it received, then sends
     * "2". A successful purchase starts the consume and sends purchase.c() to Lua. Both calls
     * share one try block, so if the consume throws, Lua is not called.
     */
    public static b.a.a.b_2.g mPurchaseFinishedListener = new b.a.a.b_2.g() {
        public void a(c_2 result, e purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.b()) {
                // 用户可能取消或设备可能不支持购买
                if (purchase != null) {
                    try {
                        mHelper.a(purchase, mConsumeFinishedListener);
                    } catch (b.a.a.b_2.d_2 e) {
                        e.printStackTrace();
                    }
                }

                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPurchaseFunc, "2");//用户取消购买
                return;
            }

            try {
                mHelper.a(purchase, mConsumeFinishedListener);
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPurchaseFunc, purchase.c());//订单信息
            } catch (b.a.a.b_2.d_2 e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only a consume started from the inventory path, which left mIsOwned true, leads to a new
     * purchase. The flag is cleared first, so the consume that follows that purchase does not
     * start yet another. A failed consume is only logged.
     */
    public static b.a.a.b_2.e mConsumeFinishedListener = new b.a.a.b_2.e() {
        @Override
        public void a(e purchase, c_2 result) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.c()) {
                // 如果拥有已有商品，则进行购买
                if (mIsOwned) {
                    mIsOwned = false;
                    try {
                        mHelper.a(ctx, mGoodsID, RC_REQUEST, mPurchaseFinishedListener, "");
                    } catch (b.a.a.b_2.d_2 e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("consume failed");
            }
        }
    };

    // 初始化Google
    public static void googlePayInit(String udid, int funID){
        // The handle is stored before the null check, so the release on the early-return path
        // refers to this call's handle.
        mPayInitFunc = funID;

        // Once mHelper exists, a repeated init releases the new handle without calling it, so Lua
        // receives no answer on repeat calls.
        if (mHelper != null) {
            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPayInitFunc);
            return;
        }

        // The long constant string is passed unchanged as the second constructor argument.
        mHelper = new b.a.a.b_2(ctx, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvqQsvbrk2Ebr8mcillp5gzbygaflntXwanWL/3pCQ2luEdzT/T3AbWcHaRmAogYcyOGbrLw1JhkE5EXMkiNJguBz3qJtrkMzGW+TLsdllDUx7bbuGd9X+3YcgFPd+ku7mkb+OqLrFGLmHXM8LwFwgw/V+e7knTZ+WvHr8sL18a0fmFF5Y/iMeL5AWR7z+AZMMS47jjx81Y6pSEf0SH2rk3A4ISW7UUsUdJ/1QOYp/DcjvzXYwPE6l2/i6AfdJ6N2DxjWWRY+GEN+7tU/HOM4kJdoNlPokJXDcFYcRPZMN6iAn6GNfyvp6fq268+AqT11SGwHwhBjbzIgzpcSjEKpcwIDAQAB");
        mHelper.a(true);


        // 初始化 GooglePay
        mHelper.a(new b.a.a.b_2.h() {
            // Sends "true" only when the result reports success and mHelper is still set, and
            // "false" otherwise. The handle is then released.
            public void a(c_2 result) {
                String str = "false";
                if (result.c() && mHelper != null) {
                    str = "true";
                }

                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mPayInitFunc, str);
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mPayInitFunc);
            }
        });
    }

    // 购买商品
    public static void purchaseGoods(String goodsID, int funID){
        // The goods id and handle are stored in statics for the listeners, and mIsOwned is reset
        // so that a value left from an earlier purchase cannot trigger an extra buy.
        mPurchaseFunc = funID;
        mGoodsID = goodsID;
        mIsOwned = false;

        Runnable mTaskPurchase = new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.a(mGotNoUsedInfoListener);
                } catch (b.a.a.b_2.d_2 e) {
                    e.printStackTrace();
                }
            }
        };

        // The query runs on a new thread with its own looper. No quit is posted, so that looper
        // keeps running after the task has been queued.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Handler handler = new Handler();
                handler.post(mTaskPurchase);
                Looper.loop();
            }
        }.start();
    }

    // 查询商品
    public static void queryGoodsInfo(String goodsID, int funID){
        // Only the handle is stored. The query below uses a fixed one-entry list for both list
        // arguments.
        mQueryFunc = funID;

        Runnable mTaskQuery = new Runnable() {
            @Override
            public void run() {
                try {
                    List additionalSkuList = new ArrayList();
                    additionalSkuList.add("bbb");
                    mHelper.a(true, additionalSkuList, additionalSkuList, mGotInventoryListener);
                } catch (b.a.a.b_2.d_2 e) {
                    e.printStackTrace();
                }
            }
        };
        // The query runs on a new looper thread the same way as in purchaseGoods, and the outcome
        // arrives in mGotInventoryListener.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Handler handler = new Handler();
                handler.post(mTaskQuery);
                Looper.loop();
            }
        }.start();
    }
    ////////////////////////////////////////////////////////////////
    //////////////////////////   支付接口    ////////////////////////
    ////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////
    //////////////////////////   FB登陆     ////////////////////////
    ////////////////////////////////////////////////////////////////

    // 初始化
    public static void faceBookInit(){
        // Registers the callback only on the first call. Later calls reuse the registered
        // callback, which always reads the current mFBFunc.
        if(mFacebookManager == null){
            try {
                mFacebookManager = com.facebook.e.a_2.a();
                m.b().a(mFacebookManager, new g<o>() {
                    @Override
                    public void a(o loginResult) {
                        // Each branch clears mIsFBLogin before answering, so onActivityResult
                        // stops forwarding results to this manager.
                        mIsFBLogin = false;
                        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBFunc, loginResult.a().j());
                        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBFunc);
                    }

                    @Override
                    public void a() {
                        mIsFBLogin = false;
                        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBFunc, "cancel");
                        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBFunc);
                    }

                    @Override
                    public void a(j error) {
                        mIsFBLogin = false;
                        // For an error of type f with a non-null com.facebook.a_2.o(), the code
                        // calls m.b().a() and starts the login again with the same handle, which
                        // the retried login's callback then answers. Other errors send "error".
                        if (error instanceof f) {
                            if(com.facebook.a_2.o() != null) {
                                m.b().a();
                                System.out.println("twologin");

                                facebookLogin("facebookLogin", mFBFunc);
                            }else{
                                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBFunc, "error");
                                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBFunc);

                                System.out.println("FacebookException:" + error.toString());
                            }
                        } else {
                            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBFunc, "error");
                            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBFunc);
                        }
                    }
                });
            } catch (Exception e) {
                // If setup throws, Lua gets "error" and the handle is released.
                mIsFBLogin = false;
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBFunc, "error");
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBFunc);
                System.out.println("Exception:" + e.toString());
            }
        }
    }

    // FB登陆
    public static void facebookLogin(String data, int method) {
        // The flag and handle are set before init and before the login starts, so the callback and
        // onActivityResult both see them.
        mIsFBLogin = true;
        mFBFunc = method;

        // 初始化
        faceBookInit();
        // 添加要读取的权限（目前只用这个）
        List<String> list= Arrays.asList("public_profile");
        // The login is started for ctx with only the "public_profile" entry in the list.
        m.b().b(ctx, list);
    }
    ////////////////////////////////////////////////////////////////
    //////////////////////////   FB登陆     ////////////////////////
    ////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////
    //////////////////////////   FB分享     ////////////////////////
    ////////////////////////////////////////////////////////////////
    // 初始化
    public static void faceBookShareInit(){
        // Creates the manager and share dialog once, then registers a callback that sends
        // "success", "cancel" or an error text to mFBShareFunc.
        if(mFacebookManagerShare == null){
            try {
                mFacebookManagerShare = com.facebook.e.a_2.a();
                mShareDialog = new a_2(ctx);
                mShareDialog.a(mFacebookManagerShare, new g<com.facebook.share.b_2.a_2>() {
                    @Override
                    public void a(com.facebook.share.b_2.a_2 result) {
                        mIsFBShare = false;
                        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBShareFunc, "success");
                        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBShareFunc);
                    }

                    @Override
                    public void a() {
                        mIsFBShare = false;
                        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBShareFunc, "cancel");
                        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBShareFunc);
                    }

                    @Override
                    public void a(j error) {
                        mIsFBShare = false;
                        // An error whose text is exactly "Error publishing message" is passed
                        // through to Lua as that text. Any other error is reported as "error".
                        if (error.toString().equals("Error publishing message")) {
                            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBShareFunc, error.toString());
                        }else {
                            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBShareFunc, "error");
                        }
                        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBShareFunc);

                    }

                });
            } catch (Exception e) {
                // If setup throws, Lua gets "error" and the handle is released.
                mIsFBShare = false;
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mFBShareFunc, "error");
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mFBShareFunc);
            }
        }
    }

    /**
     * The link is shown only when a_2.c accepts the link-content class. Otherwise nothing is
     * shown, no callback fires, and mIsFBShare stays true.
     */
    public static void facebookShare(String url, int method) {
        mIsFBShare = true;
        mFBShareFunc = method;

        // 初始化
        faceBookShareInit();
        if (a_2.c(com.facebook.share.d.f.class)) {
            com.facebook.share.d.f.b_2 linkBuilder = new com.facebook.share.d.f.b_2();
            // The whole url argument is parsed as the link of the content built here.
            linkBuilder.a(Uri.parse(url));
            com.facebook.share.d.f linkContent = linkBuilder.a();

            mShareDialog.a(linkContent);
        }
    }

    ////////////////////////////////////////////////////////////////
    //////////////////////////   FB分享     ////////////////////////
    ////////////////////////////////////////////////////////////////

    // 获取设备唯一标识
    public static void getDeviceID(String str, int luaFunc) {
        // On Android M and later without phone-state access, this only asks for it with code 2 and
        // returns, and the identifier is sent from the permission callback. Any exception sends
        // its text to Lua in place of an identifier.
        try {
            mDeviceIDFunc = luaFunc;
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(ctx,
                            Manifest.permission.READ_PHONE_STATE);
                    if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                        String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
                        ActivityCompat.requestPermissions(ctx, phonePermissions, 2);
                        return ;
                    }
                }

            }
            //获取手机唯一标识
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Android O and later use getImei. Older versions use getDeviceId.
            String deviceID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();

            // 传回lua的值
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mDeviceIDFunc, deviceID);
            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mDeviceIDFunc);
        } catch (Exception e) {
            Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mDeviceIDFunc, e.toString());
            Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mDeviceIDFunc);
        }
    }

    /**
     * Builds a short device string and a serial, saves both for permission result code 3, and
     * needs storage access because GenerateUniqueCode works with a file in the external storage
     * root.
     */
    public static void getDeviceIDInd(String str, int luaFunc) {
        mDeviceIDFunc_Ind = luaFunc;

        // "35" followed by 13 digits, each being the length mod 10 of one Build field, 15
        // characters in total. For example, a BRAND of "google" has length 6 and gives the digit
        // 6.
        final String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        String serial;
        try {
            // Build.SERIAL is read through reflection. Any failure in that lookup falls back to
            // the literal "serial".
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception exception) {
            serial = "serial";
        }
        mSerial = serial;
        mdevIDShort = m_szDevIDShort;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] storagePermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            int readPstat = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePstat = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both storage permissions must be granted. If either is missing, the method requests
            // both with code 3 and returns, and the identifier is produced from the permission
            // callback.
            if (readPstat != PackageManager.PERMISSION_GRANTED || writePstat != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ctx, storagePermissions, 3);
                return;
            }
        }


        String uuid = GenerateUniqueCode(serial, m_szDevIDShort);
        Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mDeviceIDFunc_Ind, uuid);
        Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mDeviceIDFunc_Ind);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    {//读写权限
                        String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

                        int hasReadPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int hasWritePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Either permission still missing asks again with the same code, so this
                        // branch runs again until both are granted or the user refuses.
                        if(hasReadPermission != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ctx, storagePermissions, 1);
                            return;
                        }
                    }
                }
                // Uses the URL and handle stored by downLoadApk.
                startdownload(downparam,luafun);
            } else {//拒绝
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    {//读写权限
                        String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        int hasReadPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int hasWritePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if((hasReadPermission != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED)
                                && ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            ActivityCompat.requestPermissions(ctx, storagePermissions, 1);
                            return;
                        }
                    }
                }
            }
        }else if(2 == requestCode){
            // Repeats the phone-state check, then sends the identifier to mDeviceIDFunc. An
            // exception here is only printed, so Lua gets no answer in that case.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){//允许
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //获取手机唯一标识
                    int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(ctx,
                            Manifest.permission.READ_PHONE_STATE);
                    if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                        String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
                        ActivityCompat.requestPermissions(ctx, phonePermissions, 2);
                        return ;
                    }
                }
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceID = "";


                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceID = telephonyManager.getImei();
                    } else {
                        deviceID = telephonyManager.getDeviceId();
                    }

                    // 传回lua的值
                    Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mDeviceIDFunc, deviceID);
                    Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mDeviceIDFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {//拒绝
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //获取手机唯一标识
                    int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(ctx,
                            Manifest.permission.READ_PHONE_STATE);
                    if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.READ_PHONE_STATE)) {
                        String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
                        ActivityCompat.requestPermissions(ctx, phonePermissions, 2);
                        return ;
                    }
                }
            }
        }else if (3 == requestCode) {

            // Produces the identifier from the serial and short string saved by getDeviceIDInd,
            // after rechecking that both storage permissions are granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] storagePermissions = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    int readPstat = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int writePstat = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (readPstat != PackageManager.PERMISSION_GRANTED || writePstat != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ctx, storagePermissions, 3);
                        return;
                    }
                }

                String uuid = GenerateUniqueCode(mSerial, mdevIDShort);
                Cocos2dxLuaJavaBridgeHelper.callLuaFunctionWithString(mDeviceIDFunc_Ind, uuid);
                Cocos2dxLuaJavaBridgeHelper.releaseLuaFunction(mDeviceIDFunc_Ind);

            } else {//拒绝
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] storagePermissions = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    int readPstat = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int writePstat = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ((readPstat != PackageManager.PERMISSION_GRANTED || writePstat != PackageManager.PERMISSION_GRANTED)
                            && ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(ctx, storagePermissions, 3);

                    }
                }
            }
        }else if (REQUEST_CODE_SECOND == requestCode) {
            // Reopens the album with the saved handles. A denial leaves the album request
            // unanswered.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                goPhotoAlbum("", mPhotoA, mPhotoB);
            }
        }
    }

    /**
     * Static, so the Looper.prepare guard in GetdatasFromClipboard applies once per process rather
     * than once per activity instance.
     */
    public static Boolean isLooper = false;

    protected void onCreate(Bundle savedInstanceState) {

        // Landscape is requested before super.onCreate, so the activity starts in landscape
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮

        // An instance that is not the task root returns here, before ctx and mhandler are
        // assigned, so those statics keep whatever an earlier instance set, or stay null.
        if (!isTaskRoot()) {
            return;
        }
        ctx = this;


        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A new dialog is built only when none is showing, so repeated message 0 does not
                // stack dialogs. Its maximum of 100 is replaced by the megabyte total on the first
                // message 1.
                if (pd==null || !pd.isShowing()) {
                    pd = new ProgressDialog(AppActivity.this);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setProgressNumberFormat("%1d Mb /%2d Mb");
                    pd.setTitle("下载中...");
                    pd.setMessage("当前下载进度:");
                    pd.setCancelable(false);
                    pd.setMax(100);//(设置最大进度)
                    pd.setProgress(0);//(设置当前进度值)
                    pd.show();
                }
            }
        };

        // The no-argument Handler binds to the thread running onCreate, which is the main thread,
        // so its messages can touch the dialog. Message 0 shows the dialog, 1 sets its maximum and
        // progress from arg1 and arg2, and 2 dismisses it.
        mhandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        // The runnable is posted to this same handler, so it runs after the
                        // current message has been handled.
                        post(runnable);

                        break;
                    case 1:

                        pd.setMax(msg.arg1);//(设置最大进度)
                        pd.setProgress(msg.arg2);//(设置当前进度值)

                        break;
                    case 2:
                        pd.dismiss();//(隐藏)
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();

        // mHelper.b() runs before the static is cleared. Clearing it makes the listeners ignore
        // late results, and lets googlePayInit build a fresh helper.
        if (mHelper != null) mHelper.b();
        mHelper = null;

    }

}
