/*
 * A bounded lock-free FIFO of object slots whose head, tail and two flag bits share one long,
 * changed only by compare-and-swap through Unsafe. A producer reserves a tail slot by CAS and only
 * then stores into it, while a consumer advances the head by CAS and then clears the slot. close
 * sets a flag that makes later adds fail. allocateNext freezes this buffer and copies the pending
 * range into a buffer of double capacity linked through _next. Slots still unfilled at that moment
 * are carried over as SlotMarker entries, so a late producer can fill them in the successor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

import sun.misc.Unsafe;

// State layout: bits 0-29 head, bits 30-59 tail, bit 60 frozen, bit 61 closed.
public final class ConcurrentRingBuffer {
    /**
     * Slots are addressed as counter & mask, so a logical position keeps working when the 30-bit
     * counters wrap.
     */
    public final AtomicReferenceArray array;
    public final int capacity;
    public final boolean multiProducer;
    /**
     * capacity - 1; the constructor requires capacity to be a power of two, so this works as a bit
     * mask.
     */
    public final int mask;
    /**
     * Successor buffer: null until allocateNext publishes a copy with a CAS, and never replaced
     * after that.
     */
    private volatile Object _next = null;
    /**
     * Packed head, tail, frozen and closed bits, read and changed only through Unsafe at
     * STATE_OFFSET.
     */
    private volatile long _state = 0;
    /**
     * Field offsets used for the volatile reads, writes and CAS on _next and _state.
     */
    public static final long NEXT_OFFSET;
    public static final long STATE_OFFSET;
    public static final Sentinel REMOVE_FROZEN;

    static {
        // Any failure while resolving the offsets is rethrown unchanged through sneakyThrow, which
        // fails class initialization.
        try {
            Unsafe unsafe = UnsafeHolder.unsafe;
            NEXT_OFFSET = unsafe.objectFieldOffset(ConcurrentRingBuffer.class.getDeclaredField("_next"));
            STATE_OFFSET = unsafe.objectFieldOffset(ConcurrentRingBuffer.class.getDeclaredField("_state"));
            REMOVE_FROZEN = new Sentinel("REMOVE_FROZEN", 3);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ConcurrentRingBuffer(int capacity, boolean multiProducer) {
        this.capacity = capacity;
        this.multiProducer = multiProducer;
        this.mask = capacity - 1;
        this.array = new AtomicReferenceArray(capacity);
        // mask must fit the 30-bit head and tail fields, so capacity is at most 2^30. A failed
        // check always ends in an exception: from Throwers, or from the throw null that follows
        // it.
        if (this.mask > 1073741823) {
            Throwers.throwIllegalState("Check failed.");
            throw null;
        }
        // Power-of-two test: capacity 8 gives 8 & 7 == 0 and passes, while 6 gives 6 & 5 == 4 and
        // fails.
        if ((capacity & this.mask) != 0) {
            Throwers.throwIllegalState("Check failed.");
            throw null;
        }
    }

    /**
     * Returns the head element, null when empty or the head slot is not ready, or REMOVE_FROZEN
     * once frozen.
     */
    public final Object removeFirstOrNull() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            long stateOffset = STATE_OFFSET;
            // Each pass re-reads the state, so a lost CAS or a spin starts again from the current
            // head and tail.
            long state = unsafe.getLongVolatile(this, stateOffset);
            if ((state & 0x1000000000000000L) != 0L) {
                return REMOVE_FROZEN;
            }
            int head = (int) (state & 0x3fffffffL);
            int mask = this.mask;
            int index = mask & head;
            // The buffer is empty when the tail's slot index equals the head's; for example, head
            // 5 with tail 5 returns null.
            if (((int) ((0xfffffffc0000000L & state) >> 30) & mask) == index) {
                return null;
            }
            AtomicReferenceArray array = this.array;
            Object element = array.get(index);
            boolean multiProducer = this.multiProducer;
            // A null slot was reserved by a producer that has not stored yet. With multiProducer
            // false the loop re-reads and waits; with it true the method returns null.
            if (element == null) {
                if (!multiProducer) {
                    continue;
                }
            } else if (!(element instanceof SlotMarker)) {
                head++;
                // The head wraps within 30 bits, so 0x3fffffff + 1 becomes 0.
                long newHead = head & 0x3fffffff;
                // The slot is cleared only after the CAS wins, which is why a single producer,
                // which checks for a null slot, cannot reuse it too early.
                if (unsafe.compareAndSwapLong(this, stateOffset, state, state & ~0x3fffffffL | newHead)) {
                    array.set(index, null);
                    return element;
                }
                ConcurrentRingBuffer buffer = this;
                // After a lost CAS with multiProducer true, the head is set to newHead in the
                // first unfrozen buffer of the _next chain and this element is still returned.
                // Otherwise the outer loop retries from the start.
                if (multiProducer) {
                    while (true) {
                        Unsafe bufferUnsafe = UnsafeHolder.unsafe;
                        long bufferStateOffset = STATE_OFFSET;
                        long bufferState = bufferUnsafe.getLongVolatile(buffer, bufferStateOffset);
                        int bufferHead = (int) (bufferState & 0x3fffffffL);
                        if ((bufferState & 0x1000000000000000L) != 0L) {
                            buffer = buffer.allocateNext();
                        } else {
                            if (!bufferUnsafe.compareAndSwapLong(buffer, bufferStateOffset, bufferState, bufferState & ~0x3fffffffL | newHead)) {
                                continue;
                            }
                            // The slot cleared is the one at that buffer's old head under its own
                            // mask, because successors keep the same logical indices.
                            buffer.array.set(buffer.mask & bufferHead, null);
                            buffer = null;
                        }
                        if (buffer == null) {
                            return element;
                        }
                    }
                }
                continue;
            }
            return null;
        }
    }

    /**
     * Returns 0 when stored, 1 when full or frozen, and 2 when closed. The closed check wins when
     * both flag bits are set.
     */
    public final int tryAddLast(Object element) {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            long stateOffset = STATE_OFFSET;
            long state = unsafe.getLongVolatile(this, stateOffset);
            if ((0x3000000000000000L & state) != 0L) {
                if ((0x2000000000000000L & state) != 0L) {
                    return 2;
                }
                return 1;
            }
            int head = (int) (0x3fffffffL & state);
            int tail = (int) ((0xfffffffc0000000L & state) >> 30);
            int mask = this.mask;
            // Two slots are kept free: with capacity 8 and head 0, tail 6 gives (8 & 7) == 0 and
            // reports full, so at most capacity - 2 elements are held.
            if ((tail + 2 & mask) == (head & mask)) {
                return 1;
            }
            boolean multiProducer = this.multiProducer;
            AtomicReferenceArray array = this.array;
            // In single-producer mode, a slot that still holds a value the consumer has not
            // cleared blocks the add; multiProducer skips this check.
            if (multiProducer || array.get(tail & mask) == null) {
                // Keeps the flag bits and the head, and writes tail + 1, wrapped to 30 bits, into
                // the tail field.
                long newState = 0xf00000003fffffffL & state | (long) (tail + 1 & 0x3fffffff) << 30;
                if (unsafe.compareAndSwapLong(this, STATE_OFFSET, state, newState)) {
                    // The element is stored only after the tail CAS, which is why consumers can
                    // see a slot that is reserved but still null.
                    array.set(tail & mask, element);
                    ConcurrentRingBuffer buffer = this;
                    // Copy the element into the successor buffers while they are being frozen
                    while ((UnsafeHolder.unsafe.getLongVolatile(buffer, stateOffset) & 0x1000000000000000L) != 0L) {
                        buffer = buffer.allocateNext();
                        AtomicReferenceArray nextArray = buffer.array;
                        int index = buffer.mask & tail;
                        Object current = nextArray.get(index);
                        // Only a marker carrying this exact tail index is replaced; anything else
                        // ends the walk along the successor chain.
                        if (current instanceof SlotMarker && ((SlotMarker) current).index == tail) {
                            nextArray.set(index, element);
                        } else {
                            buffer = null;
                        }
                        if (buffer == null) {
                            break;
                        }
                    }
                    return 0;
                }
                continue;
            }
            int capacity = this.capacity;
            // An occupied slot is retried only when capacity is 1024 or more and the buffer is at
            // most half full. For example, capacity 2048 with 100 pending spins, while capacity
            // 512 reports 1 at once.
            if (capacity < 1024 || (tail - head & 0x3fffffff) > capacity >> 1) {
                break;
            }
        }
        return 1;
    }

    /**
     * Returns true when the buffer is closed now or was closed before, and false when it is
     * already frozen.
     */
    public final boolean close() {
        while (true) {
            long state = UnsafeHolder.unsafe.getLongVolatile(this, STATE_OFFSET);
            if ((state & 0x2000000000000000L) != 0) {
                return true;
            }
            if ((0x1000000000000000L & state) != 0) {
                return false;
            }
            if (UnsafeHolder.unsafe.compareAndSwapLong(this, STATE_OFFSET, state, state | 0x2000000000000000L)) {
                return true;
            }
        }
    }

    /**
     * Freezing can happen more than once: a frozen state is reused as it is, otherwise the frozen
     * bit is set by CAS, retrying on conflict. The copied head and tail come from that frozen
     * state.
     */
    public final ConcurrentRingBuffer allocateNext() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            long stateOffset = STATE_OFFSET;
            long state = unsafe.getLongVolatile(this, stateOffset);
            long frozenState;
            if ((state & 0x1000000000000000L) != 0L) {
                frozenState = state;
            } else {
                frozenState = 0x1000000000000000L | state;
                if (!unsafe.compareAndSwapLong(this, stateOffset, state, frozenState)) {
                    continue;
                }
            }
            while (true) {
                Unsafe nextUnsafe = UnsafeHolder.unsafe;
                long nextOffset = NEXT_OFFSET;
                ConcurrentRingBuffer next = (ConcurrentRingBuffer) nextUnsafe.getObjectVolatile(this, nextOffset);
                // Another thread may already have published a successor; whichever copy won the
                // CAS is returned to every caller.
                if (next != null) {
                    return next;
                }
                ConcurrentRingBuffer copy = new ConcurrentRingBuffer(this.capacity * 2, multiProducer);
                int head = (int) (0x3fffffffL & frozenState);
                int tail = (int) ((0xfffffffc0000000L & frozenState) >> 30);
                while (true) {
                    int mask = this.mask;
                    int index = head & mask;
                    // Copies logical positions from head up to tail. With capacity 8, head 6 and
                    // tail 10, old slots 6, 7, 0 and 1 land in slots 6, 7, 8 and 9 of the 16-slot
                    // copy.
                    if (index == (mask & tail)) {
                        break;
                    }
                    Object value = array.get(index);
                    if (value == null) {
                        // A reserved but unfilled slot becomes a SlotMarker that holds its logical
                        // index; tryAddLast later swaps it for the element.
                        value = new SlotMarker(head);
                    }
                    int copyIndex = copy.mask & head;
                    copy.array.set(copyIndex, value);
                    head++;
                }
                // The copy takes the same counters and closed bit with frozen cleared, and it is
                // fully built before it is published.
                UnsafeHolder.unsafe.putLongVolatile(copy, STATE_OFFSET, frozenState & 0xefffffffffffffffL);
                Unsafe casUnsafe;
                // The loop retries only while the CAS fails and _next is still null; once any
                // successor is set, the outer loop reads it and returns it.
                do {
                    casUnsafe = UnsafeHolder.unsafe;
                } while (!casUnsafe.compareAndSwapObject(this, NEXT_OFFSET, null, copy) && casUnsafe.getObjectVolatile(this, nextOffset) == null);
            }
        }
    }

    /**
     * Rethrows any Throwable without declaring it; the RuntimeException return type only lets
     * callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
