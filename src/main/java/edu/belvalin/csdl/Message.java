/*
 * Names a message by its label, with equality by identity and the label's hash cached as the hash
 * code. Ordering compares hashes, so distinct messages whose labels share a hash compare as 0.
 */
package edu.belvalin.csdl;

public final class Message
    implements Comparable<Message>
{
    Message(String label)
    {
        _label = label;
        _hashCode = label.hashCode();
    }


    public String getLabel()
    {
        return _label;
    }
    
    @Override
    public boolean equals(Object o)
    {
        return this == o;
    }
    
    @Override
    public int hashCode()
    {
        return _hashCode;
    }


    @Override
    public String toString()
    {
        return _label;
    }


    public String toXml()
    {
        StringBuffer res = new StringBuffer();

        res.append("<Message>");
        res.append(_label);
        res.append("</Message>");

        return res.toString();
    }


    @Override
    public int compareTo(Message msg)
    {
        // Integer.compare avoids the overflow that subtracting two hashes could hit.
        return Integer.compare(this.hashCode(), msg.hashCode());
    }


    private final String _label;
    private final int _hashCode;
}
