package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Windows look and feel, which only the Windows JDK has: the Metal look and feel, supported everywhere.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
}
