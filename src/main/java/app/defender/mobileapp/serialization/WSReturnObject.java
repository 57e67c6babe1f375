/*
 * Serializable base whose subclasses parse a response string into a result object.
 */
package app.defender.mobileapp.serialization;

import java.io.Serializable;

public abstract class WSReturnObject implements Serializable {
	public abstract Object parseInputStream(String inputStream);
}
