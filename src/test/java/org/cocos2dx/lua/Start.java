package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Robolectric is Android here, and this does the host's part. Android starts the app from
 * its manifest's launcher intent; then, as the engine's Lua bridge does, the bridge calls named in
 * -Dcalls are made in order on the engine's GL thread, by method name, with the string argument
 * given after '=' (the number, for setOrientation) and fresh Lua function ids. The engine's bridge
 * stand-in prints what each Lua function gets; this prints what a method returns. A permission that a
 * call asks for is allowed, as by a user who taps Allow, and the answer comes back as the permission screen's result.
 *
 * mvn -B -q test -Dtest=Start -Dcalls="getSystemModel getPackageName copyString=hi GetdatasFromClipboard"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Application android = RuntimeEnvironment.getApplication();
        Intent launch = android.getPackageManager().getLaunchIntentForPackage(android.getPackageName());
        // Bridge methods are looked up on the manifest's launcher class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ExecutorService glThread = Executors.newSingleThreadExecutor();
        ShadowActivity.PermissionsRequest answered = null;
        int luaFunction = 0;
        // An unset or blank property splits to [""], which the next line skips, so no call is
        // made.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) continue;
            // A limit of 2 keeps any later '=' in the argument: "copyString=a=b" passes "a=b".
            String name = call.split("=", 2)[0];
            String argument = call.contains("=") ? call.split("=", 2)[1] : "";
            Method method = null;
            // Overloads are not told apart; the last public static method with that name wins.
            for (Method candidate : launcher.getMethods()) {
                if (candidate.getName().equals(name) && Modifier.isStatic(candidate.getModifiers())) method = candidate;
            }
            if (method == null) throw new IllegalArgumentException("no bridge method " + name);
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // String parameters get the argument, and an int first parameter is parsed from
                // it. Every other parameter gets the next Lua id, counting from 1. For example,
                // getSystemModel gets ("", 1).
                values[i] = types[i] == String.class ? argument : i == 0 ? Integer.parseInt(argument) : ++luaFunction;
            }
            Method bridgeMethod = method;
            System.out.println("> " + call);
            // This has no timeout, so a hung call blocks the run. A throw from the method fails it
            // as an ExecutionException.
            Object result = glThread.submit(() -> bridgeMethod.invoke(null, values)).get();
            if (method.getReturnType() != void.class) System.out.println(name + " returned " + result);
            Thread.sleep(300); // what the call left to threads of its own
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Each request is answered once; the same object again means nothing new was asked.
            if (request != null && request != answered) {
                answered = request;
                System.out.println("allowed " + String.join(", ", request.requestedPermissions));
                shadowOf(android).grantPermissions(request.requestedPermissions);
                shadowOf(activity).receiveResult(android.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                        Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        glThread.shutdownNow();
    }
}
