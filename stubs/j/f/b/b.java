// Stand-in for the HTTP helper's cache modes (called as j.f.b.b).
package j.f.b;

public enum b {
    /** Network only; nothing is cached. */
    ONLY_NETWORK,
    /** Network first; a successful answer is cached and read back when the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
