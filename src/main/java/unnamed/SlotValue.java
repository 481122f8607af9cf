package unnamed;

/**
 * The type of the values kept in a ConcurrentSlotArray.
 */
public interface SlotValue {
}
