/*
 * Parses a composite system description: a named block holding a library section, a domain section
 * and a list of reconfiguration patterns. Library and configuration files named in the text are
 * parsed by separate parsers, which fill the shared type and component maps. Later rules check
 * every name against those maps, so the sections must be parsed in the order compositeSystem calls
 * them. Each reconfiguration pattern first declares typed parameters in a per-pattern map of name
 * to type name. Its precondition formula and its effects are then checked against that map and
 * collected into a ReconfigurationPattern. Results travel back through one-element arrays that the
 * callee fills.
 */
package edu.belvalin.csdl.parser;

import antlr.ANTLRException;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import edu.belvalin.csdl.ActivationAction;
import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentPort;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.csdl.Configuration;
import edu.belvalin.csdl.Connection;
import edu.belvalin.csdl.ConnectionAction;
import edu.belvalin.csdl.FastAccessTopology;
import edu.belvalin.csdl.MapSystemState;
import edu.belvalin.csdl.ObservableAction;
import edu.belvalin.csdl.ReconfigurationPattern;
import edu.belvalin.csdl.SeparateConfiguration;
import edu.belvalin.csdl.TopologyCondition;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.csdl.topcond.ActiveComponent;
import edu.belvalin.csdl.topcond.And;
import edu.belvalin.csdl.topcond.ConnectionExist;
import edu.belvalin.csdl.topcond.Neg;
import edu.belvalin.csdl.topcond.Or;
import edu.belvalin.csdl.topcond.True;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default lookahead is 3 tokens; token kinds come from CsdlParserTokenTypes.
 */
