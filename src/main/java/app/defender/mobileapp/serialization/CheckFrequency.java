/*
 * Three frequency choices, from every startup to once per week.
 */
package app.defender.mobileapp.serialization;

import org.simpleframework.xml.Root;

@Root
public enum CheckFrequency {
	AtEachStartup,
	FirstStartupEachDay,
	OncePerWeek
}
