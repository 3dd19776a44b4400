/*
 * Adapts a Supplier to a Foxtrot Job, whose run returns the supplier's value and declares no
 * checked exceptions.
 */
package unnamed;

import foxtrot.Job;

import java.util.function.Supplier;

final class SupplierJob extends Job {

    private Supplier supplier;

    SupplierJob( Supplier supplier ) {
        this.supplier = supplier;
    }

    public final Object run() {
        return supplier.get();
    }
}
