package edu.belvalin.diag.sat;

import edu.belvalin.csdl.AbstractTopology;
import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.csdl.Event;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.Topology;
import edu.belvalin.diag.sat.constraint.AtLeastOneEvent;
import edu.belvalin.diag.sat.constraint.CommunicationConstraints;
import edu.belvalin.diag.sat.constraint.ConjunctionConstraint;
import edu.belvalin.diag.sat.constraint.EffectOfRule;
import edu.belvalin.diag.sat.constraint.EventImpliesRule;
import edu.belvalin.diag.sat.constraint.FrameAxiom;
import edu.belvalin.diag.sat.constraint.Loop;
import edu.belvalin.diag.sat.constraint.NoEvent;
import edu.belvalin.diag.sat.constraint.OneStateAtATime;
import edu.belvalin.diag.sat.constraint.OneTransitionPerComponent;
import edu.belvalin.diag.sat.constraint.RuleGeneratesEvents;
import edu.belvalin.diag.sat.constraint.RuleImpliesPrecondition;
import edu.belvalin.diag.sat.constraint.SameEvents;
import edu.belvalin.diag.sat.constraint.StateSet;
import edu.belvalin.diag.sat.constraint.TimeInterval;
import edu.belvalin.util.Main;
import edu.belvalin.util.Options;
import edu.belvalin.util.sat.CNF;
import edu.belvalin.util.sat.Clause;
import edu.belvalin.util.sat.ClausePruner;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.ImplyStream;
import edu.belvalin.util.sat.PrintClauseStream;
import edu.belvalin.util.sat.VariableLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the CNF whose models are counterexamples to diagnosability: two runs of the system over
 * steps 0..n.
 */
public class ND {

	/** Reads a list of events from a file */
	public static Set<ComponentEvent> readFaults(BufferedReader br, Topology top) {
		Set<ComponentEvent> res = new HashSet<ComponentEvent>();
		Main.readFaults(br, top, res);
		return res;
	}


	/**
	 * Generates the formula such that all satisfying assignment 
	 * are counter examples of non diagnosability.
	 */
	public static void nonDiagty(ClauseStream _out, 
			int n, CompositeSystem cs, Collection<Component> comps,
			Collection<ComponentEvent> faults, PrintStream testPrint) {

		// Both assigners draw from one loader, so the second view's variables come after the first
		// view's and the two never overlap.
		VariableLoader loader = new VariableLoader();
		// Allocate all the variables for the first view of the system
		CompositeSystemAssigner2 cs_faulty = new CompositeSystemAssigner2(
				cs, loader);
		cs_faulty.allocate(0, n);

		// Allocate all the variables for the second view of the system
		CompositeSystemAssigner2 cs_healthy = new CompositeSystemAssigner2(
				cs, loader);
		cs_healthy.allocate(0, n);

		if (testPrint != null) {
			testPrint.println("First system");
			cs_faulty.print(testPrint);
			testPrint.println("Second system");
			cs_healthy.print(testPrint);
		}


		Topology initialTopology = cs.getInitialTopology();
		Subsystem csSubsystem = initialTopology.activeSubsystem();
		TimeInterval ti = new TimeInterval(0, n);
		// B1

		// No more than one state of the system at any time
		ConjunctionConstraint c1 = new ConjunctionConstraint();
		c1.add(new OneStateAtATime(csSubsystem, ti));

		// The precondition of all simple rule is true if this rule is enabled
		c1.add(new RuleImpliesPrecondition(csSubsystem, ti));

		// If a rule occurs, its effect is obeyed.
		c1.add(new EffectOfRule(csSubsystem, ti));

		// If an assignment is true 
		// and if no rule may change its value at the other time step
		// then the assignment is still true at the other time step.
		c1.add(new FrameAxiom(csSubsystem, ti));

		// If a rule is enabled, one of the event it generates occurs.
		c1.add(new RuleGeneratesEvents(csSubsystem, ti));

		// If one event occurs, then one rule generating it is enabled.
		c1.add(new EventImpliesRule(csSubsystem, ti));

		// Communications between transitions
		c1.add(new CommunicationConstraints(initialTopology, ti));

		// At each time step at most one rule of a component is enabled.
		c1.add(new OneTransitionPerComponent(csSubsystem, ti));

		// The same behaviour constraints hold in each view, each over its own variables.
		c1.apply(cs_faulty, _out);
		c1.apply(cs_healthy, _out);

		// B2
		
		
		// The two systems must have the same observed events
		Collection observableEvents = AbstractTopology.observableEvents(
				cs.getInitialTopology(), comps);
		// Built on the first view and applied with the second, so it links observed events across
		// the two views.
		new SameEvents(observableEvents, cs_faulty, ti).apply(cs_healthy, _out);

		// No fault event will ever occur in the first system
		new NoEvent(faults, ti).apply(cs_faulty, _out);

		// At least one fault will occur during the second system 
		new AtLeastOneEvent(faults, ti).apply(cs_healthy, _out);
		
		// B3
		
		// Both systems start in the initial state
		 PathConstraint c2 = new StateSet(
					cs.getInitialConfiguration().getSubsystemState(), new TimeInterval(0));

		 c2.apply(cs_faulty, _out);
		 c2.apply(cs_healthy, _out);

		// Generates for all time steps, some loop constraints.
		int[] numberOfLoops = new int[n];
		for (int sN = 0; sN < n; sN++) {

			// The path loops back from n to sN
			PathConstraint c1p = new Loop(
					csSubsystem, new TimeInterval(sN, n));

			// For each observed component, at least one of its observable events occurs in the loop
			ConjunctionConstraint faultCondition = new ConjunctionConstraint();

			for (Component c : comps) {
				Collection evtsOfComp = new HashSet();
				for (Object p : initialTopology.observablePorts(c)) {
					for (Event e : ((Port) p).events()) {
						evtsOfComp.add(c.getComponentEvent(e));
					}
				}
				faultCondition.add(new AtLeastOneEvent(evtsOfComp, new TimeInterval(sN, n)));
			}

			edu.belvalin.diag.sat.sem.Loop nbLoop = new edu.belvalin.diag.sat.sem.Loop(sN, n);
			// Each candidate loop gets a fresh variable, and its clauses go through an ImplyStream
			// on that variable. The clause built from numberOfLoops then requires at least one of
			// these variables to be true.
			int nbLoopId = loader.allocate(1);
			if (testPrint != null) {
				testPrint.println(nbLoopId + "\t" + nbLoop);
			}
			numberOfLoops[sN] = nbLoopId;

			ClauseStream _out2 = new ImplyStream(_out, nbLoopId);

			// Basic loop properties
			c1p.apply(cs_faulty, _out2);
			c1p.apply(cs_healthy, _out2);

			// Fault properties
			faultCondition.apply(cs_faulty, _out2);
		}

		// At least one loop must occur
		_out.put(new Clause(numberOfLoops));
	}

