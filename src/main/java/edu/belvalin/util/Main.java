package edu.belvalin.util;

import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.csdl.Topology;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;

/**
 * Helpers shared by the command-line programs. Each reports a bad input on the given stream and
 * ends the program with status 1.
 */
public class Main {

	/**
	 * Loads the model named by option system.
	 */
	public static CompositeSystem readSystem(Options options, PrintStream err) {
		String file = options.getOption("system");
		if (file == null) {
			err.println("Option ``system'' unassigned.");
			System.exit(1);
		}
		try {
			return CompositeSystem.load(file);
		} catch (Exception e) {
			err.println("Could not load the system " + file + ": " + e);
			System.exit(1);
			return null;
		}
	}

	/**
	 * Reads one event a line, "compName portName messName", into faults.
	 */
	public static void readFaults(BufferedReader br, Topology top, Collection<ComponentEvent> faults) {
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().isEmpty()) continue;
				ComponentEvent ce = ComponentEvent.read(line.trim(), top);
				if (ce == null) {
					System.err.println("Impossible to find the event " + line);
					System.exit(1);
				}
				faults.add(ce);
			}
		} catch (IOException e) {
			System.err.println(e);
			System.exit(1);
		}
	}
}
