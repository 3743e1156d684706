/* Stand-in for AndroidX Core's ActivityRecreator fields: the main handler and, where the
   framework has them, the activity's token and main thread fields. */
package app.recreate;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RecreateReflection {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Field tokenMapField = field("mToken");
    public static final Field clientRecordMapField = field("mMainThread");
    public static final Field tokenMap = tokenMapField;
    public static final Field clientRecordMap = clientRecordMapField;
    public static final Method relaunchMethod = relaunch();

    private RecreateReflection() {
    }

    /** ActivityThread's relaunch request, which only API 26 and 27 call this way. */
    private static Method relaunch() {
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            return null;
        }
        try {
            for (Method method : Class.forName("android.app.ActivityThread").getDeclaredMethods()) {
                // Takes the first declared method with this name and nine parameters, whereas
                // AndroidX's recreator looks it up by its exact parameter types.
                if (method.getName().equals("requestRelaunchActivity") && method.getParameterCount() == 9) {
                    method.setAccessible(true);
                    return method;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Field field(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }
}
