package edu.belvalin.csdl;

/**
 * Une instance de cette classe léve une exception lorsque cette exception est retournée à l'appelant pour indiquer que
 * l'expression booléenne est toujours satisfaite.
 */
public class AlwaysTrue extends Exception {
	/** L'unique instance de cette classe. */
	public static final AlwaysTrue _instance = new AlwaysTrue();
	
	/**
	 * Constructeur privé imposé par le singleton.
	 */
	private AlwaysTrue() {
		super();
	}

	/**
	 * Cette méthode est un accesseur vers l'unique instance de cette classe. Il imposé par l'utilisation du patron de conception <i>singelton</i>.
	 *  
	 * @return l'unique instance de cette classe.
	 */
	public static AlwaysTrue getInstance() {
		// The same instance is thrown everywhere, so its stack trace records class initialisation
		// rather than the throwing site.
		return _instance;
	}
	
	/**
	 * Cette methode fournit une description sous forme de chaîne de caracteres de cette exception.
	 * 
	 * @return une description sous forme de chaîne de caracteres de cette exception.
	 */
	public String toString() {
		return "The boolean expression is always true.";
	}
}
