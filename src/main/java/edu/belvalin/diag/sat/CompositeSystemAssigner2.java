package edu.belvalin.diag.sat;

import edu.belvalin.csdl.Assignment;
import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.csdl.ComponentRule;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.csdl.Connection;
import edu.belvalin.csdl.Domain;
import edu.belvalin.csdl.Event;
import edu.belvalin.csdl.Message;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Rule;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.diag.sat.sem.RuleTrigger;
import edu.belvalin.diag.sat.sem.TimedAssignement;
import edu.belvalin.util.Equivalence;
import edu.belvalin.util.EquivalenceClass;
import edu.belvalin.util.sat.VariableAssigner;
import edu.belvalin.util.sat.VariableLoader;
import edu.belvalin.util.sat.VariableSemantics;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Maps each timed assignment, event occurrence and rule trigger of the active subsystem to a
 * propositional variable. Each time step gets a block of _nbAss assignment variables, and each
 * transition gets a block of _nbEvtAndRul event and rule variables. A variable is its class id
 * plus the block's shift, and 0 means no variable.
 */
public class CompositeSystemAssigner2 implements VariableAssigner {

	protected final String _suffix = ""; 

	/** Stores the composite system that defines the meaning of the variables */
	protected final CompositeSystem _cs;

	/** current active topology */
	protected final Topology _top;

	/** Stores, for each time step, a shift that is used to compute variable number */
	protected final Map<Integer,Integer> _assTimeShift;

	/** For each component and for each assignment, store a shift that is used to compute variables */
	protected final Map<Component, Map<Assignment,Integer>> _assShift;

	/** Stores, for each time step, a shift that is used to compute variable number */
	protected final Map<Integer,Integer> _evtTimeShift;

	/** For each component and for each event, store a shift that is used to compute variables */
	protected final Map<Component, Map<Event,Integer>> _evtShift;

	/** For each component and for each rule, store a shift that is used to compute variables */
	protected final Map<Component, Map<Rule,Integer>> _rulShift;

	/** Stores all the assignments that corresponds to the negated boolean variables */
	protected final Set<Assignment> _negatedAssignements;

	/** Number of different variables allocated in the context of an assigner */
	protected final int _nbAss;

	/** Number of different events (rules) allocated in the context of an assigner */
	protected final int _nbEvtAndRul;
	
	/** Algorithm used to allocate variables */
	protected final VariableLoader _loader;
	
	/** Subsystem of the composite system that is used */
	protected final Subsystem _comps;
	
	/**
	 * When true, init merges events and rules whose truth must coincide and drops those that can
	 * never hold. When false, every component event and rule gets its own variable.
	 */
	protected final boolean _equiv;

	/**
	 * Remove all the events in p from the association list.
	 * @param p      a port of the component c.
	 */
	private void removeEventsFromPort(Equivalence<Object> evtAndRul, Component c, Port p) {
		for (Event e : p.events()) {
			evtAndRul.removeAll(evtAndRul.equivalenceClass(c.getComponentEvent(e)));
		}
	}

	/**
	 * Remove the events of the two ports that form a link which cannot occur on the other port
	 * @param evtAndRul Association list.
	 * @param c1 First component.
	 * @param p1 Port of the first component.
	 * @param c2 Second component.
	 * @param p2 Port of the second component.
	 */
	private void removeNotSynchronousEvents(Equivalence<Object> evtAndRul, Component c1, Port p1, Component c2, Port p2) {
		for (Message m : p1.messages()) {
			if (!p2.mayOccur(m)) {
				evtAndRul.removeAll(evtAndRul.equivalenceClass(c1.getComponentEvent(p1.getEvent(m))));
			}
		}
		for (Message m : p2.messages()) {
			if (!p1.mayOccur(m)) {
				evtAndRul.removeAll(evtAndRul.equivalenceClass(c2.getComponentEvent(p2.getEvent(m))));
			}
		}
	}

