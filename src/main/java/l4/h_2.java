/*
 * Singleton context with no elements. c always yields null, and y returns initial without calling
 * operation. h returns the given context unchanged, and m returns this.
 */
package l4;

import java.io.Serializable;

import u4.p_2;

import v4.k_2;

/**
 * An empty coroutine context.
 */

public final class h_2 implements g_2, Serializable {
    public static final h_2 f = new h_2();

    @Override
    public g_2.b_2 c(g_2.c_2 key) {
        k_2.e(key, "key");
        return null;
    }

    @Override
    public Object y(Object initial, p_2 operation) {
        k_2.e(operation, "operation");
        return initial;
    }

    @Override
    public g_2 h(g_2 context) {
        k_2.e(context, "context");
        return context;
    }

    @Override
    public int hashCode() {
        // Every instance has hash 0, which is consistent because the class holds no state.
        return 0;
    }

    @Override
    public g_2 m(g_2.c_2 key) {
        k_2.e(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    /**
     * The private constructor leaves f as the instance other code shares.
     */
    private h_2() {
    }
}
