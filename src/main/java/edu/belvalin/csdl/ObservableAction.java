/*
 * Names the component and port of an observation action, where either name may be a pattern
 * variable. The constructor marks each name as a variable when it is in the given collection.
 * Later calls resolve variables through a binding map and look up the component and its port in a
 * system.
 */
package edu.belvalin.csdl;

import java.util.Collection;
import java.util.Map;

public class ObservableAction{

    private String _compName;
    private String _portName;
    private boolean _isCompVar;
    private boolean _isPortVar;

    public ObservableAction(String comp,String port,Collection l){
        _compName = comp;
        _portName = port;
        // The variable flags are fixed here, so later changes to l are not seen.
        _isCompVar = l.contains(comp);
        _isPortVar = l.contains(port);
    }

    public String getCompName(Map<String,String> map){
        String res;
        if (_isCompVar){
            res = map.get(_compName);
            // An unbound variable raises IllegalArgumentException; a literal name is returned as
            // written.
            if (res == null) throw new IllegalArgumentException("The variable "+_compName+" is not instanciated.");
        }else{
            res = _compName;
        }
        return res;
    }

    public String getPortName(Map<String,String> map){
        String res;
        if (_isPortVar){
            res = map.get(_portName);
            if (res == null) throw new IllegalArgumentException("The variable "+_portName+" is not instanciated.");
        }else{
            res = _portName;
        }
        return res;
    }

    /**
     * Returns the raw name without resolving it; ReconfigurationPattern compares names in this
     * form.
     */
    public String getCompName(){
        return _compName;
    }

    public String getPortName(){
        return _portName;
    }

    /**
     * Resolves in a fixed order: component name, component, port name, then port on that
     * component; a failure at any step throws IllegalArgumentException.
     */
    public ComponentPort getComponentPort(CompositeSystem sys,Map<String,String> map){
        String name = getCompName(map);
        if (name == null) throw new IllegalArgumentException("The variable "+getCompName()+" is not instanciated.");
        Component comp = sys.getComponent(name);
        if (comp == null) throw new IllegalArgumentException("The component "+name+" does not exist.");
        String namePort = getPortName(map);
        if (namePort == null) throw new IllegalArgumentException("The port "+getPortName()+" is not instanciated.");
        Port port = comp.getPort(namePort);
        if (port == null) throw new IllegalArgumentException("The port "+namePort+" does not exist on the component "+name+".");
        return comp.getComponentPort(port);
    }

}
