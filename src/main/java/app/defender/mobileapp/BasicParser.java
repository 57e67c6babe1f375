/*
 * Concrete BaseParser with no additions, so the base can be instantiated.
 */
package app.defender.mobileapp;

public class BasicParser extends BaseParser {

    protected BasicParser(final String uri, final String port, final String password) {
        super(uri, port, password);
    }
}