public class CsdlParser extends LLkParser       implements CsdlParserTokenTypes
 {

/**
 * Installs the shared name table so that error messages show readable token names instead of
 * numbers.
 */
protected CsdlParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public CsdlParser(TokenBuffer tokenBuf) {
  // Fixes the lookahead depth at 3 tokens.
  this(tokenBuf,3);
}

protected CsdlParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public CsdlParser(TokenStream lexer) {
  this(lexer,3);
}

/**
 * Reads from input state shared with another parser, again with 3 tokens of lookahead.
 */
public CsdlParser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Expects the form: name, then a brace, "library:" with its inserts, then "domain:" or
	 * "domain2:" with configuration inserts, then "reconfigurations:" and a closing brace. Stores
	 * the built system in result[0].
	 */
	public final void compositeSystem(
		String  baseDir, CompositeSystem[] result
	) throws RecognitionException, TokenStreamException {
		
		Token  nameToken = null;
		
		nameToken = LT(1);
		match(IDENT);
		String archiName = nameToken.getText();
		CompositeSystem system = new CompositeSystem(archiName);
		
		match(LBRACE);
		// Filled only by the library parsers; the configuration parsers and the reconfiguration
		// rules then read it to resolve type names.
		Map<String,ComponentType> availableTypes = new HashMap<String,ComponentType>();
		
		match(LITERAL_library);
		match(COLON);
		libraries(baseDir,system,availableTypes);
		
		// Filled by the configuration parsers; its values become the components of the system.
		Map<String,Component> availableComponents = new HashMap<String,Component>();
		
		// Used as an out-parameter; whichever configuration rule runs sets element 0.
		Configuration[] conf = new Configuration[1];
		
		// "domain" takes exactly one configuration file, while "domain2" takes one or more
		// configuration files that are merged.
		switch ( LA(1)) {
		case LITERAL_domain:
		{
			match(LITERAL_domain);
			match(COLON);
			configuration(baseDir,availableTypes,availableComponents,conf);
			break;
		}
		// "domain2" keyword
		case 9:
		{
			match(9);
			match(COLON);
			configurations(baseDir,availableTypes,availableComponents,conf);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		
		Collection<ReconfigurationPattern> reconfigurations =
		new ArrayList<ReconfigurationPattern>();
		
		reconfigurations(availableTypes,availableComponents,reconfigurations);
		
		match(RBRACE);
		
		// Called only after every section has been read, so the components, the configuration and
		// all patterns are complete.
		system.init(availableComponents.values(),conf[0],reconfigurations);
		result[0] = system;
		
	}
	
	/**
	 * Accepts one or more "insert FILENAME" entries. Each named file is parsed as a library, which
	 * adds its component types to availableTypes and registers them with the system.
	 */
	public final void libraries(
		String  baseDir,
		CompositeSystem system, Map<String,ComponentType> availableTypes
	) throws RecognitionException, TokenStreamException {
		
		Token  fileName = null;
		
		
		{
		// Counts the inserts read so far; a non-insert token with the count still at zero raises
		// an error, so at least one library is required.
		int _cnt42=0;
		_loop42:
		do {
			if ((LA(1)==LITERAL_insert)) {
				match(LITERAL_insert);
				fileName = LT(1);
				match(FILENAME);
				
				String library = fileName.getText();
				// Drops the first and last characters of the token text, the delimiters around the
				// path; a 12-character token yields a 10-character path.
				library = library.substring(1,library.length()-1);
				String file;
				// Absolute paths are used as written, and relative ones are joined to baseDir by
				// plain concatenation. baseDir must therefore end with a separator, for example
				// "/models/" plus "a.dmdl" gives "/models/a.dmdl".
				if ( library.startsWith("/") ){
					file = library;
				} else {
					file = baseDir+library;
				}
				
				// The reader is closed when the nested parse ends, whether or not it succeeds.
				try (FileReader reader = new FileReader(file)) { 
					DmdlLexer dmdllexer =
					new DmdlLexer(reader);
					DmdlParser dmdlparser = new DmdlParser(dmdllexer);
					// Passes the library's own directory plus a separator as the nested base, so
					// relative paths inside a library resolve against that library's location.
					dmdlparser.library(new File(file).getParent()+File.separator,system,availableTypes);
				} catch(java.io.IOException e) {
					// A missing library ends the whole process, like a syntax error in it.
					System.err.println("FileNotFound exception");
					e.printStackTrace();
					System.exit(1);
				} catch(ANTLRException e) {
					System.err.println("Error reading file "+file);
					e.printStackTrace();
					System.exit(1);
				}
				
			}
			else {
				if ( _cnt42>=1 ) { break _loop42; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt42++;
		} while (true);
		}
		
	}
	
	/**
	 * Reads exactly one insert and lets CodlParser fill availableComponents and configuration[0]
	 * from that file.
	 */
	public final void configuration(
		String  baseDir,
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents,
		Configuration[] configuration
	) throws RecognitionException, TokenStreamException {
		
		Token  fileName = null;
		
		match(LITERAL_insert);
		fileName = LT(1);
		match(FILENAME);
		
		String domain = fileName.getText();
		domain = domain.substring(1,domain.length()-1);
		String file;
		if ( domain.startsWith("/") ){
			file = domain;
		} else {
			file = baseDir+domain;
		}
		
		try (FileReader reader = new FileReader(file)) { 
			CodlLexer codllexer = new CodlLexer(reader);
			CodlParser codlparser = new CodlParser(codllexer);
			codlparser.configuration(availableTypes,availableComponents,configuration);
			
		} catch(java.io.IOException e) {
			System.err.println("FileNotFound exception");
			e.printStackTrace();
			System.exit(1);
		} catch(ANTLRException e) {
			System.err.println("Error reading file "+file);
			e.printStackTrace();
			System.exit(1);
		}
		
	}
	
	/**
	 * Reads one or more inserts. Each file's Codl2Parser adds to the same accumulators for
	 * parameters, links and boundary ports, and the configuration is built once after the last
	 * file.
	 */
	public final void configurations(
		String  baseDir,
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents,
		Configuration[] configuration
	) throws RecognitionException, TokenStreamException {
		
		Token  fileName = null;
		
		// Maps each component to its variable values, for all files together; its keys later
		// define the component set of the topology.
		Map<Component,Map<Variable,Value>> availableParameters = new HashMap<Component,Map<Variable,Value>>();
		Set<Connection> links= new HashSet<Connection>();
		Set<ComponentPort> boundaries= new HashSet<ComponentPort>();
		
		
		{
		// Same at-least-one rule as in libraries.
		int _cnt56=0;
		_loop56:
		do {
			if ((LA(1)==LITERAL_insert)) {
				match(LITERAL_insert);
				fileName = LT(1);
				match(FILENAME);
				
				String configuration_file = fileName.getText();
				configuration_file = configuration_file.substring(1,configuration_file.length()-1);
				String file;
				if ( configuration_file.startsWith("/") ) {
					file = configuration_file;
				} else {
					file = baseDir+configuration_file;
				}
				
				try (FileReader reader = new FileReader(file)) { 
					Codl2Lexer codl2lexer = new Codl2Lexer(reader);
					Codl2Parser codl2parser = new Codl2Parser(codl2lexer);
					codl2parser.configuration(availableTypes,availableComponents,availableParameters,links,boundaries);
					
				} catch(java.io.IOException e) {
					System.err.println("FileNotFound exception");
					e.printStackTrace();
					System.exit(1);
				} catch(ANTLRException e) {
					System.err.println("Error reading file "+file);
					e.printStackTrace();
					System.exit(1);
				}
				
			}
			else {
				if ( _cnt56>=1 ) { break _loop56; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt56++;
		} while (true);
		}
		
		// Only components that some configuration file entered into availableParameters appear in
		// the topology.
		FastAccessTopology topo = new FastAccessTopology(availableParameters.keySet(),links,boundaries);
		 
		// The configuration and the system state share one topology object.
		configuration[0]= new SeparateConfiguration(topo,new MapSystemState(topo,availableParameters));
		
	}
	
	/**
	 * Reads the keyword and then zero or more patterns; the loop runs while the next token is an
	 * identifier and leaves the closing brace for the caller.
	 */
	public final void reconfigurations(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Collection<ReconfigurationPattern> reconfigurations
	) throws RecognitionException, TokenStreamException {
		
		
		match(LITERAL_reconfigurations);
		match(COLON);
		{
		while (((LA(1)==IDENT))) {
			reconfiguration(availableTypes,availableComponents,reconfigurations);
		}
		}
	}
	
	/**
	 * Reads the header, the precondition and the effects in that order. Each pattern gets its own
	 * displacements map, so parameter names do not carry over from one pattern to the next.
	 */
	public final void reconfiguration(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents,
		Collection<ReconfigurationPattern> reconfigurations
	) throws RecognitionException, TokenStreamException {
		
		
		Map<String,String> displacements = new HashMap<String,String>();
		String[] reconfigurationName = new String[1];
		// Must run first, because the precondition and effects rules resolve names through the
		// parameters declared here.
		recHeader(availableTypes,displacements,reconfigurationName);
		TopologyCondition[] precondition = new TopologyCondition[1];
		precondition(availableTypes,availableComponents,displacements,precondition);
		
		Set<ActivationAction> retractAC		= new HashSet<ActivationAction>();
		Set<ActivationAction> generateAC	= new HashSet<ActivationAction>();
		Set<ConnectionAction> retractCO		= new HashSet<ConnectionAction>();
		Set<ConnectionAction> generateCO	= new HashSet<ConnectionAction>();
		Set<ObservableAction> retractOBS	= new HashSet<ObservableAction>();
		Set<ObservableAction> generateOBS	= new HashSet<ObservableAction>();
		// The argument order puts each generated set before its retracted set, the reverse of the
		// declaration order above.
		effects(availableTypes,availableComponents,displacements,generateAC,retractAC,generateCO,retractCO, generateOBS, retractOBS);
		
		reconfigurations.add(new ReconfigurationPattern(
			reconfigurationName[0],
			displacements.keySet(),				// Parameters
			precondition[0],					// Precondition
			generateAC, retractAC, 
			generateCO, retractCO,
			generateOBS, retractOBS
		));
		
	}
	
	/**
	 * Expects the form "name [ param, param, ... ]" with at least one parameter, and stores the
	 * name in reconfigurationName[0].
	 */
	public final void recHeader(
		Map<String,ComponentType> availableTypes, Map<String,String> displacements, String[] reconfigurationName
	) throws RecognitionException, TokenStreamException {
		
		Token  first = null;
		
		first = LT(1);
		match(IDENT);
		reconfigurationName[0] = first.getText();
		match(LBRACKET);
		reconfParam(availableTypes,displacements);
		{
		while (((LA(1)==COMMA))) {
			match(COMMA);
			reconfParam(availableTypes,displacements);
		}
		}
		match(RBRACKET);
	}
	
	/**
	 * Expects "require [ formula ]" and leaves the parsed condition in precondition[0].
	 */
	public final void precondition(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements, TopologyCondition[] precondition
	) throws RecognitionException, TokenStreamException {
		
		
		match(LITERAL_require);
		match(LBRACKET);
		sformula(availableTypes,availableComponents,displacements,precondition);
		match(RBRACKET);
	}
	
	/**
	 * Expects "effects [ effect and effect ... ]" with at least one effect; every effect adds to
	 * one of the six sets.
	 */
	public final void effects(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements,
		Set<ActivationAction> generate, Set<ActivationAction> retract,
		Set<ConnectionAction> generatedConn, Set<ConnectionAction> retractedConn,
		Set<ObservableAction> generatedObs, Set<ObservableAction> retractedObs
	) throws RecognitionException, TokenStreamException {
		
		
		match(LITERAL_effects);
		match(LBRACKET);
		effect(availableTypes,availableComponents,displacements, generate, retract, generatedConn, retractedConn, generatedObs, retractedObs);
		{
		while (((LA(1)==LITERAL_and))) {
			match(LITERAL_and);
			effect(availableTypes,availableComponents,displacements, generate, retract, generatedConn, retractedConn, generatedObs, retractedObs);
		}
		}
		match(RBRACKET);
	}
	
	/**
	 * Reads "Type name" or "Type.Port name" and records name mapped to the type name, with ".Port"
	 * added for the port form. For example, "Filter f" stores f as "Filter", and "Filter.Port p"
	 * stores p as "Filter.Port".
	 */
	public final void reconfParam(
		Map<String,ComponentType> availableTypes, Map<String,String> displacements
	) throws RecognitionException, TokenStreamException {
		
		Token  type = null;
		
		type = LT(1);
		match(IDENT);
		
		String type_name = type.getText();
		ComponentType t = availableTypes.get(type_name);
		// An unknown type ends the process instead of raising a recognition error.
		if ( null == t ) {
			System.err.println("Unknown type "+type.toString());
			System.exit(1);
		}
		
		// "Type.Port name" declares a parameter standing for a port of that type
		{
		switch ( LA(1)) {
		case IDENT:
		{
			break;
		}
		case DOT:
		{
			match(DOT);
			match(LITERAL_Port);
			type_name += ".Port";
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		
		Token  var = null;
		var = LT(1);
		match(IDENT);
		
		String variable = var.getText();
		// Reusing a name within one header is rejected; "[A x, B x]" fails on the second x.
		if ( displacements.containsKey(variable) ){
			throw new SemanticException("Already defined variable",var);
		}
		displacements.put(variable,type_name);
		
	}
	
	/**
	 * Handles the "or" level of a formula. It recurses to the right, so "a or b or c" becomes
	 * Or(a, Or(b, c)). Only "]" or "or" may follow an operand, so a formula always ends at a
	 * closing bracket.
	 */
	public final void sformula(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements,
		TopologyCondition[] result
	) throws RecognitionException, TokenStreamException {
		
		sformula2(availableTypes,availableComponents,displacements,result);
		{
		switch ( LA(1)) {
		case RBRACKET:
		{
			break;
		}
		case LITERAL_or:
		{
			// The left operand is saved first, because the recursive call overwrites result[0].
			TopologyCondition previous = result[0];
			match(LITERAL_or);
			
			sformula(availableTypes,availableComponents,displacements,result);
			TopologyCondition current = result[0];
			result[0] = new Or(previous,current);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
	}
	
	/**
	 * Handles the "and" level, which binds tighter than "or". For "a and b or c", this rule builds
	 * And(a, b) and stops at "or", so sformula yields Or(And(a, b), c).
	 */
	public final void sformula2(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements,
		TopologyCondition[] result
	) throws RecognitionException, TokenStreamException {
		
		atomic(availableTypes,availableComponents,displacements,result);
		{
		switch ( LA(1)) {
		// Either token ends an and-chain and hands control back to the or-level.
		case RBRACKET:
		case LITERAL_or:
		{
			break;
		}
		case LITERAL_and:
		{
			TopologyCondition previous = result[0];
			match(LITERAL_and);
			
			sformula2(availableTypes,availableComponents,displacements,result);
			TopologyCondition current = result[0];
			result[0] = new And(previous,current);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
	}
	
	/**
	 * Parses one operand: a bracketed formula, "not" operand, "active[x]", "connection[s.p, t.q]"
	 * or "true".
	 */
	public final void atomic(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements,
		TopologyCondition[] result
	) throws RecognitionException, TokenStreamException {
		
		Token  neg = null;
		
		switch ( LA(1)) {
		case LBRACKET:
		{
			match(LBRACKET);
			sformula(availableTypes,availableComponents,displacements,result);
			match(RBRACKET);
			break;
		}
		case LITERAL_not:
		{
			neg = LT(1);
			match(LITERAL_not);
			// "not" takes a single operand, so "not a and b" parses as And(Neg(a), b).
			atomic(availableTypes,availableComponents,displacements,result);
			result[0] = new Neg(result[0]);
			break;
		}
		case LITERAL_active:
		{
			match(LITERAL_active);
			match(LBRACKET);
			Token  variable = LT(1);
			match(IDENT);
			match(RBRACKET);
			
			String variableName = variable.getText();
			// Parameter names are checked before component names, so a parameter hides a component
			// with the same name. Names that are neither cause an error.
			boolean isBoundParameter = true;
			if ( displacements.containsKey(variableName) ){
				if ( displacements.get(variableName).endsWith(".Port") ){
					throw new SemanticException("Variable represents a port and not a component",variable);
				}
			} else {
				isBoundParameter = false;
				if ( availableComponents.containsKey(variableName) == false ){
					throw new SemanticException("Unknown variable",variable);
				}
			}
			
			result[0] = new ActiveComponent(variableName,isBoundParameter);
			
			break;
		}
		// Each of the four positions may be an identifier or "_". A component position takes its
		// type from the parameter's declared type or from the named component. A port position is
		// then checked against that type, and only when the type is known.
		case LITERAL_connection:
		{
			
			String[] source = new String[1];
			String[] source_port = new String[1];
			String[] target = new String[1];
			String[] target_port = new String[1];
			
			match(LITERAL_connection);
			match(LBRACKET);
			param(source);
			Token  tkp = LT(1);
			match(DOT);
			
			String source_variable = source[0];
			ComponentType source_type = null;
			boolean isBoundSource = true;
			// A "_" source leaves source_type null, which skips every check on the source port.
			if ( source_variable == null ) {
			} else {
				if ( displacements.containsKey(source_variable) ){
					String type_name = displacements.get(source_variable);
					if ( type_name.endsWith(".Port")  ){
						throw new SemanticException("Variable "+source_variable+"represents a port and not a component",tkp);
					}
					source_type = availableTypes.get(type_name);
				} else {
					isBoundSource = false;
					Component source_component = availableComponents.get(source_variable);
					if ( null == source_component  ){
						throw new SemanticException("Unknown variable "+source_variable,tkp);
					}
					source_type = source_component.getType();
				}
			}
			param(source_port);
			Token  out = LT(1);
			match(COMMA);
			
			source_variable = source_port[0];
			if ( source_variable == null ) {
			} else {
				if ( displacements.containsKey(source_variable) ){
					String type_name = displacements.get(source_variable);
					// A port parameter must be declared with the matching type; a source of type
					// Filter needs a port parameter of type "Filter.Port".
					if ( source_type != null && !type_name.equals(source_type.getName()+".Port") ){
						throw new SemanticException("Not a good port type",out);
					}
				} else {
					// Literal port names are looked up with getPort here, while the connect effect
					// checks the output and input ports separately.
					if ( source_type != null &&  null == source_type.getPort(source_variable) ){
						throw new SemanticException("Unknown port "+source_variable,out);
					}
				}
			}
			param(target);
			Token  target_token = LT(1);
			match(DOT);
			
			source_variable = target[0];
			ComponentType target_type = null;
			boolean isBoundTarget = true;
			if ( source_variable == null ) {
			} else {
				if ( displacements.containsKey(source_variable) ){
					String type_name = displacements.get(source_variable);
					if ( type_name.endsWith(".Port")  ){
						throw new SemanticException("Variable "+source_variable+"represents a port and not a component",target_token);
					}
					target_type = availableTypes.get(type_name);
				} else {
					isBoundTarget = false;
					Component source_component = availableComponents.get(source_variable);
					if ( null == source_component  ){
						throw new SemanticException("Unknown variable "+source_variable,target_token);
					}
					target_type = source_component.getType();
				}
			}
			param(target_port);
			Token  in = LT(1);
			match(RBRACKET);
			
			source_variable = target_port[0];
			if ( source_variable == null ) {
			} else {
				if ( displacements.containsKey(source_variable) ){
					String type_name = displacements.get(source_variable);
					if ( target_type != null  && !type_name.equals(target_type.getName()+".Port") ){
						throw new SemanticException("Not a good type port",in);
					}
				} else {
					if ( target_type != null &&  null == target_type.getPort(source_variable) ){
						throw new SemanticException("Unknown port "+source_variable,in);
					}
				}
			}
			
			// Positions written as "_" are passed as null, along with the pattern's full set of
			// parameter names.
			result[0] = new ConnectionExist(
				source[0], source_port[0],
				target[0], target_port[0],
				displacements.keySet() );
			
			break;
		}
		case LITERAL_true:
		{
			match(LITERAL_true);
			result[0] = new True();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Stores the identifier text, or null for "_"; callers treat null as a position that accepts
	 * anything.
	 */
	public final void param(
		String[] result
	) throws RecognitionException, TokenStreamException {
		
		Token  parameter = null;
		Token  underscore = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			parameter = LT(1);
			match(IDENT);
			result[0] = parameter.getText();
			break;
		}
		case UNDERSCORE:
		{
			underscore = LT(1);
			match(UNDERSCORE);
			result[0] = null;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Each keyword pair shares one subrule and differs only in the set that receives the action:
	 * activate/deactivate, connect/disconnect and observe/unobserve.
	 */
	public final void effect(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements,
		Set<ActivationAction> generate, Set<ActivationAction> retract,
		Set<ConnectionAction> generatedConn, Set<ConnectionAction> retractedConn,
		Set<ObservableAction> generatedObs, Set<ObservableAction> retractedObs
	) throws RecognitionException, TokenStreamException {
		
		
		switch ( LA(1)) {
		case LITERAL_activate:
		{
			match(LITERAL_activate);
			activation(availableComponents,displacements,generate);
			break;
		}
		case LITERAL_deactivate:
		{
			match(LITERAL_deactivate);
			activation(availableComponents,displacements,retract);
			break;
		}
		case LITERAL_connect:
		{
			match(LITERAL_connect);
			connection(availableTypes,availableComponents,displacements,generatedConn);
			break;
		}
		case LITERAL_disconnect:
		{
			match(LITERAL_disconnect);
			connection(availableTypes,availableComponents,displacements,retractedConn);
			break;
		}
		case LITERAL_observe:
		{
			match(LITERAL_observe);
			observe(availableTypes,availableComponents,displacements,generatedObs);
			break;
		}
		case LITERAL_unobserve:
		{
			match(LITERAL_unobserve);
			observe(availableTypes,availableComponents,displacements,retractedObs);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Expects "[name]", where name is a pattern parameter or an existing component, and adds one
	 * action to result.
	 */
	public final void activation(
		Map<String,Component> availableComponents, Map<String,String> displacements, Set<ActivationAction> result
	) throws RecognitionException, TokenStreamException {
		
		
		match(LBRACKET);
		Token  variable = LT(1);
		match(IDENT);
		match(RBRACKET);
		
		String component = variable.getText();
		boolean isBoundParameter = true;
		if ( displacements.containsKey(component) ){
		} else {
			isBoundParameter = false;
			if ( availableComponents.get(component) == null ){
				throw new SemanticException("Unknown component",variable);
			}
		}
		result.add(new ActivationAction(component,isBoundParameter));
		
	}
	
	/**
	 * Expects "[source.out, target.in]" with identifiers only, so no "_" is allowed. A literal
	 * source port must be an output port of the source type, and a literal target port must be an
	 * input port of the target type.
	 */
	public final void connection(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements, Set<ConnectionAction> result
	) throws RecognitionException, TokenStreamException {
		
		Token  skp = null;
		Token  okp = null;
		Token  tkp = null;
		Token  ikp = null;
		
		match(LBRACKET);
		
		ComponentType source_type = null;
		Token source = LT(1);
		match(IDENT);
		
		String source_variable = source.getText();
		if ( displacements.containsKey(source_variable) ){
			String type_name = displacements.get(source_variable);
			if ( type_name.endsWith(".Port") == true ){
				throw new SemanticException("Component expected",source);
			}
			source_type = availableTypes.get(type_name);
		} else {
			Component source_component = availableComponents.get(source_variable);
			if ( source_component == null ){
				throw new SemanticException("Unknown component",source);
			}
			source_type = source_component.getType();
		}
		
		skp = LT(1);
		match(DOT);
		Token outputPortToken = LT(1);
		match(IDENT);
		
		String outputPort = outputPortToken.getText();
		if ( displacements.containsKey(outputPort) ){
			// A port parameter passes only when it was declared as "<source type name>.Port".
			if ( displacements.get(outputPort).equals(source_type.getName()+".Port") == false ){
				throw new SemanticException("Not a good port type",outputPortToken);
			}
		} else if ( source_type.getOutputPort(outputPort) == null  ) {
			throw new SemanticException("Unknown output port",outputPortToken);
		}
		okp = LT(1);
		match(COMMA);
		
		ComponentType target_type = null;
		Token target = LT(1);
		match(IDENT);
		
		String target_variable = target.getText();
		if ( displacements.containsKey(target_variable) ){
			String type_name = displacements.get(target_variable);
			if ( type_name.endsWith(".Port") == true ){
				throw new SemanticException("Component expected",target);
			}
			target_type = availableTypes.get(type_name);
		} else {
			Component target_component = availableComponents.get(target_variable);
			if ( target_component == null ){
				throw new SemanticException("Unknown component",target);
			}
			target_type = target_component.getType();
		}
		
		tkp = LT(1);
		match(DOT);
		Token inputPortToken = LT(1);
		match(IDENT);
		
		String inputPort = inputPortToken.getText();
		if ( displacements.containsKey(inputPort) ){
			if ( displacements.get(inputPort).equals(target_type.getName()+".Port") == false ){
				throw new SemanticException("Not a good port type",inputPortToken);
			}
		} else if ( target_type.getInputPort(inputPort) == null  ) {
			throw new SemanticException("Unknown input port",inputPortToken);
		}
		ikp = LT(1);
		match(RBRACKET);
		
		// Stores names rather than resolved objects, together with the pattern's parameter name
		// set.
		result.add(new ConnectionAction(source_variable,outputPort,target_variable,inputPort,displacements.keySet()));
		
	}
	
	/**
	 * Expects "[component.port]". A literal port is looked up with getPort, so a port of either
	 * direction is accepted.
	 */
	public final void observe(
		Map<String,ComponentType> availableTypes, Map<String,Component> availableComponents, Map<String,String> displacements, Set<ObservableAction> result
	) throws RecognitionException, TokenStreamException {
		
		Token  skp = null;
		Token  okp = null;
		
		match(LBRACKET);
		
		ComponentType source_type = null;
		Token source = LT(1);
		match(IDENT);
		
		String source_variable = source.getText();
		if ( displacements.containsKey(source_variable) ){
			String type_name = displacements.get(source_variable);
			if ( type_name.endsWith(".Port") == true ){
				throw new SemanticException("Component expected",source);
			}
			source_type = availableTypes.get(type_name);
		} else {
			Component source_component = availableComponents.get(source_variable);
			if ( source_component == null ){
				throw new SemanticException("Unknown component",source);
			}
			source_type = source_component.getType();
		}
		
		skp = LT(1);
		match(DOT);
		Token outputPortToken = LT(1);
		match(IDENT);
		
		String outputPort = outputPortToken.getText();
		if ( displacements.containsKey(outputPort) ){
			if ( displacements.get(outputPort).equals(source_type.getName()+".Port") == false ){
				throw new SemanticException("Not a good port type",outputPortToken);
			}
		} else if ( source_type.getPort(outputPort) == null  ) {
			throw new SemanticException("Unknown input port",outputPortToken);
		}
		okp = LT(1);
		match(RBRACKET);
		
		result.add(new ObservableAction(source_variable,outputPort,displacements.keySet()));
		
	}
	
	
	/**
	 * Display names indexed by token number, used in error messages; index 9 is the "domain2"
	 * keyword matched by number in compositeSystem.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"IDENT",
		"LBRACE",
		"\"library\"",
		"COLON",
		"\"domain\"",
		"\"domain2\"",
		"RBRACE",
		"\"insert\"",
		"FILENAME",
		"\"reconfigurations\"",
		"LBRACKET",
		"COMMA",
		"RBRACKET",
		"DOT",
		"\"Port\"",
		"\"require\"",
		"\"or\"",
		"\"and\"",
		"\"not\"",
		"\"active\"",
		"\"connection\"",
		"\"true\"",
		"\"effects\"",
		"\"activate\"",
		"\"deactivate\"",
		"\"connect\"",
		"\"disconnect\"",
		"\"observe\"",
		"\"unobserve\"",
		"UNDERSCORE",
		"WHITESPACE",
		"CPPCOMMENT",
		"SEMICOLON",
		"EQUALS"
	};
	
	}
