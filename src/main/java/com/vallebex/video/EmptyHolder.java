/*
 * Declares a final class with no members and no behaviour.
 */
package com.vallebex.video;

public final class EmptyHolder
{
}
