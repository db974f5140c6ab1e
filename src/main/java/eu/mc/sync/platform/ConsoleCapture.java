package eu.mc.sync.platform;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Attaches a recording message sink to a command source for one command, so the feedback the command
 * sends comes back as its response.
 *
 * <p>The source is copied through its single method that takes an interface the real sink implements and
 * returns the source's own type; the copy gets a {@link Proxy} of that interface which records every
 * message argument and forwards the call to the real sink. When no such method is found, the original
 * source is used and nothing is captured.
 */
public final class ConsoleCapture {

    /**
     * At most 30 messages are kept, and none after 1500 characters. The last one kept can
     * overshoot, for example 1400 + 300 = 1700.
     */
    static final int MAX_LINES = 30;
    static final int MAX_CHARS = 1500;

    private final Object realSource;
    private final Object source;
    private final boolean capturing;
    private final List<String> lines = new ArrayList<>();
    /**
     * Counts trimmed message lengths only. The newlines added by output are not counted.
     */
    private int chars;

    private ConsoleCapture(Object original, Object realSource) {
        this.realSource = realSource;
        Object swapped = attach(original, realSource);
        this.capturing = swapped != null;
        this.source = swapped == null ? original : swapped;
    }

    public static ConsoleCapture around(Object source, Object realSource) {
        return new ConsoleCapture(source, realSource);
    }

    public Object source() {
        return source;
    }

    /**
     * Lines are joined with '\n', and the result is "" when nothing was captured.
     */
    public String output() {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (out.length() > 0) out.append('\n');
            out.append(line);
        }
        return out.toString();
    }

    public boolean isCapturing() {
        return capturing;
    }

    /** The copy of {@code original} that reports to the recording proxy, or {@code null} when that fails. */
    private Object attach(Object original, Object real) {
        if (original == null || real == null) return null;
        try {
            Method swap = swapMethod(original.getClass(), real);
            if (swap == null) return null;
            Class<?> sinkType = swap.getParameterTypes()[0];
            // The proxy is defined in the sink interface's own class loader so that the interface
            // is visible to it.
            Object proxy = Proxy.newProxyInstance(sinkType.getClassLoader(), new Class[]{sinkType},
                    new Handler());
            Object swapped = swap.invoke(original, proxy);
            // A result of any other class is discarded, and the original source is used without
            // capturing.
            return original.getClass().isInstance(swapped) ? swapped : null;
        } catch (Throwable dropped) {
            return null;
        }
    }

    /** The only public method of {@code sourceType} that swaps in a sink the real source implements. */
    private static Method swapMethod(Class<?> sourceType, Object realSource) {
        Method match = null;
        for (Method method : sourceType.getMethods()) {
            // The return type must equal the source class exactly, so a method declared to return
            // a supertype is not a candidate.
            if (method.getParameterTypes().length != 1 || !sourceType.equals(method.getReturnType())) continue;
            Class<?> parameter = method.getParameterTypes()[0];
            if (parameter.isInterface() && parameter.isInstance(realSource)) {
                // With two candidates there is no telling which one swaps the sink, so capturing
                // is not attempted.
                if (match != null) return null;
                match = method;
            }
        }
        return match;
    }

    private final class Handler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Arguments are recorded before forwarding, so a message is kept even if the real sink
            // then throws.
            if (args != null) {
                for (Object argument : args) {
                    capture(argument);
                }
            }
            try {
                return method.invoke(realSource, args);
            } catch (InvocationTargetException e) {
                // Unwrapped so the caller sees the real sink's own exception, as if it had been
                // called directly.
                throw e.getCause();
            }
        }
    }

    /** Keeps one message while the line and character budgets last. */
    private void capture(Object argument) {
        String line = text(argument);
        // Empty text and arguments that are not Brigadier messages are dropped.
        if (line == null || line.isEmpty() || lines.size() >= MAX_LINES || chars >= MAX_CHARS) return;
        lines.add(line);
        chars += line.length();
    }

    private static String text(Object argument) {
        Method getString = BrigadierMessage.GET_STRING;
        if (argument == null || getString == null || !BrigadierMessage.TYPE.isInstance(argument)) return null;
        try {
            Object text = getString.invoke(argument);
            return text == null ? null : text.toString().trim();
        } catch (Throwable dropped) {
            return null;
        }
    }

    /** Brigadier's message type, looked up reflectively so this class loads without it. */
    private static final class BrigadierMessage {
        /**
         * TYPE must be initialized before GET_STRING, because getString() reads it. Keep this
         * field order.
         */
        private static final Class<?> TYPE = type();
        private static final Method GET_STRING = getString();

        private static Class<?> type() {
            try {
                return Class.forName("com.mojang.brigadier.Message");
            } catch (Throwable missing) {
                return null;
            }
        }

        private static Method getString() {
            try {
                return TYPE == null ? null : TYPE.getMethod("getString");
            } catch (Throwable missing) {
                return null;
            }
        }
    }
}
