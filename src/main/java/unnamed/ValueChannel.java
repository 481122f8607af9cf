/*
 * Something that accepts emitted values and exposes a ChannelOutput.
 */
package unnamed;

public interface ValueChannel {
    ChannelOutput getOutput();

    void emit(Object value);
}
