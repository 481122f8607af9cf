// Stand-in for the VPN core's API (libbox), which no registry here serves: strings handed to the core.
package io.nekohasekai.libbox;

public interface StringIterator {
    boolean hasNext();

    String next_2();
}
