/*
 * Declares a public class with no members of its own.
 */
package com.talbevio.mytv.service;

public class EmptyMarker {
}
