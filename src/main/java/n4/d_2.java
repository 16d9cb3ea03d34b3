/*
 * Frame that carries a context g and caches the result of p in h. The first p call asks the
 * context element keyed by l4.e_2.e to P this frame, and falls back to the frame itself. Later, o
 * hands any cached value other than this to that element's D and then overwrites h with c_2.f.
 */
package n4;

public abstract class d_2 extends a_2 {
    private final l4.g_2 g;
    /**
     * Transient, so a deserialized frame starts with a null h, and p rebuilds it.
     */
    private transient l4.d_2 h;

    public d_2(l4.d_2 completion) {
        this(completion, completion != null ? completion.d() : null);
    }

    public d_2(l4.d_2 completion, l4.g_2 context) {
        super(completion);
        this.g = context;
    }

    @Override
    public l4.g_2 d() {
        l4.g_2 context = this.g;
        v4.k_2.b(context);
        return context;
    }

    @Override
    protected void o() {
        l4.d_2 intercepted = this.h;
        if (intercepted != null && intercepted != this) {
            l4.g_2.b_2 element = d().c(l4.e_2.e);
            v4.k_2.b(element);
            ((l4.e_2) element).D(intercepted);
        }
        this.h = c_2.f;
    }

    public final l4.d_2 p() {
        l4.d_2 intercepted = this.h;
        if (intercepted == null) {
            l4.e_2 interceptor = (l4.e_2) d().c(l4.e_2.e);
            if (interceptor == null || (intercepted = interceptor.P(this)) == null) {
                intercepted = this;
            }
            this.h = intercepted;
        }
        return intercepted;
    }
}
