// Stand-in for PlayHaven's SDK, which is not rebuilt here: the base of its requests.
package com.playhaven.src.common;

public class PHAPIRequest {
    /**
     * Empty here, while the real request sends itself.
     */
    public void send() {
    }
}
