package net.jalrodex.qiblasalat;

import android.os.Bundle;

import u0.b_2;

/**
 * Both overrides are empty: g ignores its result and f always returns null.
 */
public class MediaPlaybackService extends b_2 {
    @Override
    public void g(String str, b_2.l_2 result) {
    }

    @Override
    public b_2.e_2 f(String str, int i, Bundle bundle) {
        return null;
    }
}
