/*
 * Turns a class name into a Class, giving null instead of throwing when the name is unknown.
 */
package com.aldenor.orpheodroidutils;

public class ClassUtils {

    /**
     * The class of that name, or null when there is none.
     */
    public static Class getClassFromClassName(String className) {
        try {
            // Class.forName also initialises the class, running its static initialisers.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
