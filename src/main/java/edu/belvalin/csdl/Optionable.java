/*
 * Gives read access to string options looked up by key.
 */
package edu.belvalin.csdl;

public interface Optionable{
    boolean containsOption(String key);
    String option(String key);
}
