/*
 * Parses a two-part model description. First comes a domain section that declares named components
 * of known types, with optional variable settings. Then comes an Initial configuration section
 * that lists active components, connections and observable ports. Declared components go into the
 * caller's map, and the built configuration comes back through slot 0 of the config array.
 * initialConfiguration puts the active components with their value maps, the connections and the
 * observed ports into fresh collections, wraps them in a FastAccessTopology and a MapSystemState,
 * and joins both into a SeparateConfiguration. Semantic errors print a message and end the process
 * with status 1.
 */
package edu.belvalin.csdl.parser;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentPort;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Configuration;
import edu.belvalin.csdl.Connection;
import edu.belvalin.csdl.FastAccessTopology;
import edu.belvalin.csdl.MapSystemState;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.SeparateConfiguration;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CodlParser extends LLkParser implements CodlParserTokenTypes
 {

/**
 * The public constructors fix lookahead at 3 tokens.
 */
protected CodlParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public CodlParser(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected CodlParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public CodlParser(TokenStream lexer) {
  this(lexer,3);
}

public CodlParser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	public final void configuration(
		Map<String, ComponentType> componentTypes
		, Map<String, Component> components
		, Configuration[] config
	) throws RecognitionException, TokenStreamException {
		
		
		// domain must run first, because every name used in the initial configuration is looked up
		// in components, which domain fills.
		domain(componentTypes, components);
		initialConfiguration(components, config);
	}
	
	/**
	 * Each statement is a known type name, then one or more comma-separated component
	 * declarations, then a semicolon. For example, Cpu c1 [mode = fast], c2; declares c1 with mode
	 * set and c2 with no settings. The loop ends at the first non-IDENT token, which for valid
	 * input is the Initial keyword.
	 */
	public final void domain(
		Map<String, ComponentType> componentTypes
		, Map<String, Component> components
	) throws RecognitionException, TokenStreamException {
		
		Token  id1 = null;
		
		{
		_loop4:
		do {
			if ((LA(1)==IDENT)) {
				{
				id1 = LT(1);
				match(IDENT);
				ComponentType compType =
				componentTypes.get(id1.getText());
				
				if (compType == null) {
				System.err.println("Unknown type "+id1.toString());
				System.exit(1);
				}
				
				component(compType, components);
				{
				_loop3:
				do {
					if ((LA(1)==COMMA)) {
						match(COMMA);
						component(compType, components);
					}
					else {
						break _loop3;
					}
					
				} while (true);
				}
				}
				match(SEMICOLON);
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
	}
	
	public final void initialConfiguration(
		Map<String, Component> components
		, Configuration[] config
	) throws RecognitionException, TokenStreamException {
		
		
		HashSet<Component> compSet;
		Set<Connection> connSet;
		Set<ComponentPort> obsSet;
		Map<Component, Map<Variable, Value>> instantiations;
		
		
		// The section header is the three tokens Initial configuration COLON.
		match(LITERAL_Initial);
		match(LITERAL_configuration);
		match(COLON);
		
		compSet = new HashSet<Component>();
		instantiations = new HashMap<Component, Map<Variable, Value>>();
		// The three lists are parsed in a fixed order: all active components come before any
		// connect, and every connect comes before any observe.
		activeComponents(components, compSet, instantiations);	
		
		connSet = new HashSet<Connection>();
		connections(components, connSet);
		
		obsSet = new HashSet<ComponentPort>();
		observablePorts(components, obsSet);
		
		FastAccessTopology topology = new FastAccessTopology(compSet, connSet, obsSet);
		SeparateConfiguration sc = new SeparateConfiguration(topology, new MapSystemState(topology, instantiations));
		// config[0] is set only after all three lists have parsed; if a parse exception is thrown,
		// it is left unchanged.
		config[0] = sc;
	}
	
	public final void component(
		ComponentType compType
		, Map<String, Component> component
	) throws RecognitionException, TokenStreamException {
		
		Token  id = null;
		
		id = LT(1);
		match(IDENT);
		String compName = id.getText();
		// Names must be unique across all types, because every declaration shares the one
		// component map.
		if (component.containsKey(compName)) {
		System.err.println("No two components can have the same"
		+ " name "+ id.toString());
		System.exit(1);
		}
		
		Map<Variable, Value> c = new HashMap<Variable, Value>();
		assignements(compType, c);
		component.put(compName, new Component(compName, compType, c));
	}
	
	/**
	 * Accepts nothing when the next token is COMMA or SEMICOLON. Otherwise it expects a bracketed,
	 * comma-separated list of var EQUALS value, and any other lookahead throws
	 * NoViableAltException. The first pair is matched outside the loop because an opened bracket
	 * cannot hold an empty list.
	 */
	public final void assignements(
		ComponentType compType, Map<Variable, Value> values
	) throws RecognitionException, TokenStreamException {
		
		Token  var = null;
		Token  val = null;
		
		switch ( LA(1)) {
		case COMMA:
		case SEMICOLON:
		{
			break;
		}
		case LBRACKET:
		{
			{
			match(LBRACKET);
			var = LT(1);
			match(IDENT);
			String varName = var.getText();
			Variable variable = compType.getVariable(varName);
			
			if (variable == null) {
			System.err.println("Unknown variable "+var.toString());
			System.exit(1);
			}
			
			// A variable may be set only once per list; values is empty on each call, so this
			// check covers only the current brackets.
			if (values.containsKey(variable)) {
			System.err.println("Variable already defined "
			+var.toString());
			System.exit(1);
			}
			
			// A variable whose name is also a port of the type is rejected, so ports cannot be
			// given values here.
			if (compType.getPort(varName) != null) {
			System.out.println("Cannot set the port variable "+
			var.toString());
			System.exit(1);
			}
			
			match(EQUALS);
			val = LT(1);
			match(IDENT);

			Value value = variable.getValue(val.getText());
			
			if (value == null) {
			System.err.println("Unknown value "+val);
			System.exit(1);
			}
			
			values.put(variable, value);
			}
			{
			_loop15:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					var = LT(1);
					match(IDENT);
					String varName = var.getText();
					Variable variable = compType.getVariable(varName);
					
					if (variable == null) {
					System.err.println("Unknown variable "+var);
					System.exit(1);
					}
					
					if (values.containsKey(variable)) {
					System.err.println("Variable already defined "+var);
					System.exit(1);
					}
					if (compType.getPort(varName) != null) {
					System.out.println("Cannot set the port variable "+
					var.toString());
					System.exit(1);
					}
					
					match(EQUALS);
					val = LT(1);
					match(IDENT);
					Value value =
					variable.getValue(val.getText());
					
					if (value == null) {
					System.err.println("Unknown value "+val);
					System.exit(1);
					}
					
					values.put(variable, value);
				}
				else {
					break _loop15;
				}
				
			} while (true);
			}
			match(RBRACKET);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Each line is a declared component name with optional assignments and a semicolon. For
	 * example, c1 [mode = slow]; activates c1 and records mode = slow as its entry in
	 * instantiations. These values go into a fresh map, kept apart from the ones given in domain.
	 */
	public final void activeComponents(
		Map<String, Component> components, Set<Component> activated,
		Map<Component, Map<Variable, Value>> instantiations
	) throws RecognitionException, TokenStreamException {
		
		Token id1 = null;
		
		{
		_loop8:
		do {
			if ((LA(1)==IDENT)) {
				id1 = LT(1);
				match(IDENT);
				Component comp = components.get(id1.getText());
				
				if (comp==null){
				System.err.println("No such component " +
					id1.toString());
				System.exit(1);
				}
				
				// Set.add returns false for a component already in the set, which catches a name
				// that is activated twice.
				if (!(activated.add(comp))) {
				System.err.println("Already activated " +
					"component " +id1.toString());
				System.exit(1);
				}
				
				Map<Variable, Value> vals =
				new HashMap<Variable, Value>();
				assignements(comp.getType(), vals);
				instantiations.put(comp, vals);
				
				match(SEMICOLON);
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
	}
	
	public final void connections(
		Map<String, Component> component, Set<Connection> connections
	) throws RecognitionException, TokenStreamException {
		
		Token  connectorId = null;
		
		{
		_loop22:
		do {
			if ((LA(1)==LITERAL_connect)) {
				match(LITERAL_connect);
				match(LBRACKET);
				{
				ComponentPort [] from = new ComponentPort[1];
				port(component, from);
				Component fromC = from[0].getComponent();
				Port fromP = from[0].getPort();
				
				match(COMMA);
				
				ComponentPort [] to = new ComponentPort[1];
				port(component, to);
				Component toC = to[0].getComponent();
				Port toP = to[0].getPort();
				
				match(RBRACKET);
				// The SEMICOLON token is kept only so that a duplicate-connection error can name
				// it.
				connectorId = LT(1);
				match(SEMICOLON);
				
				Connection connector = new Connection(fromC,
				fromP, toC, toP);
				
				// The set detects duplicates, so what counts as the same connection depends on
				// Connection equality.
				if (!(connections.add(connector))) {
				System.err.println("Connection already" +
				" exists "+ connectorId.toString());
				System.exit(1);
				}
				
				}
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Parses observe LBRACKET comp.port RBRACKET SEMICOLON repeatedly and exits with status 1 when
	 * the set already holds the port.
	 */
	public final void observablePorts(
		Map<String, Component> component, Set<ComponentPort> obsPort
	) throws RecognitionException, TokenStreamException {
		
		Token obs= null;
		
		{
		_loop19:
		do {
			if ((LA(1)==LITERAL_observe)) {
				match(LITERAL_observe);
				match(LBRACKET);
				
				ComponentPort[] port =
				new ComponentPort[1];
				port(component, port);
				match(RBRACKET);
				
				obs = LT(1);
				match(SEMICOLON);
				
				if (!(obsPort.add(port[0]))) {
				System.err.println("Port already set"+
				" observable "+ obs.toString());
				System.exit(1);
				}
				
			}
			else {
				break _loop19;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Accepts any component declared in domain, whether or not it was activated. For example,
	 * c2.in resolves as long as c2 was declared and its type has a port named in.
	 */
	public final void port(
		Map<String, Component> component, ComponentPort[] port
	) throws RecognitionException, TokenStreamException {
		
		Token compId = null;
		Token portId = null;
		
		compId = LT(1);
		match(IDENT);
		match(DOT);
		portId = LT(1);
		match(IDENT);
		
		Component comp = component.get(compId.getText());
		
		if (comp==null){
		System.err.println("Unknown component " +
		compId.toString());
		System.exit(1);
		}
		
		Port p = comp.getPort(portId.getText());
		
		if (p==null){
		System.err.println("Unknown port " +
		portId.toString());
		System.exit(1);
		}
		
		// the parsed port is returned through the first array slot
		port[0] = comp.getComponentPort(p);
	}
	
	
	/**
	 * Indexed by token type: IDENT is 4 and entry 4 is IDENT, so this order must stay aligned with
	 * CodlParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"IDENT",
		"COMMA",
		"SEMICOLON",
		"LBRACKET",
		"EQUALS",
		"RBRACKET",
		"\"Initial\"",
		"\"configuration\"",
		"COLON",
		"\"connect\"",
		"DOT",
		"\"observe\"",
		"WHITESPACE",
		"CPPCOMMENT"
	};
	
	}
