/*
 * Mutable holder for two package-visible ints, both starting at zero.
 */
package app.pill.wizard;

public class IntPair
{
    int firstValue = 0;
    int secondValue = 0;
}
