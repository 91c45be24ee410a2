/*
 * Empty public class with no members or behaviour.
 */
package com.cymemex.rec.util;

public class Placeholder {
}
