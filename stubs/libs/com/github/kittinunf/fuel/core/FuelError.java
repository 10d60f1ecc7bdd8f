// Replacement for Fuel 1.x's error: an error status or an I/O error.
package com.github.kittinunf.fuel.core;

public class FuelError extends Exception {
    FuelError(Throwable cause) {
        super(cause);
    }
}
