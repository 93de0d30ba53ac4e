/* Stand-in for the host application: one entry of a DAT file. */
package com.privovia.database.datfile;

public class DatFileEntry {
}
