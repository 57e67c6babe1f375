/*
 * Plugged into a Simple XML Persister through a VisitorStrategy, it records each deserialized type
 * whose name, after the app package prefix, contains .controls, together with that node's text as
 * a condition. The records live in two static lists shared by all instances and kept parallel, so
 * index i of one matches index i of the other. Constructing a visitor replaces both lists and
 * discards earlier records.
 */
package app.defender.mobileswipe.serialization;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

public class DeserializationVisitor implements Visitor {

    private static List<Type> _controlTypeArray;
    private static List<String> _controlConditionArray;
    
    public DeserializationVisitor()
    {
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
	public void read(Type type, NodeMap<InputNode> node) throws Exception
	{

		String condition = node.getNode().getValue();
		System.out.println("Condition: " + condition);
		System.out.println("Type: " + type.toString());
		
		// Newlines become spaces and a missing value becomes an empty string, so each recorded
		// condition is a non-null single line.
		if (condition != null)
			condition = condition.replace("\n", " ").trim();
		else
			condition = "";
		
		String classname = "";
		// Example: the type string class app.defender.mobileswipe.controls.X splits to .controls.X
		// and is recorded. Types outside both packages leave classname empty and are not recorded.
		if (type.toString().contains("mobileswipe"))
        	classname = type.toString().split("app.defender.mobileswipe")[1].trim();
        else if (type.toString().contains("mobileapp"))
        	classname = type.toString().split("app.defender.mobileapp")[1].trim();
        
        if (classname.contains(".controls"))
        {
        	_controlTypeArray.add(type);
        	_controlConditionArray.add(condition);
        }
	}
	
	@Override
	public void write(Type type, NodeMap<OutputNode> node)
		throws Exception
	{
		
	}
}
