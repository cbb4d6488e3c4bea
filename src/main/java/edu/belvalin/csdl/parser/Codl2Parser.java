/*
 * Parses a script of define, instantiate, connect and observe statements and writes the results
 * into maps and sets supplied by the caller instead of returning values. configuration loops on
 * the leading keyword and hands each statement to its rule. definition adds components built from
 * known types, and instantiation records variable values for a component that is already defined.
 * connection and observation resolve component.port references through port. Statements must come
 * in dependency order: a component is defined, then instantiated, and only then can its ports be
 * used. Any semantic error prints a message and ends the process with status 1.
 */
package edu.belvalin.csdl.parser;

import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentPort;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Connection;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Codl2Parser extends LLkParser implements Codl2ParserTokenTypes
 {

/**
 * The public constructors fix lookahead at 3 tokens, and the protected ones let a caller choose k.
 */
protected Codl2Parser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // With the name table installed, ANTLR error messages show token names such as "define" instead
  // of numeric types.
  tokenNames = _tokenNames;
}

public Codl2Parser(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected Codl2Parser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public Codl2Parser(TokenStream lexer) {
  this(lexer,3);
}

public Codl2Parser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Each pass looks at one token. Any token other than the four statement keywords, EOF
	 * included, ends the loop without being consumed, so checking for the end of input is left to
	 * the caller.
	 */
	public final void configuration(
		Map<String, ComponentType> types, Map<String, Component> component,
		Map<Component, Map<Variable, Value>> instantiations,
		Set<Connection> connections, Set<ComponentPort> observations
	) throws RecognitionException, TokenStreamException {
		
		
		{
		_loop3:
		do {
			switch ( LA(1)) {
			case LITERAL_define:
			{
				definition(types, component);
				break;
			}
			case LITERAL_instantiate:
			{
				instantiation(component, instantiations);
				break;
			}
			case LITERAL_connect:
			{
				connection(component, instantiations, connections);
				break;
			}
			case LITERAL_observe:
			{
				observation(component, instantiations, observations);
				break;
			}
			default:
			{
				break _loop3;
			}
			}
		} while (true);
		}
	}
	
	/**
	 * Expects define LBRACKET type COMMA name, then zero or more COMMA var EQUALS value pairs,
	 * then RBRACKET SEMICOLON. For example, define [Cpu, c1, mode = fast]; adds c1 of type Cpu
	 * with mode bound to fast. The type must already be in types, and the name must not yet be in
	 * component.
	 */
	public final void definition(
		Map<String, ComponentType> types, Map<String, Component> component
	) throws RecognitionException, TokenStreamException {
		
		Token t=null;
		Token t1=null;
		Token t2=null;
		Token t3=null;
		
		match(LITERAL_define);
		match(LBRACKET);
		t = LT(1);
		match(IDENT);
		String typeName = t.getText();
		ComponentType type = types.get(t.getText());
		if (type == null) {
		System.err.println("Unknown type " + t.toString());
		System.exit(1);
		}
		
		match(COMMA);
		t1 = LT(1);
		match(IDENT);
		String componentName = t1.getText();
		Component comp = (Component) component.get(componentName);
		if (comp != null) {
			System.err.println("Component with name "+componentName+
				" already defined.");
			System.exit(1);
		}
		
		// Pairs are collected in a fresh map, so a variable named twice keeps its last value.
		Map<Variable, Value> vars = new HashMap<Variable, Value>();
		{
		_loop6:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				t2 = LT(1);
				match(IDENT);
				String variableName = t2.getText();
				// Variable and value names are resolved against this component's type, so a name
				// that is valid only for another type is rejected here.
				Variable var = type.getVariable(variableName);
				
				if (var == null) {
				  System.err.println("Unknown variable '"+variableName+"'"
				  + " for component type "+typeName+".");
				  System.exit(1);
				}
				
				match(EQUALS);
				t3 = LT(1);
				match(IDENT);
				String value = t3.getText();
				Value val = var.getValue(value);
				
				if (val == null) {
				  System.err.println("Unknown value "+value+" for variable "+
				    variableName+" in component type "+typeName+".");
				  System.exit(1);
				}
				vars.put(var, val);
				
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		// The component is stored before the closing RBRACKET and SEMICOLON are matched, so a
		// syntax error there still leaves it registered.
		component.put(componentName, new Component(componentName,
			type, vars));
		match(RBRACKET);
		match(SEMICOLON);
	}
	
	/**
	 * Uses the same pair syntax as definition but names a component that already exists. The
	 * values are stored under that component and replace any earlier instantiate of it, and port
	 * refuses any component that has no entry here.
	 */
	public final void instantiation(
		Map<String, Component> components,
		Map<Component, Map<Variable, Value>> instantiations
	) throws RecognitionException, TokenStreamException {
		
		Token t=null;
		Token t1=null;
		Token t2=null;
		
		match(LITERAL_instantiate);
		match(LBRACKET);
		t = LT(1);
		match(IDENT);
		
		String componentName = t.getText();
		Component comp = (Component) components.get(componentName);
		
		if (comp == null) {
		System.out.println("Impossible to instantiate " +
		"component "+componentName+".  Not defined.");
		System.exit(1);
		}
		
		ComponentType type = comp.getType();
		Map<Variable, Value> c = new HashMap<Variable, Value>();
		
		{
		_loop10:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				t1 = LT(1);
				match(IDENT);
				String variableName = t1.getText();
				Variable var = type.getVariable(variableName);
				
				if (var == null) {
				System.err.println("Unknown variable "
				+ variableName +" for component type "
				+type.getName() +".");
				System.exit(1);
				}
				
				match(EQUALS);
				t2 = LT(1);
				match(IDENT);
				
				String valueName = t2.getText();
				Value value = var.getValue(valueName);
				
				if (value == null) {
				System.err.println("Unknown value "
				+valueName + " for variable "
				+variableName +" in component type "
				+type.getName()+"."		);
				System.exit(1);
				}
				
				c.put(var, value);
				
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		match(RBRACKET);
		
		instantiations.put(comp, c);
		
		match(SEMICOLON);
	}
	
	public final void connection(
		Map<String, Component> c, Map<Component, Map<Variable, Value>> instantiations, Set<Connection> connections
	) throws RecognitionException, TokenStreamException {
		
		
		match(LITERAL_connect);
		match(LBRACKET);
		// One array serves both port calls, so the source ComponentPort is read out before the
		// second call overwrites slot 0.
		ComponentPort[] fromPortArray = new ComponentPort[1];
		
		port(c, instantiations, fromPortArray);
		
		ComponentPort fromPort = fromPortArray[0];
		Port fromP = fromPort.getPort();
		Component fromComponent = fromPort.getComponent();
		
		// The first reference must not be an input port and the second must be one, so every
		// stored Connection runs from a non-input port to an input port.
		if (fromP.isInputPort()) {
		System.err.println("Connection "+
		"impossible: port "+ fromPort.toString()+" should be "+
		"an output port.");
		System.exit(1);
		}
		
		match(COMMA);
		
		port(c, instantiations, fromPortArray);
		ComponentPort toPort = fromPortArray[0];
		Port toP = toPort.getPort();
		Component toComponent = toPort.getComponent();
		
		if (!(toP.isInputPort())) {
		System.err.println("Connection "+
		"impossible: port "+ toPort.toString()+" should be "+
		"an input port.");
		System.exit(1);
		}
		
		connections.add(new Connection(fromComponent,
		fromP, toComponent, toP));
		
		match(RBRACKET);
		match(SEMICOLON);
	}
	
	public final void observation(
		Map<String, Component> components, Map<Component, Map<Variable, Value>> instantiations, Set<ComponentPort> observations
	) throws RecognitionException, TokenStreamException {
		
		
		match(LITERAL_observe);
		match(LBRACKET);
		ComponentPort[] compPortArray = new ComponentPort[1];
		
		port(components, instantiations, compPortArray);
		// No uniqueness check is made here; the set decides whether a repeated port is kept.
		observations.add(compPortArray[0]);
		
		match(RBRACKET);
		match(SEMICOLON);
	}
	
	/**
	 * Reads comp DOT port, for example c1.out. It then checks, in this order, that c1 is defined,
	 * that c1 has been instantiated, and that c1 owns a port named out. Any failure exits with
	 * status 1.
	 */
	public final void port(
		Map<String, Component> components, Map<Component, Map<Variable, Value>> instantiations, ComponentPort[] c
	) throws RecognitionException, TokenStreamException {
		
		Token t1=null;
		Token t2=null;
		
		t1 = LT(1);
		match(IDENT);
		match(DOT);
		t2 = LT(1);
		match(IDENT);
		
		String compName = t1.getText();
		Component comp = (Component) components.get(compName);
		
		if (comp == null) {
		System.err.println("Unknown component "+t1.toString());
		System.exit(1);
		}
		
		if (instantiations.get(comp) == null) {
		System.err.println("Cannot instantiate port of "+
		"component "+compName+": instantiate component first.");
		System.exit(1);
		}
		
		Port port = comp.getPort(t2.getText());
		if (port == null) {
		System.err.println("Unknown port "+ t2.toString()+
		" (component "+compName+"; type "+comp.getType().getName()+
		").");
		System.exit(1);
		}
		
		// the parsed port is returned through the first array slot
		c[0] = comp.getComponentPort(port);
	}
	
	
	/**
	 * Indexed by token type: LITERAL_define is 4 and entry 4 is "define", so this order must stay
	 * aligned with Codl2ParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"define\"",
		"LBRACKET",
		"IDENT",
		"COMMA",
		"EQUALS",
		"RBRACKET",
		"SEMICOLON",
		"\"instantiate\"",
		"\"connect\"",
		"\"observe\"",
		"DOT",
		"WHITESPACE",
		"WARNING",
		"CPPCOMMENT1",
		"CPPCOMMENT2",
		"COLON"
	};
	
	}
