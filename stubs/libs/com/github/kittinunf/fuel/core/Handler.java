// Replacement for Fuel 1.x's handler of an answer, called on the main thread.
package com.github.kittinunf.fuel.core;

public interface Handler<T> {
    void success(Request request, Response response, T value);

    void failure(Request request, Response response, FuelError error);
}
