/*
 * Abstract base for g_2 elements. It stores the key it is given and returns it from getKey. c, h,
 * m and y forward to g_2.b_2.a_2's static helpers, passing this element as the first argument.
 */
package l4;

import u4.p_2;

import v4.k_2;

public abstract class a_2 implements g_2.b_2 {
    private final g_2.c_2 f;

    public a_2(g_2.c_2 key) {
        k_2.e(key, "key");
        this.f = key;
    }

    @Override
    public g_2.b_2 c(g_2.c_2 key) {
        return g_2.b_2.a_2.b(this, key);
    }

    @Override
    public g_2.c_2 getKey() {
        return f;
    }

    @Override
    public g_2 h(g_2 context) {
        return g_2.b_2.a_2.d(this, context);
    }

    @Override
    public g_2 m(g_2.c_2 key) {
        return g_2.b_2.a_2.c(this, key);
    }

    @Override
    public Object y(Object initial, p_2 operation) {
        return g_2.b_2.a_2.a(this, initial, operation);
    }
}
