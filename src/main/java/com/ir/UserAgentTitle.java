/*
 * Holds one public constant title string for other code to use.
 */
package com.ir;

public class UserAgentTitle {

    public static final String TITLE = "Android_IR";
}
