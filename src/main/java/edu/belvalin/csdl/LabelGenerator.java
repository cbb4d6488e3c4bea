/*
 * Hands out labels _L0, _L1, _L2 and so on, one per call.
 */
package edu.belvalin.csdl;

class LabelGenerator
{

    public String generate()
    {
        String l = "_L" + _currentId;
        _currentId++;
        return l;
    }

    private int _currentId = 0;
}
