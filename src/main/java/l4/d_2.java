package l4;

/**
 *  Interface representing a continuation after a suspension point.
 */

public interface d_2 {

    /**
    * The context of the coroutine that corresponds to this continuation.
    */
    g_2 d();
    void q(Object result);
}
