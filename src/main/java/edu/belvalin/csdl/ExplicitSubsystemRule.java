package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;

import java.util.HashMap;
import java.util.Map;

public class ExplicitSubsystemRule extends AbstractSubsystemRule implements
		SubsystemRule
{
	// note: keys are always components in the cluster configuration
	// the contents of _map are not subject to it's key-set, so it can and will
	// generally contain ComponentRules for components not in the subsystem
	// callers such as isAffected must check _ss before relying on a rule
	private final UnmodifiableMap<Component,ComponentRule> _map;
	private final Subsystem _ss;
	
	/**
	 * Empty subsystem with no component rules.
	 */
	public ExplicitSubsystemRule() {
		_ss = new ExplicitSubsystem();
		_map =
			new UnmodifiableMapConstructor<Component,ComponentRule>().getMap();
	}
	
	
	private ExplicitSubsystemRule(final Subsystem ss,
	                              final UnmodifiableMap<Component,ComponentRule> map) {
		// The map is stored as given, without another copy.
		_ss = ss;
		_map = map;
	}
	
	private ExplicitSubsystemRule(final Subsystem ss,
	                              final Map<Component,ComponentRule> map) {
		_ss = ss;
		_map =
			new UnmodifiableMapConstructor<Component,ComponentRule>(map)
				.getMap();
	}
	
	// the constructors and the plain creation factory perform no consistency
	// checks, because they can't in general - not without knowing the
	// topology.
	// the creation factory taking a Configuration checks the resulting rule
	// against the configuration's topology.
	public static ExplicitSubsystemRule createSubsystemRule(
			Subsystem ss, final Map<Component,ComponentRule> m)
	{
		// Copy m so that later changes to the caller's map don't reach this rule.
		return new ExplicitSubsystemRule(ss, new HashMap<Component, ComponentRule>(m));
	}

	public static ExplicitSubsystemRule createSubsystemRule(
			Configuration cFrame, final Subsystem ss, final Map<Component, ComponentRule> m)
	{
		Topology t = cFrame.getTopology();
		ExplicitSubsystemRule ssr = ExplicitSubsystemRule.createSubsystemRule(ss, m);
		// An inconsistent rule yields null rather than an exception, so callers must check the
		// result.
		if(!t.checkConsistency(ssr)) {
			// bad edge or graph isolation.
			return null;
		}
		return ssr;
	}
	
	public static ExplicitSubsystemRule merge(SubsystemRule lhs,
	                                          SubsystemRule rhs) {
		// The result covers the union of both subsystems as produced by Subsystem.merge.
		Subsystem result_s = lhs.getSubsystem().merge(rhs.getSubsystem());
		
		return merge(result_s, lhs, rhs);		
	}
	
	public static ExplicitSubsystemRule merge(Subsystem result_s,
	                                          SubsystemRule lhs,
	                                          SubsystemRule rhs) {
		Subsystem lhs_s = lhs.getSubsystem();
		Subsystem rhs_s = rhs.getSubsystem();
		UnmodifiableMapConstructor<Component,ComponentRule> candidate_map =
			new UnmodifiableMapConstructor<Component,ComponentRule>();
		
		for (Component c: lhs_s.getComponents()) {
			// Only components of each subsystem are copied, so rules that lhs or rhs hold for
			// components outside their subsystem are dropped.
			candidate_map.put(c, lhs.getComponentRule(c));
		}
		
		// rules from rhs override those from lhs for shared components
		for (Component c: rhs_s.getComponents()) {
			candidate_map.put(c, rhs.getComponentRule(c));
		}

		return new ExplicitSubsystemRule(result_s,
		                                 candidate_map.getMap());
	}
	
	
	// this algorithm looks only at EGI edges for consistency checking
	// it does not concern itself with things like cycles in the topology,
	// etc.
	
	
	// return the merge of two SubsystemRules, if it is consistent over the topology
	public static ExplicitSubsystemRule merge(Configuration cc,
	                                          SubsystemRule lhs,
	                                          SubsystemRule rhs) {
		Subsystem lhs_s = lhs.getSubsystem();
		Subsystem rhs_s = rhs.getSubsystem();
		
		// first pair and containment check...
		// each component which appears in both lhs and rhs must be the
		// same rule object (==), or else these rules are incompatible
		for (Component c: lhs_s.getComponents()) {
			if (rhs_s.containsComponent(c) &&
				(lhs.getComponentRule(c) != rhs.getComponentRule(c))) {
				// Null signals incompatible rules to the caller.
				return null;
			}
		}
		
		Topology t = cc.getTopology();
		
		Component edge_src, edge_dst;
		Event lhs_event, rhs_event;
		
		// check every EGI edge for consistency
		for (Connection edge : lhs_s.getExternalConnections(t)) {
			edge_src = edge.getSourceComponent();
			edge_dst = edge.getTargetComponent();
			
			boolean lhs_has_src = lhs_s.containsComponent(edge_src);
			boolean rhs_has_src = rhs_s.containsComponent(edge_src);
			boolean lhs_has_dst = lhs_s.containsComponent(edge_dst);
			boolean rhs_has_dst = rhs_s.containsComponent(edge_dst);
			
			// only edges running between the two subsystems are checked
			if (lhs_has_src == rhs_has_src || lhs_has_dst == rhs_has_dst) {
				continue;
			}
			
			Component lhs_c, rhs_c;
			Port lhs_p, rhs_p;
			// Orient the edge so lhs_c and lhs_p are always the end on the lhs side, whichever
			// direction the connection runs.
			if (lhs_has_src) {
				lhs_c = edge_src;
				lhs_p = edge.getSourcePort();
				rhs_c = edge_dst;
				rhs_p = edge.getTargetPort();
			} else {
				lhs_c = edge_dst;
				lhs_p = edge.getTargetPort();
				rhs_c = edge_src;
				rhs_p = edge.getSourcePort();
			}
			
			// Both ends of the edge must resolve to events on their own side's ports before their
			// messages can be compared.
			lhs_event = lhs.getComponentRule(lhs_c).getRule().getEvent(lhs_p);
			rhs_event = rhs.getComponentRule(rhs_c).getRule().getEvent(rhs_p);
			
			// if nothing flows over the line, everything is good
			// (for example, if components have a path through the subsystem
			// but not along this EGI edge)
			if ((lhs_event == null) && (rhs_event == null)) {
				continue;
			}
			
			// an event on only one side of the edge is inconsistent
			if ((lhs_event == null) || (rhs_event == null)) {
				return null;
			}
			
			// if an edge connects two ports which have events assigned to them,
			// these events should be the same data-flow to be considered consistent
			// otherwise, incompatible events are flowing over the edge
			if (! lhs_event.getMessage().equals(rhs_event.getMessage())) {
				return null;
			}
		}
		
		// Shared components were already required to carry the same rule object, so it makes no
		// difference here that rhs wins in the plain merge.
		return merge(lhs, rhs);
	}

	public Subsystem getSubsystem() {
		return _ss;
	}
	
	// returns null if no rule is mapped for the component
	public ComponentRule getComponentRule(Component c) {
		return _map.get(c);
	}
	
	public Rule getRule(Component c) {
		ComponentRule ret = getComponentRule(c);
		if(ret == null) {
			return null;
		}
		return ret.getRule();
	}
	
	public SubsystemRule project(Subsystem ss) {
		// The whole map is kept unfiltered, so rules for components outside ss stay in it. That is
		// why isAffected checks the subsystem first.
		return new ExplicitSubsystemRule(ss, _map);
	}
	
	public SubsystemRule merge(SubsystemRule other) {
		return merge(this, other);
	}

	public SubsystemRule merge(Subsystem ss, SubsystemRule other) {
		return merge(ss, this, other);
	}
	
	public boolean isAffected(Component c) {
		// see the note on _map: if we have a rule for it
		// we have to check the subsystem to make sure it applies.
		return getSubsystem().containsComponent(c) && (getRule(c) != null);
	}

}
