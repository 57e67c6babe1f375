package app.defender.mobileapp;

import app.defender.mobileapp.controlhelpers.NamedControls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigSyntax {
    private static Pattern pattern = Pattern.compile("%([A-Za-z0-9\\-]+)%");

    
    /**
     * Replaces each %name% token with the NamedControls value for that name. Tokens that have no
     * value are left as they are; for example "%City% x" becomes "Paris x" when City maps to
     * Paris.
     */
    public static String BuildString(String stringValue) {
        String rtn = stringValue;
        
        Matcher matcher = pattern.matcher(rtn);
        NamedControls nc = NamedControls.getInstance();
        
        while (matcher.find()) {
            String stringToReplace = matcher.group(0).replace('%', ' ').trim();
            
            String newString = nc.getValue(stringToReplace);
            if (newString != null) {
                // String.replace changes every copy of the token, so a token that repeats is
                // resolved once.
                rtn = rtn.replace(matcher.group(0), newString);
            }
        }
        return rtn;
    }
    
    /**
     * The condition is split on each "AND" outside double quotes, so a quoted value that contains
     * AND stays whole. A part without "==" is always read as "!=", and one with neither is read as
     * "!= \"\"". The result is true only when every part holds.
     */
    public static boolean ConditionIsTrue(String condition) {

        String[] conditions = condition.split("AND(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        
        boolean[] boolValues = new boolean[conditions.length];
        String leftSide = "";
        String rightSide = "";
        
        int index = 0;
        for (String con : conditions) {
            if (con.contains("==")) {
                leftSide = GetSide(con,"==",0);
                rightSide = GetSide(con,"==",1);
                if (leftSide.equals(rightSide))
                { boolValues[index] = true; 
                }
                else { boolValues[index] = false; }
            } else {
                leftSide = GetSide(con,"!=",0);
                rightSide = GetSide(con,"!=",1);
                if (!leftSide.equals(rightSide))
                { boolValues[index] = true; }
                else { boolValues[index] = false; }
            }
            index++;
        }

        boolean rtn = true;
        
        for (boolean value : boolValues) {
            if  (value == false) {
                rtn = false;
                break;
            }
        }
        return rtn;
    }
    
    private static String GetSide(String conditionText, String comparisonType, int side) {
        // Each side is resolved through BuildString, then double quotes are removed and the text
        // is lowercased and trimmed, so the comparison ignores case and quotes. A missing side is
        // empty.
        String[] sides = conditionText.split(comparisonType);
        return side >= sides.length ? "" : BuildString(sides[side].trim()).replace('\"',' ').toLowerCase().trim();
    }
    

}
