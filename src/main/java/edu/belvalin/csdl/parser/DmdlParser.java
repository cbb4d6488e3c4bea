/*
 * Parses a component-description language into model objects. `library` loops over "insert"
 * directives, port type declarations and component type definitions. Each included file is parsed
 * by a fresh lexer and parser that share the same `CompositeSystem` and component-type map.
 * `componentType` runs the fixed sequence head, variables, events, rules, safety rules, passing
 * mutable collections and single-slot arrays between rule methods as out-parameters, then builds
 * and registers a `ComponentType`. Semantic errors such as duplicates or unknown names print to
 * standard error and end the process with `System.exit(1)`; syntax errors surface as
 * `RecognitionException`.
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

import edu.belvalin.csdl.Assignment;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.csdl.Domain;
import edu.belvalin.csdl.Event;
import edu.belvalin.csdl.Message;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Rule;
import edu.belvalin.csdl.RuleEffect;
import edu.belvalin.csdl.TypeStateCondition;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recursive-descent parser built on ANTLR's `LLkParser`; token type constants come from
 * `DmdlParserTokenTypes`, and `_tokenNames` maps those constants to readable text for error
 * messages.
 */
public class DmdlParser extends LLkParser       implements DmdlParserTokenTypes
 {

/**
 * Every constructor that sets the lookahead depth also installs `_tokenNames`, so ANTLR errors
 * show token text instead of bare numbers.
 */
protected DmdlParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * The public constructors fix lookahead at 3 tokens; `option` and `trigger` rely on this when they
 * inspect `LA(2)`.
 */
public DmdlParser(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected DmdlParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public DmdlParser(TokenStream lexer) {
  this(lexer,3);
}

public DmdlParser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Loops until the next token is none of "insert", "porttype" or an identifier, then returns
	 * without consuming it; `library` itself never checks for end of input, so the first
	 * unexpected token is left to the caller.
	 */
	public final void library(
		String path, CompositeSystem system, Map<String, ComponentType> componentTypes
	) throws RecognitionException, TokenStreamException{
		
		
		
		{
		_loop3:
		do {
			switch ( LA(1)) {
			case 11: // "insert"
			{
				dmdlfile(path,system,componentTypes);
				break;
			}
			case 4: // "porttype"
			{
				portType(system);
				break;
			}
			// At top level an identifier can only start a component type, whose head begins with
			// the type name.
			case IDENT:
			{
				componentType(system,componentTypes);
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
	 * Handles `insert FILENAME`: the named file is parsed completely, in place, before parsing of
	 * the current file continues.
	 */
	public final void dmdlfile(
		String path, CompositeSystem system, Map<String, ComponentType> componentTypes
	) throws RecognitionException, TokenStreamException{
		
		Token  f = null;
		
		match(11); // "insert"
		f = LT(1);
		match(FILENAME);
		String file=f.getText();
		// Drops the first and last characters of the token text, so a token of length n keeps
		// characters 1 through n-2.
		file=file.substring(1,file.length()-1);
		String name;
		// Names beginning with "/" are used as given; other names are appended to `path`. The
		// recursive call below passes the parent directory with a trailing separator, e.g.
		// "models/" plus "ports.dmdl" gives "models/ports.dmdl".
		if(file.startsWith("/"))
		name = file;
		else
		name = path + file;
		
		// The nested parser receives the same `system` and `componentTypes`, so definitions from
		// the included file are visible afterwards, and `head` rejects a component name already
		// defined in any earlier file. Try-with-resources closes the reader once the nested parse
		// ends.
		try (FileReader reader = new FileReader(name)) {
		     DmdlLexer lexer = new DmdlLexer(reader);     
		     DmdlParser parser = new DmdlParser(lexer);
			  String filePath = new File(name).getParent() + File.separator;
		     parser.library(filePath,system,componentTypes);                      
		 }     
		 catch(FileNotFoundException e) {
		     System.err.println("FileNotFound exception");
			  e.printStackTrace();
			  System.exit(1);
		 }
		 catch(Exception e){
		     System.err.println("Error reading file " + name);
		     e.printStackTrace();
			  System.exit(1);
		 }
		
	}
	
	/**
	 * Parses `porttype Name = { m1, m2, ... };`, resolving each message through the system. The
	 * collected set is printed to standard output and is not stored anywhere else by this method.
	 */
	public final void portType(
		CompositeSystem system
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		
		match(4); // "porttype"
		name = LT(1);
		match(IDENT);
		UnmodifiableSetConstructor messages=new UnmodifiableSetConstructor();
		match(EQUALS);
		match(LBRACE);
		// At least one element is required; each following comma introduces another.
		portTypeElement(system,messages);
		{
		_loop7:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				portTypeElement(system,messages);
			}
			else {
				break _loop7;
			}
			
		} while (true);
		}
		match(RBRACE);
		match(SEMICOLON);
		
		System.out.println("Port type: " + name.getText());
		System.out.println(messages.getSet());
		
	}
	
	/**
	 * The order of steps matters. `head` fills `inputs`, `outputs` and `portNames`; `variables`
	 * uses `portNames` to reject clashing names; `events` consumes `inputs` and `outputs` while
	 * building ports; `rules` and `safetyRules` need both variables and ports.
	 */
	public final void componentType(
		CompositeSystem system, Map<String, ComponentType> componentTypes
	) throws RecognitionException, TokenStreamException{
		
		
		// A one-element array works as an out-parameter, because `head` can write into the array
		// but cannot rebind the caller's local; `spontaneousAndActions` and the condition arrays
		// follow the same pattern.
		String [] name=new String[1];
		Collection<String> inputs=new HashSet();
		Collection<String> outputs=new HashSet();
		Collection<String> portNames=new HashSet();
		Map<String,Map<String,String>> options=new HashMap();
		
		head(inputs,outputs,name,portNames,componentTypes,options);
		String n = name[0];
		
		match(LBRACE);
		Map<String, Variable> variables = new HashMap();
		variables(variables,portNames);
		
		Map<String, Port> inputPorts = new HashMap();
		Map<String, Port> outputPorts = new HashMap();
		// Slot 0 holds the spontaneous port and slot 1 the actions port; either stays null when
		// its section is omitted and is passed to `ComponentType` as is.
		Port[] spontaneousAndActions=new Port[2];
		events(system,spontaneousAndActions,inputs,outputs,inputPorts,outputPorts,options);
		
		Collection<Rule> rules=new ArrayList();
		// Conditions parsed in rules and safety rules may add implicit port variables to
		// `variables`, so the values handed to `ComponentType` below include them.
		rules(variables,spontaneousAndActions,inputPorts,outputPorts,portNames,rules);
		
		Map<Port,TypeStateCondition> safetyRules=new HashMap();
		safetyRules(variables,inputPorts,outputPorts,portNames,safetyRules);
		
		match(RBRACE);
		
		ComponentType componentType=new ComponentType(
			n,variables.values(),rules,inputPorts.values(),outputPorts.values(),
			spontaneousAndActions[0],spontaneousAndActions[1],safetyRules
		);
		// Registration happens only after the whole body parsed; `head` already exited on a
		// duplicate name, so this put never replaces an entry.
		componentTypes.put(n,componentType);
		
	}
	
	public final void portTypeElement(
		CompositeSystem system, UnmodifiableSetConstructor<Message> messages
	) throws RecognitionException, TokenStreamException{
		
		Token  label = null;
		
		label = LT(1);
		match(IDENT);
		// Messages are looked up by name in the shared system rather than created locally.
		messages.add(system.getMessage(label.getText()));
	}
	
	/**
	 * Parses `Name ( portDesc, portDesc, ... )`. The duplicate-name check runs before any port is
	 * read, against every type registered so far in this and earlier files.
	 */
	public final void head(
		Collection<String> inputs, Collection<String> outputs, String [] component, Collection<String> portNames, Map<String, ComponentType> componentTypes,
		     Map<String,Map<String,String>> options
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		
		name = LT(1);
		match(IDENT);
		component[0]=name.getText();
		if(componentTypes.containsKey(component[0])){
		 System.err.println("Component type already defined "+name.toString());
		 System.exit(1);
		}
		match(LBRACKET);
		portDesc(inputs,outputs,portNames,options);
		{
		_loop11:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				portDesc(inputs,outputs,portNames,options);
			}
			else {
				break _loop11;
			}
			
		} while (true);
		}
		match(RBRACKET);
	}
	
	/**
	 * After "variables:" either one or more comma-separated variables follow, or the "events"
	 * keyword appears directly. In that second case nothing is consumed, so `events` can still
	 * match the keyword.
	 */
	public final void variables(
		Map<String, Variable> variables, Collection<String> portNames
	) throws RecognitionException, TokenStreamException{
		
		
		match(17); // "variables"
		match(COLON);
		{
		switch ( LA(1)) {
		case IDENT:
		{
			variable(variables,portNames);
			{
			_loop14:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					variable(variables,portNames);
				}
				else {
					break _loop14;
				}
				
			} while (true);
			}
			break;
		}
		case 22: // "events"
		{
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
	 * The spontaneous and actions sections are each optional but must appear in this order, before
	 * any per-port event definitions.
	 */
	public final void events(
		CompositeSystem system, Port [] spontaneousAndActions, Collection<String> inputs, Collection<String> outputs, Map<String, Port> inputPorts,
		      Map<String, Port> outputPorts, Map<String,Map<String,String>> options
	) throws RecognitionException, TokenStreamException{
		
		
		match(22); // "events"
		match(COLON);
		spontaneous(system,spontaneousAndActions,inputs,outputs);
		actions(system,spontaneousAndActions,inputs,outputs);
		portevents(system,inputs,outputs,inputPorts,outputPorts,options);
	}
	
	/**
	 * One or more rules: `_cnt18` counts parsed rules, so a body whose first token after events is
	 * neither "rule" nor "require" raises `NoViableAltException`.
	 */
	public final void rules(
		Map<String, Variable> variables, Port [] spontaneousAndActions, Map<String, Port> inputPorts, Map<String, Port> outputPorts, Collection<String> portNames, Collection<Rule> rules
	) throws RecognitionException, TokenStreamException{
		
		
		{
		int _cnt18=0;
		_loop18:
		do {
			switch ( LA(1)) {
			case 25: // "rule"
			case 26: // "require"
			{
				rule(variables,spontaneousAndActions,inputPorts,outputPorts,portNames,rules);
				break;
			}
			default:
			{
				if ( _cnt18>=1 ) { break _loop18; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			}
			_cnt18++;
		} while (true);
		}
	}
	
	/**
	 * Zero or more `safe PortName formula` clauses. The port is searched among input ports first,
	 * then output ports; `portDesc` forbids one name in both sets, so at most one lookup can
	 * match. Each port may carry at most one safety rule.
	 */
	public final void safetyRules(
		Map<String, Variable> variables, Map<String, Port> inputPorts, Map<String, Port> outputPorts, Collection<String> portNames, Map<Port,TypeStateCondition> safetyRules
	) throws RecognitionException, TokenStreamException{
		
		Token  port = null;
		
		{
		_loop20:
		do {
			if ((LA(1)==34)) { // "safe"
				match(34);
				port = LT(1);
				match(IDENT);
				
				TypeStateCondition[] condition=new TypeStateCondition[1];
				
				sformula(variables,portNames,condition);
				Port p=inputPorts.get(port.getText());
				if(p==null){
				 p=outputPorts.get(port.getText());
				}
				if(p==null){
				 System.err.println("Unknown port "+port);
				 System.exit(1);
				}
				if (safetyRules.containsKey(p)){
					System.err.println("The safety rule is already defined for this port "+port);
					System.exit(1);
				}
				safetyRules.put(p,condition[0]);
				
			}
			else {
				break _loop20;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Parses `input Name [opts]` or `output Name [opts]`. The name goes into the matching
	 * direction set and into `portNames`, and an options map is stored under the name even when no
	 * option list is given (it is then empty). Duplicates are checked across both directions.
	 */
	public final void portDesc(
		Collection<String> inputs, Collection<String> outputs, Collection<String> portNames, Map<String,Map<String,String>> options
	) throws RecognitionException, TokenStreamException{
		
		Token  id = null;
		
		boolean isInput;
		
		switch ( LA(1)) {
		case 15: // "input"
		{
			match(15);
			isInput=true;
			break;
		}
		case 16: // "output"
		{
			match(16);
			isInput=false;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		id = LT(1);
		match(IDENT);
		String name=id.getText();
		if(inputs.contains(name)||outputs.contains(name)){
		 System.err.println("Cannot create two ports with the same name:"+id);
		 System.exit(1);
		}
		if(isInput)
		 inputs.add(name);
		else
		 outputs.add(name);
		portNames.add(name);
		Map<String,String> o=new HashMap();
		opts(o);
		options.put(name,o);
		
	}
	
	/**
	 * The option list is optional. Any token in the follow set (RBRACKET, COMMA, "in", COLON,
	 * RBRACE, SEMICOLON) means there are no options, and none of it is consumed; any other token
	 * is an error. A new call site of `opts` needs its next token added here.
	 */
	public final void opts(
		Map<String, String> options
	) throws RecognitionException, TokenStreamException{
		
		
		switch ( LA(1)) {
		case LSQBRACE:
		{
			match(LSQBRACE);
			option(options);
			{
			_loop23:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					option(options);
				}
				else {
					break _loop23;
				}
				
			} while (true);
			}
			match(RSQBRACE);
			break;
		}
		case RBRACKET:
		case COMMA:
		case 19: // "in"
		case COLON:
		case RBRACE:
		case SEMICOLON:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Parses `Name [opts] in { v1, v2, ... }`. The name must differ from every port name and from
	 * earlier variables of the same component.
	 */
	public final void variable(
		Map<String, Variable> variables, Collection<String> portNames
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		
		name = LT(1);
		match(IDENT);
		if(portNames.contains(name.getText())){
		System.err.println("Cannot create a variable with the same name as a port (this port variable already exists) "+name);
		System.exit(1);
		}
		if(variables.containsKey(name.getText())){
		System.err.println("Cannot create two variables with the same name:" + name);
		System.exit(1);
		}
		List<Value> domainT = new ArrayList();
		// A fresh set per variable, so duplicate values are caught only within one domain;
		// different variables may reuse value names.
		Set<String> values=new HashSet();
		Map<String,String> v=new HashMap();
		opts(v);
		match(19); // "in"
		match(LBRACE);
		value(values,domainT);
		// The first listed value becomes the second `Domain` argument alongside the full ordered
		// list, e.g. `mode in {off, on}` yields list [off, on] and `domainZ` = off.
		Value domainZ=domainT.get(0);
		{
		_loop26:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				value(values,domainT);
			}
			else {
				break _loop26;
			}
			
		} while (true);
		}
		match(RBRACE);
		Domain domain=new Domain(domainT,domainZ);
		Variable var=new Variable(name.getText(),domain,v);
		variables.put(name.getText(),var);
		
	}
	
	public final void value(
		Set<String> values, Collection<Value> domainT
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		
		name = LT(1);
		match(IDENT);
		String v=name.getText();
		// `Set.add` returns false when the value is already present, which is how duplicates are
		// detected.
		boolean alreadyPresent=!values.add(v);
		if(alreadyPresent) {
		System.err.println("Value already exists "+v);
		System.exit(1);
		}
		Map<String,String> o=new HashMap();
		opts(o);
		domainT.add(new Value(v,o));
		
	}
	
	/**
	 * The two option forms are told apart by the second token. A bare `flag` followed by a comma
	 * or closing square brace is stored as flag→flag; `key = value` is stored as key→value. A
	 * repeated key in one list keeps the later value, since `HashMap.put` replaces.
	 */
	public final void option(
		Map<String, String> options
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		Token  name2 = null;
		Token  name3 = null;
		
		if ((LA(1)==IDENT) && (LA(2)==COMMA||LA(2)==RSQBRACE)) {
			name = LT(1);
			match(IDENT);
			String o=name.getText();
			options.put(o,o);
		}
		else if ((LA(1)==IDENT) && (LA(2)==EQUALS)) {
			name2 = LT(1);
			match(IDENT);
			match(EQUALS);
			name3 = LT(1);
			match(IDENT);
			options.put(name2.getText(),name3.getText());
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * The section is absent when the next token is an identifier, "actions", "rule" or "require";
	 * then slot 0 stays null.
	 */
	public final void spontaneous(
		CompositeSystem system, Port [] spontaneousAndActions, Collection<String> inputs, Collection<String> outputs
	) throws RecognitionException, TokenStreamException{
		
		
		switch ( LA(1)) {
		case IDENT:
		case 24: // "actions"
		case 25: // "rule"
		case 26: // "require"
		{
			break;
		}
		case 23: // "spontaneous"
		{
			{
			match(23);
			Map<String,String> options=new HashMap();
			opts(options);
			match(COLON);
			Collection<Message> spontaneousEvents=new HashSet();
			Map<Message,Map<String,String>> options2=new HashMap();
			messageList(system,spontaneousEvents,options2);
			// `portevents` has not run yet, so `inputs` and `outputs` still hold every declared
			// port name. The generated name therefore avoids all of them: if a port is named
			// __SPONTANEOUS__, this becomes __SPONTANEOUS__1, and if that exists too,
			// __SPONTANEOUS__2.
			String spontaneousName="__SPONTANEOUS__";
			int index=1;
			while(inputs.contains(spontaneousName)
			  || outputs.contains(spontaneousName))
			 spontaneousName="__SPONTANEOUS__"+(index++);
			// Passes true in the argument position where `portevents` passes `isInput`.
			spontaneousAndActions[0]=new Port(spontaneousName,true,spontaneousEvents,options,options2);
			match(SEMICOLON);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	public final void actions(
		CompositeSystem system, Port [] spontaneousAndActions, Collection<String> inputs, Collection<String> outputs
	) throws RecognitionException, TokenStreamException{
		
		
		// Same layout as `spontaneous`, filling slot 1, with "__ACTION__" as the base for the
		// generated port name.
		switch ( LA(1)) {
		case IDENT:
		case 25: // "rule"
		case 26: // "require"
		{
			break;
		}
		case 24: // "actions"
		{
			{
			match(24);
			Map<String,String> options=new HashMap();
			opts(options);
			match(COLON);
			Collection<Message> actions=new HashSet();
			Map<Message,Map<String,String>> options2=new HashMap();
			messageList(system,actions,options2);
			String actionName="__ACTION__";
			int index=1;
			while(inputs.contains(actionName)
			  || outputs.contains(actionName))
			 actionName="__ACTION__"+(index++);
			spontaneousAndActions[1]=new Port(actionName,true,actions,options,options2);
			match(SEMICOLON);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Each `Name : messages ;` removes its name from `inputs` or `outputs`, which both marks the
	 * port as defined and reveals its direction. A second definition of the same port finds the
	 * name already removed and throws `IllegalStateException` instead of exiting.
	 */
	public final void portevents(
		CompositeSystem system, Collection<String> inputs, Collection<String> outputs, Map<String, Port> inputPorts, Map<String, Port> outputPorts,
		     Map<String,Map<String,String>> options
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		Token portEnd=null;
		
		while ((LA(1)==IDENT)) {
			name = LT(1);
			match(IDENT);
			String n=name.getText();
			// `isInput` is evaluated first, so `outputs.remove` runs only when the name was not an
			// input.
			boolean isInput=inputs.remove(n);
			if(isInput || outputs.remove(n))
			 ;
			else{
			 if(inputPorts.containsKey(n)||outputPorts.containsKey(n))
			  throw new IllegalStateException("Port already defined "+name);
			 else
			  throw new IllegalStateException("Unknown port "+name);
			}
			Collection<Message> messages=new HashSet();
			Map<Message,Map<String,String>> o=new HashMap();
			match(COLON);
			messageList(system,messages,o);
			// `options.get(n)` returns the map `portDesc` stored for this name, which exists for
			// every declared port.
			Port port=new Port(n,isInput,messages,options.get(n),o);
			if(isInput)
			 inputPorts.put(n,port);
			else
			 outputPorts.put(n,port);
			portEnd = LT(1);
			match(SEMICOLON);
		}
		// Names still left were declared in the head but never given events. `portEnd` reports the
		// line of the last port definition parsed, and is null when there was none.
		if(!inputs.isEmpty() || !outputs.isEmpty()){
		 System.err.println("Undefined ports:");
		 for(String s:inputs)
		  System.err.println("  - "+s);
		 for(String s:outputs)
		  System.err.println("  - "+s);
		 if(portEnd!=null)
		  System.err.println("Line "+portEnd.getLine());
		 System.exit(1);
		}
	}
	
	/**
	 * An empty list is allowed when SEMICOLON follows immediately; the semicolon itself is matched
	 * by the caller.
	 */
	public final void messageList(
		CompositeSystem system, Collection<Message> messages, Map<Message,Map<String,String>> options
	) throws RecognitionException, TokenStreamException{
		
		
		switch ( LA(1)) {
		case IDENT:
		{
			message(system,messages,options);
			{
			_loop37:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					message(system,messages,options);
				}
				else {
					break _loop37;
				}
				
			} while (true);
			}
			break;
		}
		case SEMICOLON:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	public final void message(
		CompositeSystem system, Collection<Message> messages, Map<Message,Map<String,String>> options
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		
		name = LT(1);
		match(IDENT);
		Message m=system.getMessage(name.getText());
		messages.add(m);
		Map<String,String> o=new HashMap();
		opts(o);
		// Option maps are keyed by the resolved `Message` object, not by its name.
		options.put(m,o);
		
	}
	
	/**
	 * Syntax: optional `rule Id`, then `require formula`, `when` trigger, zero or more outputs and
	 * an effect. After `rule Id`, `requirement` still demands "require", so the requirement is
	 * never optional. Rules without an id use the constructor without a name.
	 */
	public final void rule(
		Map<String, Variable> variables, Port [] spontaneousAndActions, Map<String, Port> inputPorts, Map<String, Port> outputPorts, Collection<String> portNames, Collection<Rule> rules
	) throws RecognitionException, TokenStreamException{
		
		Token  name = null;
		
		TypeStateCondition[] requirement=new TypeStateCondition[1];;
		Event receptionEvent=null;;
		Set<Event> broadcast=null;
		RuleEffect ruleEffect=null;
		Rule r=null;
		
		String id=null;
		{
		switch ( LA(1)) {
		case 25: // "rule"
		{
			match(25);
			name = LT(1);
			match(IDENT);
			id=name.getText();
			break;
		}
		case 26: // "require"
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		requirement(variables,portNames,requirement);
		Event[] ev=new Event[1];
		trigger(spontaneousAndActions,inputPorts,ev);
		receptionEvent=ev[0];
		Map<Port,Event> m=new HashMap();
		outputs(outputPorts,m);
		// `outputs` forbids two events on one port, so the broadcast set holds at most one event
		// per output port.
		broadcast=new HashSet(m.values());
		Map<Variable,Value> effect=new HashMap();
		effect(variables,portNames,effect);
		ruleEffect=new RuleEffect(effect);
		if(id==null)
		 r=new Rule(requirement[0],receptionEvent,broadcast,ruleEffect);
		else
		 r=new Rule(id,requirement[0],receptionEvent,broadcast,ruleEffect);
		rules.add(r);
		
	}
	
	public final void requirement(
		Map<String, Variable> variables, Collection<String> portNames, TypeStateCondition[] requirement
	) throws RecognitionException, TokenStreamException{
		
		
		match(26); // "require"
		sformula(variables,portNames,requirement);
	}
	
	/**
	 * Two trigger forms. `Port.event` is resolved only among input ports. A bare `event` is
	 * recognised when the token after it is "output" or "effect", and is resolved through the
	 * spontaneous or actions port.
	 */
	public final void trigger(
		Port [] spontaneousAndActions, Map<String, Port> inputPorts, Event[] trigger
	) throws RecognitionException, TokenStreamException{
		
		Token  portName = null;
		Token  outputEventName = null;
		
		Port port;
		
		match(31); // "when"
		port=null;
		if ((LA(1)==IDENT) && (LA(2)==DOT)) {
			portName = LT(1);
			match(IDENT);
			port=inputPorts.get(portName.getText());
			if(port==null){
			 System.err.println("No such input port "+portName.toString());
			 System.exit(1);
			}
			match(DOT);
		}
		else if ((LA(1)==IDENT) && (LA(2)==16||LA(2)==33)) { // "output" or "effect"
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		outputEventName = LT(1);
		match(IDENT);
		String eventName=outputEventName.getText();
		// without an explicit port, look in the spontaneous port first, then in the action port
		if(port==null){
		 port=spontaneousAndActions[0];
		 // For example, with `when tick effect(...)`: if the spontaneous port has "tick", its
		 // event is used; if it lacks "tick" or is null, the actions port is tried. If that port
		 // is null too the process exits, and if it also lacks "tick" the message check below
		 // exits.
		 if(port==null || port.getMessage(eventName)==null)
		  port=spontaneousAndActions[1];
		}
		if(port==null){
		 System.err.println("No event and action port "+outputEventName.toString());
		 System.exit(1);
		}
		
		Message m=port.getMessage(eventName);
		if(m==null){
		 System.err.println("No such message "+outputEventName.toString());
		 System.exit(1);
		}
		trigger[0]=port.getEvent(m);
	}
	
	/**
	 * Zero or more `output Port.msg` entries; the port must be an output port, and the message
	 * must belong to that port.
	 */
	public final void outputs(
		Map<String, Port> outputPorts, Map<Port,Event> outputEvents
	) throws RecognitionException, TokenStreamException{
		
		Token  n = null;
		Token  n2 = null;
		
		Port port;
		
		{
		_loop49:
		do {
			if ((LA(1)==16)) { // "output"
				match(16);
				n = LT(1);
				match(IDENT);
				match(DOT);
				n2 = LT(1);
				match(IDENT);
				port=outputPorts.get(n.getText());
				if(port==null){
				 System.err.println("No such output port "+n);
				 System.exit(1);
				}
				if(outputEvents.containsKey(port)){
				 System.err.println("No two events can occur on the same output port "+n);
				 System.exit(1);
				}
				Message m=port.getMessage(n2.getText());
				if(m==null){
				 System.err.println("No such message "+n2+" on port "+port.getName());
				 System.exit(1);
				}
				outputEvents.put(port,port.getEvent(m));
				
			}
			else {
				break _loop49;
			}
			
		} while (true);
		}
	}
	
	/**
	 * The effect body may be empty, the single keyword "true" (which adds nothing), or assignments
	 * joined by "and". Assignments pass `allowPortAssignment` false, so port variables can never
	 * be written.
	 */
	public final void effect(
		Map<String, Variable> variables, Collection<String> portNames, Map<Variable,Value> effect
	) throws RecognitionException, TokenStreamException{
		
		
		match(33); // "effect"
		match(LBRACKET);
		{
		switch ( LA(1)) {
		case IDENT:
		{
			Assignment[] a=new Assignment[1];;
			assignment(variables,false,portNames,a);
			effect.put(a[0].getVariable(),a[0].getValue());
			{
			_loop53:
			do {
				if ((LA(1)==28)) { // "and"
					Token and=LT(1);
					match(28);
					assignment(variables,false,portNames,a);
					// `put` returns the previous value, which is non-null whenever this variable
					// was already set earlier in the same effect, even to the same value; e.g.
					// `x=a and x=a` also exits.
					Value newVal=effect.put(a[0].getVariable(),a[0].getValue());
					if(newVal!=null){
					 System.err.println("Impossible to set the same variable "+a[0].getVariable()+" with two different values "+and.toString());
					 System.exit(1);
					}
					
				}
				else {
					break _loop53;
				}
				
			} while (true);
			}
			break;
		}
		case 29: // "true"
		{
			match(29);
			break;
		}
		case RBRACKET:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(RBRACKET);
	}
	
	/**
	 * Or-level of a formula, right-recursive: `A or B or C` builds or(A, or(B, C)). The slot is
	 * cleared before recursing so the right operand's result can be read back from the same array.
	 * RBRACE, RBRACKET, "when" and "safe" end the formula without consuming anything.
	 */
	public final void sformula(
		Map<String, Variable> variables, Collection<String> portNames, TypeStateCondition [] condition
	) throws RecognitionException, TokenStreamException{
		
		
		sformula2(variables,portNames,condition);
		{
		switch ( LA(1)) {
		case 27: // "or"
		{
			TypeStateCondition left=condition[0];
			condition[0]=null;
			match(27);
			sformula(variables,portNames,condition);
			condition[0]=TypeStateCondition.or(left,condition[0]);
			break;
		}
		case RBRACE:
		case RBRACKET:
		case 31: // "when"
		case 34: // "safe"
		{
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
	 * And-level: `sformula2` consumes a whole and-chain before `sformula` sees "or", so "and"
	 * binds tighter; `A or B and C` becomes or(A, and(B, C)).
	 */
	public final void sformula2(
		Map<String, Variable> variables, Collection<String> portNames, TypeStateCondition [] condition
	) throws RecognitionException, TokenStreamException{
		
		
		atomicformula(variables,portNames,condition);
		{
		switch ( LA(1)) {
		case 28: // "and"
		{
			TypeStateCondition left=condition[0];
			condition[0]=null;
			match(28);
			sformula2(variables,portNames,condition);
			condition[0]=TypeStateCondition.and(left,condition[0]);
			break;
		}
		case RBRACE:
		case RBRACKET:
		case 27: // "or"
		case 31: // "when"
		case 34: // "safe"
		{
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
	 * An atom is an assignment test, a bracketed sub-formula, "true", or "not" applied to a single
	 * atom, so `not A and B` parses as and(not A, B).
	 */
	public final void atomicformula(
		Map<String, Variable> variables, Collection<String> portNames, TypeStateCondition [] condition
	) throws RecognitionException, TokenStreamException{
		
		
		switch ( LA(1)) {
		case IDENT:
		{
			Assignment[] a=new Assignment[1];
			assignment(variables,true,portNames,a);
			condition[0]=TypeStateCondition.build(a[0]);
			break;
		}
		case LBRACKET:
		{
			match(LBRACKET);
			sformula(variables,portNames,condition);
			match(RBRACKET);
			break;
		}
		case 29: // "true"
		{
			match(29);
			condition[0]=TypeStateCondition.build(true);
			break;
		}
		case 30: // "not"
		{
			match(30);
			atomicformula(variables,portNames,condition);
			condition[0]=TypeStateCondition.not(condition[0]);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Resolves `var = value` into an `Assignment`. In conditions (`allowPortAssignment` true), a
	 * port name with no variable yet gets one created with `Domain.portVariablesDomain()` and
	 * stored in `variables`, so later references reuse it. In effects, port names exit before
	 * lookup. `variable` rejects port names, so port variables only arise here.
	 */
	public final void assignment(
		Map<String, Variable> variables, boolean allowPortAssignment, Collection<String> portNames, Assignment[] assignment
	) throws RecognitionException, TokenStreamException{
		
		Token  var = null;
		Token  val = null;
		
		var = LT(1);
		match(IDENT);
		match(EQUALS);
		val = LT(1);
		match(IDENT);
		String name=var.getText();
		if(!allowPortAssignment && portNames.contains(name)){
		 System.err.println("Cannot modify the port variable "+var.toString());
		 System.exit(1);
		}
		Variable v=variables.get(name);
		if(v==null){
		 if(allowPortAssignment && portNames.contains(name)){
		  v=new Variable(name,Domain.portVariablesDomain());
		  variables.put(name,v);
		 }
		 else{
		  System.err.println("Unknown variable "+var);
		  System.exit(1);
		 }
		}
		// `getAssignement` returns null for a value outside the variable's domain, which is
		// reported as an unknown value.
		Assignment a=v.getAssignement(val.getText());
		if(a==null){
		 System.err.println("Unknown value "+val);
		 System.exit(1);
		}
		assignment[0]=a;
		
	}
	
	/**
	 * Collects assignments joined by "and", then copies them into `effect`. Unlike `effect`, a
	 * repeated variable is not rejected: the later value overwrites the earlier one.
	 */
	public final void assignmentList(
		Map<String, Variable> variables, Collection<String> portNames, Map<Variable,Value> effect
	) throws RecognitionException, TokenStreamException{
		
		
		Collection<Assignment> assignments=new ArrayList();
		Assignment[] a=new Assignment[1];;
		assignment(variables,false,portNames,a);
		assignments.add(a[0]);
		{
		_loop70:
		do {
			if ((LA(1)==28)) { // "and"
				match(28);
				assignment(variables,false,portNames,a);
				assignments.add(a[0]);
			}
			else {
				break _loop70;
			}
			
		} while (true);
		}
		for (Assignment assignment: assignments) {
		 effect.put(assignment.getVariable(),assignment.getValue()); }
	}
	
	
	/**
	 * Indexed by token type, so positions must match the numeric constants matched above; e.g.
	 * index 11 is "insert", 25 is "rule" and 34 is "safe".
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"porttype\"",
		"IDENT",
		"EQUALS",
		"LBRACE",
		"COMMA",
		"RBRACE",
		"SEMICOLON",
		"\"insert\"",
		"FILENAME",
		"LBRACKET",
		"RBRACKET",
		"\"input\"",
		"\"output\"",
		"\"variables\"",
		"COLON",
		"\"in\"",
		"LSQBRACE",
		"RSQBRACE",
		"\"events\"",
		"\"spontaneous\"",
		"\"actions\"",
		"\"rule\"",
		"\"require\"",
		"\"or\"",
		"\"and\"",
		"\"true\"",
		"\"not\"",
		"\"when\"",
		"DOT",
		"\"effect\"",
		"\"safe\"",
		"WHITESPACE",
		"WARNING",
		"CPPCOMMENT1",
		"CPPCOMMENT2"
	};
	
	}
