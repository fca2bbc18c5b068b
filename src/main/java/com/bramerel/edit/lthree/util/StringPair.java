/*
 * Holds two public, mutable strings and uses the equality and hashing inherited from Object.
 */
package com.bramerel.edit.lthree.util;

class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
