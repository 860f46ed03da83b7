/*
 * Declares an empty public class with no fields or methods.
 */
package com.peldavia.v7pelletburner.test;

public class TestControllerRequestImpl {
}
