/* Stand-in for AndroidX Core's ActivityRecreator fields: the main handler and, where the
   framework has them, the activity's token and main thread fields. */
package app.recreate;

import android.app.Activity;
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
    public static final Method relaunchMethod = null;

    private RecreateReflection() {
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
