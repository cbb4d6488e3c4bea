/*
 * Loads a model from the path in the first argument and checks it. For each connection of the
 * initial topology, any message one port has and the other lacks counts as a warning. For each
 * component type, any event that is neither the trigger nor an output of one of its rules counts
 * as an error. Both counts are printed at the end.
 */
package edu.belvalin.csdl;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class ModelTester
{

    public static void main(String[] args)
    {
        CompositeSystem cs = null;

        try
        {
            // A load failure of any of the three caught kinds prints a stack trace and leaves cs
            // null.
            cs = CompositeSystem.load(args[0]);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (RecognitionException e)
        {
            e.printStackTrace();
        } catch (TokenStreamException e)
        {
            e.printStackTrace();
        }
        // A model that did not load has nothing to check: the failure ends the program.
        if (cs == null)
        {
            System.exit(1);
        }

        int warning = 0;
        int error = 0;

        Topology t = cs.getInitialConfiguration().getTopology();
        for (Connection c : t.connections())
        {
            Port src = c.getSourcePort();
            Port trg = c.getTargetPort();
            for (Message msg : src.messages())
            {
                if (!trg.messages().contains(msg))
                {
                    System.err.println("Warning: connection " + c);
                    System.err.println("\tmessage " + msg + " cannot be handled.");
                    warning++;
                }
            }
            for (Message msg : trg.messages())
            {
                if (!src.messages().contains(msg))
                {
                    System.err.println("Warning: connection " + c);
                    System.err.println("\tmessage " + msg + " cannot be emitted.");
                    warning++;
                }
            }
        }

        for (ComponentType ct : cs.types())
        {
            // Example: events {a, b, c} with one rule triggered by a and emitting b leave {c},
            // reported as one error.
            Collection<Event> nohandledEvs = new HashSet(ct.events());
            for (Rule r : ct.rules())
            {
                nohandledEvs.remove(r.getTriggeringEvent());
                nohandledEvs.removeAll(r.outputEvents());
            }
            for (Event e : nohandledEvs)
            {
                System.err.println("Error: component type " + ct.getName());
                System.err.println("\tno rule associated with event " + e.getLabel());
                error++;
            }
        }

        // The counts are only printed, and main returns normally whatever they are.
        System.out.println();
        System.out.println(warning + " Warning(s).");
        System.out.println(error + " Error(s).");
    }
}
