/* Stand-in for the host application: its text blocks (type only). */
package com.privovia.util.textblocks;

public class TextBlockManager {
}
