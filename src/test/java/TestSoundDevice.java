/*
 * Test-only sound device. The test JVM has no audio line, so MicroEmulator's MMAPI Manager cannot
 * make a Player for a WAV. Once plugged in, this Java Sound mixer gives it clips that play nothing
 * but count the sounds started on them. Registered in src/test/resources/META-INF/services.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class TestSoundDevice extends MixerProvider implements InvocationHandler {

    private static final Mixer.Info INFO = new Mixer.Info("test", "test", "silent test device", "1") {
    };

    /** Off until a test plugs the device in, so other tests run without a sound device. */
    static volatile boolean plugged;
    /** Clips started. */
    static volatile int started;

    public Mixer.Info[] getMixerInfo() {
        return plugged ? new Mixer.Info[] {INFO} : new Mixer.Info[0];
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class}, this);
    }

    public Object invoke(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        if (name.equals("getMixerInfo")) {
            return INFO;
        } else if (name.equals("isLineSupported")) {
            return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == Clip.class);
        } else if (name.equals("getLine")) {
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Clip.class}, this);
        } else if (name.equals("start")) {
            started++;
        } else if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        } else if (name.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        Class r = m.getReturnType();
        if (r == boolean.class) {
            return Boolean.FALSE;
        }
        return r == int.class ? (Object) Integer.valueOf(0) : r == long.class ? (Object) Long.valueOf(0)
                : r == float.class ? (Object) Float.valueOf(0) : null;
    }
}
