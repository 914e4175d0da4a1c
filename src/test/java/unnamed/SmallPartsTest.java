/*
 * Checks small helpers one at a time. The memoizing supplier is checked for asking its delegate
 * once, for its printed form and for surviving serialization. The frame-layout base is checked for
 * keeping its context, and window layout info and Dart entrypoints for their value equality and
 * printed form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    @Test
    public void memoizedSupplierAsksItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        // The delegate numbers its own calls, so a second delegation would show up as "value 2".
        MemoizedSupplier supplier = new MemoizedSupplier(() -> "value " + calls.incrementAndGet());

        assertEquals("value 1", supplier.get());
        assertEquals("value 1", supplier.get());
        assertEquals(1, calls.get());
        // Once computed, the printed form shows the value the delegate returned.
        assertEquals("Suppliers.memoize(<supplier that returned value 1>)", supplier.toString());
    }

    @Test
    public void memoizedSupplierWorksAfterDeserialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The intersection cast makes the lambda serializable, so the wrapped delegate can be
            // written out too.
            out.writeObject(new MemoizedSupplier((Supplier<Object> & Serializable) () -> "value"));
        }
        MemoizedSupplier copy = (MemoizedSupplier)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // The copy computes through its deserialized delegate.
        assertEquals("value", copy.get());
    }

    @Test
    public void baseFrameLayoutSubclassesAreCreatedOnTheirContext() {
        // Built through an anonymous subclass, as a subclass would be.
        BaseFrameLayout layout = new BaseFrameLayout(RuntimeEnvironment.getApplication()) {};

        assertEquals(RuntimeEnvironment.getApplication(), layout.getContext());
    }

    @Test
    public void windowLayoutInfoHolderPrintsAndComparesItsFeatures() {
        WindowLayoutInfoHolder holder = new WindowLayoutInfoHolder(Arrays.asList("A", "B"));

        assertEquals("WindowLayoutInfo{ DisplayFeatures[A, B] }", holder.toString());
        assertEquals(holder, new WindowLayoutInfoHolder(Arrays.asList("A", "B")));
        // A different feature list makes the holders unequal.
        assertNotEquals(holder, new WindowLayoutInfoHolder(Arrays.asList("A")));
    }

    @Test
    public void dartEntrypointsEqualByBundleAndFunctionOnly() {
        // The three-argument form adds the library path lib/main.dart.
        DartEntrypoint entrypoint = new DartEntrypoint("bundle", "lib/main.dart", "main");

        // Equality and the hash ignore the library path.
        assertEquals(new DartEntrypoint("bundle", "main"), entrypoint);
        assertEquals(new DartEntrypoint("bundle", "main").hashCode(), entrypoint.hashCode());
        assertNotEquals(new DartEntrypoint("bundle", "other"), entrypoint);
        // The printed form also leaves the library path out.
        assertEquals("DartEntrypoint( bundle path: bundle, function: main )", entrypoint.toString());
    }
}
