/*
 * Declares an empty holder for attribute resource identifiers; it has no members.
 */
package com.cymemex.rec;

public final class AttrRes {
}
