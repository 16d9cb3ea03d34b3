/*
 * Key built from a base key and a cast function. A b_2 passed as base collapses to that key's
 * root. a matches this key or the root, and b passes an element to f's l and casts the result.
 */
package l4;

import u4.l_2;

import v4.k_2;

public abstract class b_2 implements g_2.c_2 {
    // the topmost base key this key derives from
    private final g_2.c_2 g;
    private final l_2 f;

    public b_2(g_2.c_2 baseKey, l_2 safeCast) {
        k_2.e(baseKey, "baseKey");
        k_2.e(safeCast, "safeCast");
        this.f = safeCast;
        this.g = baseKey instanceof b_2 ? ((b_2) baseKey).g : baseKey;
    }

    public final boolean a(g_2.c_2 key) {
        k_2.e(key, "key");
        return key == this || g == key;
    }

    public final g_2.b_2 b(g_2.b_2 element) {
        k_2.e(element, "element");
        return (g_2.b_2) this.f.l(element);
    }
}
