/* Stand-in for the host application: marks components of its look and feel. */
package com.privovia.graphics;

public interface NeuLookAndFeel {
}