	/**
	 * Merge events that may occur in the two ports that form a link
	 * @param evtAndRul Association list.
	 * @param c1 First component.
	 * @param p1 Port of the first component.
	 * @param c2 Second component.
	 * @param p2 Port of the second component.
	 */
	private void mergeCommonEvents(Equivalence<Object> evtAndRul, Component c1, Port p1, Component c2, Port p2) {
		for (Message m : p1.messages()) {
			if (p2.mayOccur(m)) {
				evtAndRul.equivalent(c1.getComponentEvent(p1.getEvent(m)), c2.getComponentEvent(p2.getEvent(m)));
			}
		}
	}

	/**
	 * Associates a propositional variable to each assignement of the composite system. Such variables 
	 * are grouped together in classes. Two assignments that cannot be true at the same time
	 * will be stored in the same equivalent class.
	 * Variables that express events occurrences and the variables that expresses triggered 
	 * rules are also grouped in different classes.
	 * 
	 * @return An array of two integer values. The two values are resp:
	 *    -# the number of different variables for assignments;
	 *    -# the number of different variables for events and rules.
	 */
	private int[] init() {

		// Assignment ids run from 0 to nbAss-1 across all components; they are offsets inside a
		// time step's block.
		int nbAss = 0;

		// First we find which assignements are mutually exclusive.
		// Each component has associated only one boolean variables for 
		// two complementary assignements.
		for (Component c : _comps) {
			ComponentType ct = c.getType();
			Map<Assignment,Integer> assToInt = new HashMap<Assignment,Integer>();
			_assShift.put(c, assToInt);
			for (Variable e : ct.variables()) {
				Domain d = e.getDomain();
				// A two-valued variable uses a single propositional variable. The first value is
				// its positive literal, and the second, recorded in _negatedAssignements, is its
				// negation. Which value comes second follows the domain's iteration order.
				if (d.size() == 2) {
					Iterator<Value> i = d.values().iterator();
					Value first = i.next();
					Value second = i.next();

					assToInt.put(e.getAssignement(first), new Integer(nbAss));
					assToInt.put(e.getAssignement(second), new Integer(nbAss));
					_negatedAssignements.add(e.getAssignement(second));
					nbAss++;
				}
				else {
					// Any other domain takes one id per value, so a three-valued variable takes
					// three ids.
					for (Value v : d.values()) {
						assToInt.put(e.getAssignement(v), new Integer(nbAss));
						nbAss++;
					}
				}
			}
		}

		// Second, we associates all rules and events to different elements.
		// Components that contains the same event or rule must use the same 
		// propositional variable.
		Equivalence<Object> equivOfEvtAndRul = new Equivalence<Object>();
		for (Component c : _comps) {
			ComponentType ct = c.getType();

			// Every active component gets a (possibly empty) rule and event map
			_rulShift.put(c, new HashMap<Rule,Integer>());
			_evtShift.put(c, new HashMap<Event, Integer>());

			// A rule is equivalent only to itself
			for (Rule r : ct.rules()) {
				equivOfEvtAndRul.add(c.getComponentRule(r));
			}

			// Each event starts in its own class
			for (Event e : ct.events()) {
				equivOfEvtAndRul.add(c.getComponentEvent(e));
			}
		}

		// Connections will induce some variables to be merged.
		if (_equiv) {
			for (Component c : _comps) {
				for (Port p : c.inputPorts()) {
					Connection targetConn = _top.getConnection(c, p);
					if (targetConn == null) {
						removeEventsFromPort(equivOfEvtAndRul, c, p);
					}
					else {
						// Pruning comes before merging, so only messages accepted on both ends get
						// merged.
						removeNotSynchronousEvents(equivOfEvtAndRul, c, p, targetConn.getSourceComponent(), targetConn.getSourcePort());
						// The source component has no variables here, so c is synchronized with
						// the other targets of the same source port instead. c's own connection is
						// skipped.
						if (!_comps.containsComponent(targetConn.getSourceComponent())) {
							for(Connection conn2: _top.connections(targetConn.getSourceComponent(), targetConn.getSourcePort())){
								if(conn2.getTargetComponent().equals(c)){
									continue;
								}
								removeNotSynchronousEvents(equivOfEvtAndRul, c, p, conn2.getTargetComponent(), conn2.getTargetPort());

								if (_comps.containsComponent(conn2.getTargetComponent())) {
									mergeCommonEvents(equivOfEvtAndRul, c, p, conn2.getTargetComponent(), conn2.getTargetPort());
								}
							}
						}
						else {
							mergeCommonEvents(equivOfEvtAndRul, c, p, targetConn.getSourceComponent(), targetConn.getSourcePort());
						}
					}
				}

				// Links to targets inside the subsystem are only pruned here; merging happens when
				// the target's input ports are visited.
				for (Port p : c.outputPorts()) {
					for(Connection conn : _top.connections(c, p)){
						if (_comps.containsComponent(conn.getTargetComponent())) {
							removeNotSynchronousEvents(equivOfEvtAndRul, c, p, conn.getTargetComponent(), conn.getTargetPort());
						}
					}
				}
			}

			for (Component c : _comps) {
				ComponentType ct = c.getType();
				// The map is rebuilt per component, so only events of the same component with the
				// same rule set are merged.
				Map<Set<ComponentRule>, ComponentEvent> rulesToEvent = new HashMap<Set<ComponentRule>, ComponentEvent>();
				for (Event e : ct.events()) {
					ComponentEvent ce = c.getComponentEvent(e);
					// Events marked optional, on the event or its port, keep their own status. For
					// the others, only rules still present count: rules triggered by an input
					// event, or rules generating an output event.
					if (equivOfEvtAndRul.contains(ce) && 
							!e.getPort().containsOption("optional") &&
							!e.containsOption("optional")) {
						Set<ComponentRule> rulesOfEvt = new HashSet<ComponentRule>();
						for (Rule r : e.getPort().isInputPort() ? ct.triggeringRules(e) : ct.generatingRules(e)) {
							ComponentRule cr = c.getComponentRule(r);
							if (!equivOfEvtAndRul.contains(cr)) {
								continue;
							}
							rulesOfEvt.add(cr);
						}

						// If this event is not generated by any rule, it cannot be true
						if (rulesOfEvt.isEmpty()) {
							equivOfEvtAndRul.remove(ce);
						}

						// If this event is generated by one rule, it has 
						// the same status as the rule
						if (rulesOfEvt.size() == 1) {
							equivOfEvtAndRul.equivalent(rulesOfEvt.iterator().next(), ce);
						}
						else {
							// If an event as the same rules to be enabled, they
							// have the same status
							ComponentEvent sameRules = rulesToEvent.get(rulesOfEvt);
							if (sameRules != null) {
								equivOfEvtAndRul.merge(ce, sameRules);
							}
							else {
								rulesToEvent.put(rulesOfEvt, ce);
							}
						}
					}
				}
			}

			for (Component c : _comps) {
				ComponentType ct = c.getType();
				for (Rule r : ct.rules()) {
					// A rule the topology can never trigger gets no variable.
					if (!_top.canBeTriggered(c, r)) {
						equivOfEvtAndRul.remove(c.getComponentRule(r));
					}
				}
			}
		}

		// Each remaining class of equivOfEvtAndRul gets one variable

		int nbEvtAndRul = 0;
		// One id per remaining class, in the order classes() yields them. Removed events and rules
		// get no entry, so getVariable returns 0 for them.
		for (EquivalenceClass equivClass : equivOfEvtAndRul.classes()) {
			int eqClassIdInt = nbEvtAndRul;
			nbEvtAndRul++;

			for (Object o : equivClass) {
				// Classes hold only the ComponentRule and ComponentEvent objects added above.
				if (o instanceof ComponentRule) {
					ComponentRule cr = (ComponentRule) o;
					_rulShift.get(cr.getComponent()).put(cr.getRule(), new Integer(eqClassIdInt));
				}
				else {
					ComponentEvent ce = (ComponentEvent) o;
					_evtShift.get(ce.getComponent()).put(ce.getEvent(), new Integer(eqClassIdInt));
				}
			}
		}

		return new int[]{nbAss, nbEvtAndRul};
	}

