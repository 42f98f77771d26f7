// Stand-in for the gauge library's ProgressiveGauge, which no registry here serves: the activity only
// declares a field of this type.
package com.github.anastr.speedviewlib;

/**
 * Not a View, unlike the library's gauge.
 */
public class ProgressiveGauge {
}
