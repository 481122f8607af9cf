/*
 * Plain JUnit tests for the library-level helpers: a byte-order-aware input stream, a ring buffer,
 * a growable slot array, array and system-property helpers, context elements and keys, a
 * continuation and the window-extension adapters. Each test builds its inputs inline and checks
 * results by value or by identity. The window test sets the stub provider's static extensions
 * field and clears it in finally, so later code again sees a device without extensions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import androidx.window.extensions.WindowExtensions;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.sidecar.SidecarDisplayFeature;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.NoSuchElementException;

public class LibraryPartsTest {
    @Test
    public void byteOrderedReadsCountPositionAndStopAtEof() throws IOException {
        ByteOrderedDataInputStream in = new ByteOrderedDataInputStream(new byte[] {1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8, -2, -1});
        // The first four bytes read in the starting order give 0x01020304, so that order is
        // big-endian.
        assertEquals(0x01020304, in.readInt());
        in.byteOrder = ByteOrder.LITTLE_ENDIAN;
        // After switching to little-endian, bytes 1..8 come back reversed as 0x0807060504030201.
        assertEquals(0x0807060504030201L, in.readLong());
        // The bytes -2, -1 read little-endian are 0xFFFE, which is -2 as a short.
        assertEquals(-2, in.readShort());
        // 4 + 8 + 2 bytes read gives position 14, the whole array, so any further read hits end of
        // stream.
        assertEquals(14, in.position);
        assertThrows(EOFException.class, in::readUnsignedShort);
    }

    @Test
    public void skipFullyReadsWhereSkipStalls() throws IOException {
        // A skip that always returns 0 forces skipFully to make progress some other way; the 20010
        // zero bytes leave 10 after the first skip.
        ByteOrderedDataInputStream in = new ByteOrderedDataInputStream(new ByteArrayInputStream(new byte[20010]) {
            @Override
            public synchronized long skip(long n) {
                return 0;
            }
        });
        in.skipFully(20000);
        assertEquals(20000, in.position);
        // Only 10 bytes remain, so asking for 11 throws, and the position stays at 20000 rather
        // than counting the partial read.
        assertThrows(EOFException.class, () -> in.skipFully(11));
        assertEquals(20000, in.position);
    }

    @Test
    public void ringBufferIsFifoUntilFullFrozenOrClosed() {
        // The buffer has capacity 4. The first two adds return 0 and the third returns 1, the
        // result this test expects once the buffer takes no more.
        ConcurrentRingBuffer buffer = new ConcurrentRingBuffer(4, false);
        assertEquals(0, buffer.tryAddLast("a"));
        assertEquals(0, buffer.tryAddLast("b"));
        assertEquals(1, buffer.tryAddLast("c"));
        assertEquals("a", buffer.removeFirstOrNull());
        // The next buffer doubles the capacity from 4 to 8, and a second call returns that same
        // buffer instead of making another.
        ConcurrentRingBuffer next = buffer.allocateNext();
        assertEquals(8, next.capacity);
        assertSame(next, buffer.allocateNext());
        // Once the next buffer exists, the old one answers removals with REMOVE_FROZEN and adds
        // with 1. Its remaining element "b" is found first in the next buffer, ahead of "e".
        assertSame(ConcurrentRingBuffer.REMOVE_FROZEN, buffer.removeFirstOrNull());
        assertEquals(1, buffer.tryAddLast("d"));
        assertEquals(0, next.tryAddLast("e"));
        assertEquals("b", next.removeFirstOrNull());
        assertEquals("e", next.removeFirstOrNull());
        // An empty buffer returns null rather than throwing.
        assertNull(next.removeFirstOrNull());
        // After close, adds return 2, a result distinct from the full and frozen cases.
        assertTrue(next.close());
        assertEquals(2, next.tryAddLast("f"));
    }

    @Test
    public void slotArrayGrowsKeepingValues() {
        ConcurrentSlotArray slots = new ConcurrentSlotArray(2);
        SlotValue one = new SlotValue() { };
        SlotValue two = new SlotValue() { };
        slots.set(1, one);
        // Index 5 lies past the starting size of 2, so the array grows. size() then reports 6, one
        // past the highest index set, and the values already stored survive the growth.
        slots.set(5, two);
        assertEquals(6, slots.size());
        assertSame(one, slots.get(1));
        assertSame(two, slots.get(5));
        // An index past the current size reads as null rather than throwing.
        assertNull(slots.get(9));
    }

    @Test
    public void arrayUtilsCopyAndFirst() {
        String[] destination = new String[3];
        // Source elements 2 up to 4 ("c", "d") land at destination index 1 onward, leaving index 0
        // null.
        ArrayUtils.copyRange(new String[] {"a", "b", "c", "d"}, destination, 1, 2, 4);
        assertArrayEquals(new String[] {null, "c", "d"}, destination);
        assertThrows(NoSuchElementException.class, () -> ArrayUtils.firstOrThrow(new String[0]));
    }

    @Test
    public void channelBufferDefaultsTo64AndPropertiesAreChecked() {
        assertEquals(64, ChannelDefaults.DEFAULT_BUFFER_SIZE);
        try {
            System.setProperty("test.buffer", "12");
            // "12" parses and lies within 1..100, so it is returned rather than the default 64.
            assertEquals(12, SystemPropertyReader.readLong("test.buffer", 64, 1, 100));
            System.setProperty("test.buffer", "twelve");
            // A value that is not a number, or one past the upper bound such as 101, throws
            // IllegalStateException instead of falling back to the default.
            assertThrows(IllegalStateException.class, () -> SystemPropertyReader.readLong("test.buffer", 64, 1, 100));
            System.setProperty("test.buffer", "101");
            assertThrows(IllegalStateException.class, () -> SystemPropertyReader.readLong("test.buffer", 64, 1, 100));
        } finally {
            // Clearing the property in finally keeps it from leaking into other tests in the same
            // JVM.
            System.clearProperty("test.buffer");
        }
    }

    @Test
    public void contextElementIsItsOwnKey() {
        ContextElement element = ContextElement.INSTANCE;
        ContextKey other = new ContextKey() { };
        // fold runs the operation once, with the element itself, so "x" becomes "x+".
        assertEquals("x+", element.fold("x", (acc, each) -> acc + (each == element ? "+" : "?")));
        assertSame(element, element.get(element));
        assertNull(element.get(other));
        // Removing its own key leaves the shared empty context. Removing any other key, or adding
        // the empty context or itself, returns the element unchanged.
        assertSame(EmptyContext.INSTANCE, element.minusKey(element));
        assertSame(element, element.minusKey(other));
        assertSame(element, element.plus(EmptyContext.INSTANCE));
        assertSame(element, element.plus(element));
    }

    @Test
    public void elementKeysNestAndCastNodes() {
        ElementKey inner = new ElementKey(ContextElement.INSTANCE, NodeCastFilter.INSTANCE);
        // Building a key on a nested key keeps the innermost base, so topLevelKey is
        // ContextElement.INSTANCE and not inner.
        assertSame(ContextElement.INSTANCE, new ElementKey(inner, NodeCastFilter.INSTANCE).topLevelKey);
        NodeBase node = new NodeBase() {
            public Object fold(Object initial, BiTransform operation) {
                return operation.invoke(initial, this);
            }

            public Flow plus(Flow context) {
                return ContextOps.plus(this, context);
            }

            public NodeSource get(ContextKey key) {
                return key == inner ? this : null;
            }

            public Flow minusKey(ContextKey key) {
                return key == inner ? EmptyContext.INSTANCE : this;
            }

            public ContextKey getKey() {
                return inner;
            }
        };
        // tryCast returns a node that passes NodeCastFilter and returns null for null.
        assertSame(node, inner.tryCast(node));
        assertNull(inner.tryCast(null));
        // Combining two elements with different keys gives a context in which each can be looked
        // up. Removing the node's key leaves only ContextElement.
        Flow both = ContextElement.INSTANCE.plus(node);
        assertSame(node, both.get(inner));
        assertSame(ContextElement.INSTANCE, both.minusKey(inner));
    }

    @Test
    public void continuationResumesItsOwner() {
        Object[] resumed = new Object[1];
        SuspendingContinuation continuation = new SuspendingContinuation((value, owned) -> {
            resumed[0] = owned;
            return "done";
        }, null);
        // invokeSuspend stores the result, calls the block with the continuation itself as the
        // owner and returns the block's value.
        assertEquals("done", continuation.invokeSuspend("result"));
        assertSame(continuation, resumed[0]);
        assertEquals("result", continuation.result);
        // After it runs, state is negative.
        assertTrue(continuation.state < 0);
    }

    @Test
    public void windowLayoutAdapterFollowsTheDeviceLevel() {
        // The level sits in an array so the anonymous extensions can be switched between calls;
        // each invoke re-reads it.
        int[] level = new int[1];
        WindowLayoutComponent component = new WindowLayoutComponent() { };
        try {
            // With extensions unset, the stub provider throws, and the adapter provider gives
            // null.
            assertNull(WindowExtensionsProvider.instance.invoke());
            androidx.window.extensions.WindowExtensionsProvider.extensions = new WindowExtensions() {
                public int getVendorApiLevel() {
                    return level[0];
                }

                public WindowLayoutComponent getWindowLayoutComponent() {
                    return component;
                }
            };
            // Level 2 gives the V2 adapter, level 1 the V1 adapter, and level 0 the no-op adapter,
            // each wrapping the same component.
            level[0] = 2;
            assertSame(component, ((WindowLayoutV2Adapter) WindowExtensionsProvider.instance.invoke()).component);
            level[0] = 1;
            assertSame(component, ((WindowLayoutV1Adapter) WindowExtensionsProvider.instance.invoke()).component);
            level[0] = 0;
            assertTrue(WindowExtensionsProvider.instance.invoke() instanceof NoOpLayoutAdapter);
        } finally {
            androidx.window.extensions.WindowExtensionsProvider.extensions = null;
        }
    }

    @Test
    public void featuresTouchingTheOrigin() {
        SidecarDisplayFeature feature = new SidecarDisplayFeature();
        feature.setRect(new Rect(0, 5, 10, 10));
        // A feature counts when its left or top edge is 0. Only (5, 5, 10, 10) touches neither
        // edge and is rejected.
        assertEquals(true, ZeroOriginFeatureFilter.INSTANCE.invoke(feature));
        feature.setRect(new Rect(5, 0, 10, 10));
        assertEquals(true, ZeroOriginFeatureFilter.INSTANCE.invoke(feature));
        feature.setRect(new Rect(5, 5, 10, 10));
        assertEquals(false, ZeroOriginFeatureFilter.INSTANCE.invoke(feature));
        // A value that is not a SidecarDisplayFeature throws ClassCastException rather than giving
        // false.
        assertThrows(ClassCastException.class, () -> ZeroOriginFeatureFilter.INSTANCE.invoke("feature"));
    }
}