	/**
	 * Initialize the class CompositeSystemAssigner. This constructor associates 
	 * a propositional variable to each assignement of the composite system. Such variables 
	 * are grouped together in classes. Two assignments that cannot be true at the same time
	 * will be stored in the same equivalent class.
	 * Variables that express events occurrences and the variables that expresses triggered 
	 * rules are also grouped in different classes.
	 * 
	 * @param cs        The composite system.
	 * @param loader    an allocator for this assigner.
	 */
	public CompositeSystemAssigner2(CompositeSystem cs, VariableLoader loader) {
		this(cs, loader, true);
	}


	/**
	 * Initialize the class CompositeSystemAssigner. This constructor associates 
	 * a propositional variable to each assignement of the composite system. Such variables 
	 * are grouped together in classes. Two assignments that cannot be true at the same time
	 * will be stored in the same equivalent class.
	 * Variables that express events occurrences and the variables that expresses triggered 
	 * rules are also grouped in different classes.
	 * 
	 * @param cs        The composite system.
	 * @param loader    an allocator for this assigner.
	 * @param equiv     Use equivalence for port and component.
	 */
	public CompositeSystemAssigner2(CompositeSystem cs, VariableLoader loader, boolean equiv) {
		// These fields must be set before init(), which reads _equiv, _comps and _top and fills
		// the shift maps.
		_equiv = equiv;
		_cs = cs;
		_comps = _cs.getInitialTopology().activeSubsystem();
		
		_loader = loader;
		_top = _cs.getInitialTopology();
		_assShift = new HashMap<Component, Map<Assignment,Integer>>();
		_rulShift = new HashMap<Component, Map<Rule,Integer>>();
		_evtShift = new HashMap<Component, Map<Event,Integer>>();
		_negatedAssignements = new HashSet<Assignment>();
		int[] values = init();
		_nbAss = values[0];
		_nbEvtAndRul = values[1];

		// No step has variables until allocate is called.
		_assTimeShift = new HashMap<Integer, Integer>();
		_evtTimeShift = new HashMap<Integer, Integer>();
	}

