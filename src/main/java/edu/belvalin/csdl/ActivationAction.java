/*
 * Names the component an activation acts on, either literally or through a pattern parameter.
 * getComponent resolves that name, through the parameters when it is a variable, to a component of
 * a composite system.
 */
package edu.belvalin.csdl;

import java.util.Map;

public class ActivationAction
{
    private final String _name;
    private final boolean _isVar;

    public ActivationAction(String name, boolean isVar)
    {
        _name = name;
        _isVar = isVar;
    }

    public String getName(Map<String, String> parameters)
    {
        String actualName;

        // A variable name is looked up in parameters, and an absent or null binding throws; a
        // literal name ignores the map. For example, variable c with {c=pump} gives "pump".
        if (_isVar) {
            actualName = parameters.get(_name);

            if (actualName == null) {
                throw new IllegalArgumentException("The variable " + _name + " is not instanciated.");
            }
        } else {
            actualName = _name;
        }

        return actualName;
    }

    public String getName()
    {
        return _name;
    }

    public Component getComponent(
        CompositeSystem compositeSystem,
        Map<String, String> parameters
    ) {
        String name =
            getName(parameters);

        // Variable lookups already reject null, so this only fires when the literal name itself is
        // null.
        if (name == null) {
            throw new IllegalArgumentException("The variable " + getName() + " is not instanciated.");
        }

        return
            compositeSystem.getComponent(
                name
            );
    }
}
