// Replacement for the Fuel 1.x HTTP library: its GET.
package com.github.kittinunf.fuel;

import com.github.kittinunf.fuel.core.Request;

public class Fuel {
    public static Request get(String path) {
        return new Request(path);
    }
}