	/** Redefines {@link edu.belvalin.util.sat.VariableAssigner#surelyGetVariable(VariableSemantics)} */
	@Override
	public int surelyGetVariable(VariableSemantics sem) {

		int varId = getVariable(sem);

		// If we cannot obtain a variable id at this moment
		if (varId == 0) {
			throw new NoSuchElementException("No propositional variable found in this assigner " +
					"for semantics " + sem + ".");
		}

		return varId;
	}


	/**
	 * Allocates variables for time interval [n1, n2]
	 */
	public void allocate(int n1, int n2) {
		// States use steps n1..n2 inclusive, while events and rules belong to the transitions
		// between steps, so they stop at n2-1. For example, allocate(0, 3) takes four assignment
		// blocks and three event blocks. Steps already present keep their block, so overlapping
		// calls take nothing new.
		for (int i = n1; i <= n2; i++) {
			Integer I = new Integer(i);
			if (!_assTimeShift.containsKey(I)) {
				_assTimeShift.put(I, new Integer(_loader.allocate(_nbAss)));
			}
		}

		for (int i = n1; i < n2; i++) {
			Integer I = new Integer(i);
			if (!_evtTimeShift.containsKey(I)) {
				_evtTimeShift.put(I, new Integer(_loader.allocate(_nbEvtAndRul)));
			}
		}
	}

