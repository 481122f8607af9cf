package unnamed;

/**
 * A continuation: completion is resumed when this one is done.
 */
public abstract class m3 {
    public final m3 completion;

    public m3(m3 completion) {
        this.completion = completion;
    }

    public abstract Object h(Object result);
}
