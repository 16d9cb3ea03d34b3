/*
 * Same arity and rendering rules as k_2, but built on d_2, so it also carries a context and the
 * cached p result.
 */
package n4;

import v4.r_2;

public abstract class l_2 extends d_2 implements v4.h_2 {
    private final int i;

    public l_2(int arity, l4.d_2 completion) {
        super(completion);
        this.i = arity;
    }

    @Override
    public int e() {
        return this.i;
    }

    @Override
    public String toString() {
        if (c() == null) {
            String rendered = r_2.e(this);
            v4.k_2.d(rendered, "renderLambdaToString(this)");
            return rendered;
        }
        return super.toString();
    }
}
