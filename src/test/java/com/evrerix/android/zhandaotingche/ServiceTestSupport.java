package com.evrerix.android.zhandaotingche;

import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.http.BaseCallback;
import com.evrerix.android.zhandaotingche.http.BaseNetwork;
import com.evrerix.android.zhandaotingche.http.EZCallback;

import android.view.View;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import parkservice.ParkService;

/**
 * Tests that reach the parking service use the stand-in (stubs/parkservice) through this class:
 * call start() in @BeforeClass, before anything loads Constants (it sets "parkservice.root"), and
 * reset() in @Before for the seeded state (lots 11, 12, 13; member 1, tel MEMBER_TEL, car 京A12345).
 * code(tel) reads the texted code, advanceMinutes moves the service's clock, and an xUtils answer
 * (delivered on the main looper) is awaited with await(() -> done) or new Answer<>() ... .await().
 * One service runs per JVM, shared by every Robolectric sandbox: the copy of this class that the
 * system class loader holds owns it, and the sandboxes' copies call it by reflection.
 */
public final class ServiceTestSupport {
    public static final String MEMBER_TEL = "13800138000";
    private static ParkService service; // set only in the system class loader's copy

    /** Starts the service on the first call in this JVM and returns its root. */
    public static String start() {
        String root = (String) shared("root");
        if (!root.equals(Constants.ROOT)) {
            throw new IllegalStateException("Constants was loaded before ServiceTestSupport.start()");
        }
        return root;
    }

    public static void reset() {
        shared("reset");
    }

    public static String code(String tel) {
        return (String) shared("lastCode", tel);
    }

    public static void advanceMinutes(long minutes) {
        shared("advance", minutes * 60000);
    }

    /** Idles the main looper until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a view; xUtils drops an @Event click within 300 ms (wall clock) of its last one. */
    public static void click(View view) {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(view.getClass().getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        view.performClick();
    }

    /** An EZCallback that keeps what it is given. */
    public static class Answer<T> implements EZCallback<T> {
        public T ok;
        public String error;
        public boolean done;

        @Override
        public void onOk(T retData) {
            ok = retData;
            done = true;
        }

        @Override
        public void onError(String msg) {
            error = msg;
            done = true;
        }

        public Answer<T> await() {
            ServiceTestSupport.await(() -> done);
            return this;
        }
    }

    /** Sends params through BaseNetwork.querNetwork and returns its awaited answer. */
    public static Answer<String> query(RequestParams params) {
        final Answer<String> answer = new Answer<>();
        BaseNetwork.querNetwork(params, new BaseCallback() {
            @Override
            public void onSuccess(String retData) {
                answer.onOk(retData);
            }

            @Override
            public void onError(String e) {
                answer.onError(e);
            }
        });
        return answer.await();
    }

    /** Called on the system class loader's copy only. */
    public static synchronized Object service() throws Exception {
        if (service == null) {
            service = ParkService.start(0);
            System.setProperty("parkservice.root", service.root());
        }
        return service;
    }

    private static Object shared(String name, Object... args) {
        try {
            Object one = Class.forName(ServiceTestSupport.class.getName(), true, ClassLoader.getSystemClassLoader())
                    .getMethod("service").invoke(null);
            for (Method method : one.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    return method.invoke(one, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
