/*
 * Holds a permission name string constant for this package.
 */
package com.cyrenor.empdetector;

public final class Manifest {
    public static final class permission {
   
        public static final String C2D_MESSAGE = "com.cyrenor.empdetector.permission.C2D_MESSAGE";
    }

}
