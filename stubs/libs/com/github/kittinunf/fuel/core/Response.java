// Replacement for Fuel 1.x's answer, of which the app reads nothing.
package com.github.kittinunf.fuel.core;

public class Response {
}
