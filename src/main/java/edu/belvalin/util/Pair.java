/*
 * A mutable two-slot holder whose equality, hash and ordering are all built from both slots.
 * Ordering compares the first slots, then the second slots. allPairs lists each unordered pair of
 * distinct positions in a list.
 */
package edu.belvalin.util;

import java.util.Iterator;
import java.util.List;

public class Pair<C1, C2> implements Comparable<Pair<C1, C2>>
{	
	private C1 _a;
	private C2 _b;

	public Pair(C1 a, C2 b)
	{
		this._a = a;
		this._b = b;
	}

	public static <C1, C2> Pair<C1,C2> newPair(C1 a, C2 b)
	{
		return new Pair<C1,C2>(a, b);
	}

	/**
	 * Uses the static helper below, so two pairs that are equal by equals give the same hash.
	 */
	public int hashCode()
	{
		return Pair.hashCode(this._a, this._b);		
	}	

	@SuppressWarnings("unchecked")
	public boolean equals(Object obj)
	{   	
		// Identity is checked first, so two null slots count as equal, while null against non-null
		// does not.
		if(this == obj)
		{			
			return true;						
		}

		if(obj == null)
		{
			return false;						
		}	


		if(!(obj instanceof Pair))
		{
			return false;
		}

		Pair<C1, C2> pair = (Pair<C1,C2>)obj;

		if(this._a != pair._a) 
		{
			if(this._a == null) 
			{
				return false;
			}

			if(pair._a == null) 
			{
				return false;
			}			

			if(!this._a.equals(pair._a)) 
			{
				return false;
			}
		}

		if(this._b != pair._b) 
		{
			if(this._b == null) 
			{
				return false;
			}

			if(pair._b == null) 
			{
				return false;
			}			

			if(!this._b.equals(pair._b)) 
			{
				return false;
			}
		}

		return true;
    }


    /**
     * Both slots must hold Comparable values, since they are cast before comparing; the second
     * slots decide only when the first slots tie.
     */
    @SuppressWarnings("unchecked")
	public int compareTo(Pair<C1, C2> o)
	{
		Comparable a = (Comparable)this._a;

		int ret = a.compareTo(o._a);

		if(ret == 0)
		{
			Comparable b = (Comparable)this._b;

			ret = b.compareTo(o._b);
		}

		return ret;
	}

	public C1 first()
	{
		return this._a;
	}

	public C2 second()
	{
		return this._b;
	}

	public void setFirst(C1 c1)
	{
		this._a = c1;
	}

	public void setSecond(C2 c2)
	{
		this._b = c2;
	}
	
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append("<");

		if(this._a != null)
		{
			buffer.append(this._a.toString());
		}
		else
		{
			buffer.append("null");
		}

		buffer.append(",");

		if(this._b != null)
		{
			buffer.append(this._b.toString());
		}
		else
		{
			buffer.append("null");
		}

		buffer.append(">");

		return buffer.toString();
	}

    /**
     * Hashes 3 and 4 give i=7, j=8 and h=15>>1=7, so the result is 3+7=10; a null argument counts
     * as 0.
     */
    public static int hashCode(Object x, Object y) 
    {
    	int h0 = 0;
    	int h1 = 0;

    	if(x != null)
    	{
    		h0 = x.hashCode();
    	}

    	if(y != null)
    	{
    		h1 = y.hashCode();
    	}

    	int i = h0 + h1;
    	int j = i + 1;
    	int h = (i + j) >> 1;

        return  h0 + h;
    }

    /**
     * For [a,b,c] this yields (a,b), (a,c), (b,c). The size is read once, when the Iterable is
     * created. A list of zero or one element yields nothing.
     */
    public static <O> Iterable<Pair<O,O>> allPairs(final List<? extends O> list)
    {
    	return new Iterable<Pair<O,O>>()
    	{
    		private final int size = list.size();    

    		public Iterator<Pair<O, O>> iterator()
    		{
    			return new AllPairIterator();
    		}

    		class AllPairIterator implements Iterator<Pair<O, O>>
    		{
		   		int i = 0;
		   		int j = 1;

				public boolean hasNext() 
				{			
					return size-1 > i;
				}

				public Pair<O, O> next() 
				{
					Pair<O,O> ret = new Pair<O,O>(list.get(i), list.get(j));

					j++;

					// When j runs past the end, the first index moves on and j restarts just after
					// it. After the last pair this makes i equal size-1, which ends hasNext.
					if(j >= size)
					{
						i++;

						j = i + 1;
					}

					return ret;
				}

				public void remove() 
				{
					throw new UnsupportedOperationException();
				}
			}	
    	};
    }
}
