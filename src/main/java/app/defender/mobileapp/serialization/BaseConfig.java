/*
 * Simple XML base of an app's config document: the version, port and config check frequency that
 * every config carries as attributes of its root element.
 */
package app.defender.mobileapp.serialization;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public abstract class BaseConfig {
	/**
	 * The one prolog a stored or received config is written with.
	 */
	public static final String XML_PROLOG = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";

	private static final Pattern ROOT_ELEMENT = Pattern.compile("^<([A-Za-z_][\\w.-]*)[\\s/>]");

	@Attribute(name = "version")
	protected String versionField;

	@Attribute(name = "port")
	protected int portField;

	@Attribute(name = "configCheckFrequency")
	protected CheckFrequency configCheckFrequencyField;

	public String getVersion() {
		return versionField;
	}

	public int getPort() {
		return portField;
	}

	public void setPort(int value) {
		portField = value;
	}

	public CheckFrequency getConfigCheckFrequency() {
		return configCheckFrequencyField;
	}

	/**
	 * Drops a byte order mark, surrounding blanks and whatever XML declaration the text had, and
	 * puts XML_PROLOG in front of the root element. Text that is not one element ended by its end tag,
	 * such as an empty reply or an error page, gives "".
	 */
	public static String fixDeserializedConfig(String config) {
		if (config == null) {
			return "";
		}
		String body = config.replace("\uFEFF", "").trim();
		if (body.startsWith("<?xml")) {
			int end = body.indexOf("?>");
			if (end < 0) {
				return "";
			}
			body = body.substring(end + 2).trim();
		}
		Matcher root = ROOT_ELEMENT.matcher(body);
		if (!root.find() || !body.endsWith("</" + root.group(1) + ">")) {
			return "";
		}
		return XML_PROLOG + body;
	}
}
