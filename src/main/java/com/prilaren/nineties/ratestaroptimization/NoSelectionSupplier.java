/*
 * Single shared, stateless IntSupplier; each getAsInt call just returns what the static
 * StarDialogFragment$1.noSelectionIndex() returns.
 */
package com.prilaren.nineties.ratestaroptimization;

import com.annimon.stream.function.IntSupplier;

public final class NoSelectionSupplier implements IntSupplier {
    public static final NoSelectionSupplier INSTANCE = new NoSelectionSupplier();

    private NoSelectionSupplier() {

    }

    @Override
    public final int getAsInt() {
        return StarDialogFragment$1.noSelectionIndex();
    }
}