	public static void printUsage(PrintStream out) {
		out.println("usage: java edu.belvalin.diag.sat.NonDiagty [option]*");
		out.println("Options include: ");
		out.println("\tsystem=???.csdl: name of the file that contains the system description.");
		out.println("\tout=???.cnf:     name of the file where the clauses must be stored.");
		out.println("\tn=???:           length of the counter example we are searching for.");
		out.println("\tcomps=???:       (optional) name of the file that contains the restricted list of components where are interested in. The format of the file is a component name per line.");
		out.println("\tfaults=???:      name of the file that contains the list of fault events.  The format of this file is an event by line described by: <code>compName portname messName</code>.");
		out.println("\tdesc=???:        (optional) file that contains a description of the variable");
	}

	/** Command-line entry point: writes the non-diagnosability formula as a CNF file. */
	public static void main(String[] args) {

		Options options = new Options(args);


		CompositeSystem cs = Main.readSystem(options, System.err);

		String outFile = options.getOption("out");
		if (outFile == null) {
			System.err.println("Option ``out'' unassigned.");
			printUsage(System.err);
			System.exit(1);
		}

		int n = 0;
		String strN = options.getOption("n");
		// A missing n makes parseInt throw; the exception is caught here and the program exits
		// with usage.
		try {
			n = Integer.parseInt(strN);
		} catch (Exception e) {
			System.err.println("Error with option ``n''.");
			printUsage(System.err);
			System.exit(1);
		}

		Collection<Component> comps = new HashSet<Component>();
		try {
			String compStr = options.getOption("comps");
			// Without comps, every active component counts as observed.
			if (compStr == null) {
				comps.addAll(cs.getInitialTopology().activeSubsystem().getComponents());
			}
			else {
				BufferedReader br = new BufferedReader(new FileReader(compStr));
				// One component name per line; an unknown or inactive name stops the program.
				while (br.ready()) {
					String line = br.readLine();
					Component c = cs.getComponent(line);
					if (c == null || !cs.getInitialTopology().isActive(c)) {
						System.err.println("Impossible to find active component " + line);
						printUsage(System.err);
						System.exit(1);
					}
					comps.add(c);
				}
				br.close();
			}
		} catch (IOException e) {
			System.err.println(e);
			printUsage(System.err);
			System.exit(1);
		} 


		Collection<ComponentEvent> faults = new HashSet<ComponentEvent>();
		try {
			String faultsStr = options.getOption("faults");
			if (faultsStr == null) {
				System.err.println("Option ``faults'' unassigned.");
				printUsage(System.err);
				System.exit(1);
			}
			BufferedReader br = new BufferedReader(new FileReader(faultsStr));
			faults.addAll(readFaults(br, cs.getInitialTopology()));
			br.close();
		}catch (IOException e) {
			System.err.println(e);
			printUsage(System.err);
			System.exit(1);
		}

		File f = null;
		try {
			// Clauses go to a temporary file first, and finalizeCNF later writes outFile from it
			// with the given header text. deleteOnExit removes the temporary file when the JVM
			// ends.
			f = File.createTempFile("cnf", "tmp");
		} catch (IOException e) {
			System.err.println("Could not create a TMP file");
			System.exit(1);
		}
		f.deleteOnExit();

		// Every clause passes through the ClausePruner before being printed.
		ClausePruner out = null;
		PrintStream ps1 = null;
		try {
			ps1 = new PrintStream(new FileOutputStream(f));
			out = new ClausePruner(
					new PrintClauseStream(ps1));
		} catch (IOException e) {
			System.err.println(e);
			System.exit(1);
		}

		PrintStream testPrint = null;
		if (options.getOption("desc") != null) {
			try {
				testPrint = new PrintStream(new FileOutputStream(options.getOption("desc")));
			} catch (IOException e) {
				System.err.println(e);
				printUsage(System.err);
				System.exit(1);
			}
		}
		nonDiagty(out, n, cs, comps, faults, testPrint);
		if (testPrint != null) {
			testPrint.close();
		}
		// Closed before finalizeCNF reads the temporary file, so every clause has been flushed to
		// it.
		ps1.close();

		try {
			CNF.finalizeCNF("If satisfiable, the system is not diagnosable", 
					f.getCanonicalPath(),
					outFile);
		} catch (FileNotFoundException e) {
			System.err.println(e);
			printUsage(System.err);
		} catch (IOException e) {
			System.err.println(e);
			printUsage(System.err);
		}
	}
}