	/** Redefines {@link edu.belvalin.util.sat.VariableAssigner#getVariable(VariableSemantics)} */
	@Override
	public int getVariable(VariableSemantics sem) {

		// If this is an assignment, then we analyze the assignment name
		if (sem instanceof TimedAssignement) {
			TimedAssignement timedAss = (TimedAssignement) sem;
			Component c = timedAss.getComponent();
			Assignment ass = timedAss.getAssignement();
			int time = timedAss.getTime();

			Map<Assignment,Integer> assShift = _assShift.get(c);

			// Missing map, missing id or unallocated step all give 0.
			if (assShift == null) {
				return 0;
			}

			Integer assVarId = assShift.get(ass);

			if (assVarId == null) {
				return 0;
			}

			Integer timeShift = _assTimeShift.get(new Integer(time));

			if (timeShift == null) {
				return 0;
			}

			// Small  optimization. Store boolean variable as a unique variable
			// which is positive or negative according to value
			int sign = 1;
			if (_negatedAssignements.contains(ass)) {
				sign = -1;
			}

			// Example: with assignment id 3 and step shift 11, the first value of a binary
			// variable maps to 14 and the second to -14.
			return (assVarId.intValue() + timeShift.intValue()) * sign;
		}


		// If this is an event, the we should know in which time step
		if (sem instanceof EventOccurrence) {
			EventOccurrence eo = (EventOccurrence) sem;
			Component c = eo.getComponent();
			Event e = eo.getEvent();
			int time = eo.getTime();

			Map<Event,Integer> evtShift = _evtShift.get(c);

			if (evtShift == null) {
				return 0;
			}

			Integer evtId = evtShift.get(e);

			if (evtId == null) {
				return 0;
			}

			// Events and rules share the step block from _evtTimeShift; an event merged with a
			// rule gets the same number.
			Integer timeShift = _evtTimeShift.get(new Integer(time));

			if (timeShift == null) {
				return 0;
			}

			return evtId.intValue() + timeShift.intValue();
		}


		// If this is a rule, the we should know in which time step
		if (sem instanceof RuleTrigger) {
			RuleTrigger rt = (RuleTrigger) sem;
			Component c = rt.getComponent();
			Rule r = rt.getRule();
			int time = rt.getTime();

			Map<Rule,Integer> rulShift = _rulShift.get(c);

			if (rulShift == null) {
				return 0;
			}

			Integer rulId = rulShift.get(r);

			if (rulId == null) {
				return 0;
			}

			Integer timeShift = _evtTimeShift.get(new Integer(time));

			if (timeShift == null) {
				return 0;
			}

			return rulId.intValue() + timeShift.intValue();
		}

		return 0;
	}


	@Override
	public void print(PrintStream out) {
		if (out == null) {
			return;
		}

		for (Integer assTime : _assTimeShift.keySet()) {
			int time = assTime.intValue();
			for (Component c : _comps) {
				for (Assignment e : _assShift.get(c).keySet()) {
					TimedAssignement sem = new TimedAssignement(c, e, time);
					int var = getVariable(sem);
					out.println(var + "\t" + sem + _suffix);
				}
			}
		}

		for (Integer assTime : _evtTimeShift.keySet()) {
			int time = assTime.intValue();
			for (Component c : _comps) {
				for (Event e : _evtShift.get(c).keySet()) {
					EventOccurrence sem = new EventOccurrence(c, e, time);
					int var = getVariable(sem);
					out.println(var + "\t" + sem + _suffix);
				}
			}
		}

		for (Integer assTime : _evtTimeShift.keySet()) {
			int time = assTime.intValue();
			for (Component c : _comps) {
				for (Rule r : _rulShift.get(c).keySet()) {
					RuleTrigger sem = new RuleTrigger(c, r, time);
					int var = getVariable(sem);
					out.println(var + "\t" + sem + _suffix);
				}
			}
		}
	}
}
