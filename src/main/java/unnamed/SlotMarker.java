package unnamed;

/**
 * Stands in a copied buffer for a slot that was reserved but not yet written; index is its counter.
 */
public final class SlotMarker {
    public final int index;

    public SlotMarker(int index) {
        this.index = index;
    }
}
