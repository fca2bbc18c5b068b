// Stand-in for the RxHttp library's cache modes (rxhttp.wrapper.cahce.CacheMode; the library
// itself spells its package "cahce").
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Network only; nothing is cached. */
    ONLY_NETWORK,
    /** Network first; a successful answer is cached and read back when the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
