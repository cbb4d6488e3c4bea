/*
 * Joins UnmodifiableCollection with List, declaring no members of its own.
 */
package edu.belvalin.util;

import java.util.List;

public abstract class UnmodifiableList<E> extends UnmodifiableCollection<E> implements List<E>
{
}
