package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SmallPartsTest {
    @Test
    public void memoizedSupplierAsksItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        MemoizedSupplier supplier = new MemoizedSupplier(() -> "value " + calls.incrementAndGet());

        assertEquals("value 1", supplier.get());
        assertEquals("value 1", supplier.get());
        assertEquals(1, calls.get());
        assertEquals("Suppliers.memoize(<supplier that returned value 1>)", supplier.toString());
    }

    @Test
    public void windowLayoutInfoHolderPrintsAndComparesItsFeatures() {
        WindowLayoutInfoHolder holder = new WindowLayoutInfoHolder(Arrays.asList("A", "B"));

        assertEquals("WindowLayoutInfo{ DisplayFeatures[A, B] }", holder.toString());
        assertEquals(holder, new WindowLayoutInfoHolder(Arrays.asList("A", "B")));
        assertNotEquals(holder, new WindowLayoutInfoHolder(Arrays.asList("A")));
    }

    @Test
    public void dartEntrypointsEqualByBundleAndFunctionOnly() {
        DartEntrypoint entrypoint = new DartEntrypoint("bundle", "lib/main.dart", "main");

        assertEquals(new DartEntrypoint("bundle", "main"), entrypoint);
        assertEquals(new DartEntrypoint("bundle", "main").hashCode(), entrypoint.hashCode());
        assertNotEquals(new DartEntrypoint("bundle", "other"), entrypoint);
        assertEquals("DartEntrypoint( bundle path: bundle, function: main )", entrypoint.toString());
    }
}
