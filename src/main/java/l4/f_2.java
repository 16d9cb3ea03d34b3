package l4;

import i4.q_2;

import u4.p_2;

import v4.k_2;

public abstract class f_2 {
    /**
     * Starts coroutine without result, i.e. just executes given suspending block of code.
     */
    public static final void a(p_2 block, Object receiver, d_2 completion) {
        // Both block and completion must be non-null; the checks run before any continuation is
        // built.
        k_2.e(block, "<this>");
        k_2.e(completion, "completion");

        d_2 continuation = m4.b_2.b(m4.b_2.a(block, receiver, completion));
        i4.k_2.a_2 resultCompanion = i4.k_2.f;
        continuation.q(i4.k_2.a(q_2.a));
    }
}
