package app.defender.mobileswipe.serialization;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Records each Simple XML type read from the app's controls packages, together with the text of
 * its node. The lists are static and shared by all instances.
 */
public class DeserializationVisitor implements Visitor {

    private static List<Type> _controlTypeArray;
    private static List<String> _controlConditionArray;
    
    public DeserializationVisitor()
    {
    	// Each new visitor replaces the shared lists, so lists fetched earlier stop receiving
    	// entries.
    	_controlTypeArray = new ArrayList<Type>();
		_controlConditionArray = new ArrayList<String>();
    }
    
    public static void clearControlArrays()
    {
    	_controlTypeArray.clear();
		_controlConditionArray.clear();
    }
    
    public static List<Type> getControlArray()
    {
    	return _controlTypeArray;
    }
    
    public static List<String> getControlConditionArray()
    {
    	return _controlConditionArray;
    }
    
    @Override
	public void read(Type arg0, NodeMap<InputNode> node) throws Exception
	{

		String condition = node.getNode().getValue();
		System.out.println("Condition: " + condition);
		System.out.println("arg0: " + arg0.toString());
		
		if (condition != null)
			condition = condition.replace("\n", " ").trim();
		else
			condition = "";
		
		String classname = "";
		// The package prefix is cut off, so the check below only looks at the part after it.
		if (arg0.toString().contains("mobileswipe"))
        	classname = arg0.toString().split("app.defender.mobileswipe")[1].trim();
        else if (arg0.toString().contains("mobileapp"))
        	classname = arg0.toString().split("app.defender.mobileapp")[1].trim();
        
        if (classname.contains(".controls"))
        {
        	_controlTypeArray.add(arg0);
        	_controlConditionArray.add(condition);
        }
	}
	
	@Override
	public void write(Type arg0, NodeMap<OutputNode> arg1)
		throws Exception
	{
		
	}
}
