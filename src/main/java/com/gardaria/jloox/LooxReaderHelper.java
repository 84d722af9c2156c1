/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.gardaria.jloox;

class LooxReaderHelper {
}
