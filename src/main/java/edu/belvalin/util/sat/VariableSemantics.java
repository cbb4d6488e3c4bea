/*
 * Marker interface with no members; its instances are what VariableAssigner takes to look up
 * variables.
 */
package edu.belvalin.util.sat;

public interface VariableSemantics {
}
