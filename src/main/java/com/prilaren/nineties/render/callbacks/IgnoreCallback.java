/*
 * Stateless ResultCallback shared through INSTANCE, which passes every result value straight to
 * BaseRenderer.lambdaIgnore.
 */
package com.prilaren.nineties.render.callbacks;

import com.prilaren.nineties.render.listener.ResultCallback;

public final class IgnoreCallback implements ResultCallback {
    public static final IgnoreCallback INSTANCE = new IgnoreCallback();

    /**
     * The private constructor leaves INSTANCE as the only object of this class.
     */
    private IgnoreCallback() {}

    @Override public final void result(Object value) {
        BaseRenderer.lambdaIgnore(value);
    }
}
