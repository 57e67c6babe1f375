/*
 * A stored row that WebServiceDataParser.postToWebServiceEndpoint posts as XML.
 */
package app.defender.mobileapp;

public interface DBRowToInsert {
	String writeXml();
}
