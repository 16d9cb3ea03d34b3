/*
 * Base for a chain of resumable frames: each frame keeps the next one in f, subclasses supply the
 * step n, and q drives the chain. q runs n on one frame, passes the outcome, or a caught exception
 * put through i4.l_2.a, through i4.k_2.a to the next frame, and calls o on the frame that just
 * ran. It stops early, without calling o, when n returns the very object m4.b_2.c() gives.
 */
package n4;

import java.io.Serializable;

public abstract class a_2 implements l4.d_2, e_2, Serializable {
    private final l4.d_2 f;

    protected abstract Object n(Object result);

    public a_2(l4.d_2 completion) {
        this.f = completion;
    }

    public l4.d_2 b(Object value, l4.d_2 completion) {
        v4.k_2.e(completion, "completion");
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    public final l4.d_2 c() {
        return this.f;
    }

    @Override
    public e_2 f() {
        l4.d_2 completion = this.f;
        if (completion instanceof e_2) {
            return (e_2) completion;
        }
        return null;
    }

    public StackTraceElement m() {
        return g_2.d(this);
    }

    protected void o() {
    }

    // Resumes each frame in turn until one suspends or the completion is not an a_2
    @Override
    public final void q(Object result) {
        // Iterating here, instead of calling q on each frame in turn, keeps the Java stack flat
        // however long the chain is.
        l4.d_2 current = this;
        do {
            h_2.b(current);
            // The cast holds: the first pass uses this, and the while condition checks every later
            // frame.
            a_2 frame = (a_2) current;
            current = frame.f;
            v4.k_2.b(current);
            try {
                Object outcome = frame.n(result);
                if (outcome == m4.b_2.c()) {
                    return;
                }
                result = i4.k_2.a(outcome);
            } catch (Throwable th) {
                i4.k_2.a_2 companion = i4.k_2.f;
                result = i4.k_2.a(i4.l_2.a(th));
            }
            frame.o();
        } while (current instanceof a_2);
        current.q(result);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Continuation at ");
        Object stackTraceElement = m();
        if (stackTraceElement == null) {
            stackTraceElement = getClass().getName();
        }
        sb.append(stackTraceElement);
        return sb.toString();
    }
}
